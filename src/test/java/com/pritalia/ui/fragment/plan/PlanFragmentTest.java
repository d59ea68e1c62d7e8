package com.pritalia.ui.fragment.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritalia.datas.bean.Store;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map screen's jobs, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {

    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        main = AppTestSupport.openMain().get();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private PlanFragment open(String url) {
        main.goToURL(url);
        PlanFragment map = (PlanFragment) main.getCurrentFragment();
        assertTrue("map loaded", AppTestSupport.waitFor(() -> map.isMapLoaded && map.mapFooterFloors.getChildCount() > 1, 10000));
        return map;
    }

    static VgIMapModule mapModule(PlanFragment map) {
        return libVisioMove.castToIMapModule(map.getSurfaceView().getApplication().editModuleManager().queryModule("Map"));
    }

    static VgPosition camera(PlanFragment map) {
        return map.getSurfaceView().getApplication().editEngine().editCamera().getPosition();
    }

    @Test
    public void mapOpensWithItsFloors() {
        PlanFragment map = open("pritalia://menu?target=map");
        // the stack button, then one button a floor
        assertEquals(4, map.mapFooterFloors.getChildCount());
        Button second = map.mapFooterFloors.getChildAt(2).findViewById(R.id.floor_button);
        assertEquals("Niveau 1", second.getText().toString());
        second.performClick();
        assertTrue(AppTestSupport.waitFor(() -> "Niveau 1".equals(map.mBasicAppController.getFocusedLayerName()), 5000));
        map.mapFooterFloors.getChildAt(0).findViewById(R.id.stack_button).performClick();
        assertTrue(AppTestSupport.waitFor(() -> map.mBasicAppController.isGlobalView(), 5000));
    }

    @Test
    public void mapOpensOnAPlacePassedIn() {
        PlanFragment map = open("pritalia://detail?target=map&placeId=L1-02");
        assertTrue(AppTestSupport.waitFor(() -> "Niveau 1".equals(map.mBasicAppController.getFocusedLayerName()), 5000));
        VgPosition at = camera(map);
        assertEquals(100, at.getMXOrLongitude(), 0.01);
        assertEquals(40, at.getMYOrLatitude(), 0.01);
    }

    @Test
    public void tapOnAStoreShowsItsDialogThenARouteAndItsDetails() {
        PlanFragment map = open("pritalia://menu?target=map");
        mapModule(map).selectPlace("L0-01");
        assertTrue("dialog", AppTestSupport.waitFor(() -> main.findViewById(R.id.store_dialog_details) != null
                && main.findViewById(R.id.store_dialog_details).isShown(), 5000));
        assertEquals("Level 0", ((TextView) main.findViewById(R.id.store_dialog_area)).getText().toString());
        // go there: with no position of the user, the start is picked among the stores
        main.findViewById(R.id.store_dialog_itinary).performClick();
        AppTestSupport.idle(300);
        main.findViewById(R.id.start).performClick();
        ListView starts = main.findViewById(R.id.list_boutiques);
        int start = -1;
        for (int i = 0; i < starts.getCount(); i++) {
            if (starts.getItemAtPosition(i) instanceof Store && ((Store) starts.getItemAtPosition(i)).getName().startsWith("Urban Step")) start = i;
        }
        starts.performItemClick(null, start, start);
        main.findViewById(R.id.go).performClick();
        assertTrue("instructions", AppTestSupport.waitFor(() -> main.findViewById(R.id.instruction_text) != null
                && main.findViewById(R.id.instruction_text).isShown(), 5000));
        assertNotNull(map.mBasicAppController.mNavigation);
        // details
        mapModule(map).selectPlace("L0-01");
        AppTestSupport.waitFor(() -> main.findViewById(R.id.store_dialog_details).isShown(), 5000);
        main.findViewById(R.id.store_dialog_details).performClick();
        AppTestSupport.idle(500);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof StoreDetailFragment);
    }

    @Test
    public void filterShowsTheShopsOfACategory() {
        PlanFragment map = open("pritalia://menu?target=map");
        shadowOf(main).clickMenuItem(R.id.actionbar_filter);
        AppTestSupport.idle(300);
        LinearLayout categories = main.findViewById(R.id.categories_list);
        ((RadioButton) categories.getChildAt(0).findViewById(R.id.radio_button)).setChecked(true);
        main.findViewById(R.id.filter_button).performClick();
        AppTestSupport.idle(300);
        // the first category, Fashion: its two shops
        assertEquals("L0-01;L0-02", map.getArguments().getString("MAP_PLACE_KEY"));
    }

    @Test
    public void mapUpdateIsDownloadedAndInstalled() {
        PlanFragment map = open("pritalia://menu?target=map");
        assertTrue("update offered", AppTestSupport.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> mapModule(map).queryPlaceDescriptor("L2-07", new com.renlevex.libVisioMove.VgPlaceDescriptor()), 10000));
        assertEquals("20260201", main.getSharedPreferences("RenleVex", Context.MODE_PRIVATE).getString("current_map", null));
    }
}
