/*
 * Robolectric tests drive the map screen from the main activity. They cover floors, opening on a
 * place, store dialogs and routes, the art walk, the category filter, the own-position marker,
 * listeners across pause and resume, the car-park confirmation and the map update. open navigates
 * by app URL, runs the pending transactions and waits until the map and its floor footer are
 * loaded. The static helpers reach into the map engine for its map module and camera, and into the
 * fragment's private avatar table by reflection; MeetMeFragmentTest reuses them. setUp clears the
 * signed-in user, so the own marker appears under its not-connected key.
 */
package com.pritalia.ui.fragment.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritalia.datas.bean.Store;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;

import com.pritalia.AppTestSupport;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.host.HostServices;
import com.pritalia.service.GeolocationService;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The map screen's jobs, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlanFragmentTest {

    /**
     * Kept so tests can send lifecycle steps and new intents to the same activity.
     */
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // no one signed in (an earlier test may have signed in)
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        controller = AppTestSupport.openMain();
        main = controller.get();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private PlanFragment open(String url) {
        main.goToURL(url);
        main.getSupportFragmentManager().executePendingTransactions();
        PlanFragment map = (PlanFragment) main.getCurrentFragment();
        // More than one footer child means there are floor buttons beside the stack button, so the
        // floors are built and not only the map.
        assertTrue("map loaded", AppTestSupport.waitFor(() -> map.isMapLoaded && map.mapFooterFloors.getChildCount() > 1, 10000));
        return map;
    }

    static VgIMapModule mapModule(PlanFragment map) {
        // The module is looked up by the name Map and cast with the library's helper. Each call
        // queries it again, so nothing is cached here.
        return libVisioMove.castToIMapModule(map.getSurfaceView().getApplication().editModuleManager().queryModule("Map"));
    }

    static VgPosition camera(PlanFragment map) {
        return map.getSurfaceView().getApplication().editEngine().editCamera().getPosition();
    }

    @Test
    public void mapOpensWithItsFloors() {
        PlanFragment map = open("pritalia://menu?target=map");
        AppTestSupport.shown(map.getSurfaceView());
        // the floor menu opens from the selector: the stack button, then one button a floor
        assertFalse(map.mapFooterFloors.isShown());
        AppTestSupport.shown(map.btnFloorSelector).performClick();
        AppTestSupport.idle(300);
        // The stack button is at index 0, so index 2 is the second floor button.
        assertEquals(4, map.mapFooterFloors.getChildCount());
        Button second = AppTestSupport.shown(map.mapFooterFloors.getChildAt(2).findViewById(R.id.floor_button));
        assertEquals("Niveau 1", second.getText().toString());
        second.performClick();
        // The focused layer changes asynchronously in the engine, so the test waits before
        // checking the selector's label.
        assertTrue(AppTestSupport.waitFor(() -> "Niveau 1".equals(map.mBasicAppController.getFocusedLayerName()), 5000));
        assertEquals("Niveau 1", AppTestSupport.shown(map.txtFloorSelector).getText().toString());
        AppTestSupport.shown(map.btnFloorSelector).performClick();
        AppTestSupport.idle(300);
        // The stack button returns the map to the global view of all floors.
        AppTestSupport.shown(map.mapFooterFloors.getChildAt(0).findViewById(R.id.stack_button)).performClick();
        assertTrue(AppTestSupport.waitFor(() -> map.mBasicAppController.isGlobalView(), 5000));
    }

    @Test
    public void mapOpensOnAPlacePassedIn() {
        // The place comes in as a URL parameter. The camera must end on that place at 100, 40 with
        // Niveau 1 focused.
        PlanFragment map = open("pritalia://detail?target=map&placeId=L1-02");
        assertTrue(AppTestSupport.waitFor(() -> "Niveau 1".equals(map.mBasicAppController.getFocusedLayerName()), 5000));
        assertEquals("Niveau 1", AppTestSupport.shown(map.txtFloorSelector).getText().toString());
        VgPosition at = camera(map);
        assertEquals(100, at.getMXOrLongitude(), 0.01);
        assertEquals(40, at.getMYOrLatitude(), 0.01);
    }

    /** A tap on the place: its dialog, once shown. */
    private View select(PlanFragment map, String place) {
        // selectPlace is repeated on every poll, so one early call that is not yet handled cannot
        // fail the test. Each round idles 100 so the dialog has time to appear.
        assertTrue("dialog", AppTestSupport.waitFor(() -> {
            mapModule(map).selectPlace(place);
            AppTestSupport.idle(100);
            View details = main.findViewById(R.id.store_dialog_details);
            return details != null && details.isShown();
        }, 10000));
        // Returns the dialog's root view, so its other fields can be looked up from it.
        return AppTestSupport.shown(main.findViewById(R.id.store_dialog_details)).getRootView();
    }

    @Test
    public void tapOnAStoreShowsItsDialogItsDetailsThenARoute() {
        PlanFragment map = open("pritalia://menu?target=map");
        View dialog = select(map, "L0-01");
        assertEquals("Level 0", AppTestSupport.shown((TextView) dialog.findViewById(R.id.store_dialog_area)).getText().toString());
        dialog.findViewById(R.id.store_dialog_details).performClick();
        AppTestSupport.idle(500);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof StoreDetailFragment);
        // Back returns to the map, and the same map instance is used for the next selection.
        main.onBackPressed();
        // go there: with no position of the user, the start is picked among the stores
        AppTestSupport.shown(select(map, "L0-01").findViewById(R.id.store_dialog_itinary)).performClick();
        AppTestSupport.idle(300);
        goFrom("Urban Step");
        assertTrue("instructions", AppTestSupport.waitFor(() -> main.findViewById(R.id.instruction_text) != null
                && main.findViewById(R.id.instruction_text).isShown(), 5000));
        // With no user position, the first instruction leads to the floor of the chosen start.
        assertEquals("Go to Niveau 0", AppTestSupport.shown((TextView) main.findViewById(R.id.instruction_text)).getText().toString());
        assertNotNull(map.mBasicAppController.mNavigation);
    }

    @Test
    public void detailsAfterAStoreThenAPlaceWithOneServiceOpenTheService() {
        PlanFragment map = open("pritalia://menu?target=map");
        select(map, "L0-01");
        // L0-03 holds only the free Wi-Fi
        select(map, "L0-03").findViewById(R.id.store_dialog_details).performClick();
        AppTestSupport.idle(500);
        // When the place holds a single service, details opens the services screen. The store
        // selected before must not carry over.
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof ServicesFragment);
    }

    /** In the route panel: the start picked among the stores, then "go". */
    private void goFrom(String store) {
        AppTestSupport.shown(main.findViewById(R.id.start)).performClick();
        AppTestSupport.idle(100);
        ListView starts = AppTestSupport.shown(main.findViewById(R.id.list_boutiques));
        for (int i = 0; i < starts.getCount(); i++) {
            // Clicks every store whose name begins with the given text, not only the first, and
            // passes null as the row view.
            if (((Store) starts.getItemAtPosition(i)).getName().startsWith(store)) starts.performItemClick(null, i, i);
        }
        AppTestSupport.shown(main.findViewById(R.id.go)).performClick();
    }

    @Test
    public void artWalkFromAStartPassesEveryPiece() {
        PlanFragment map = open("pritalia://menu?target=map");
        // The art-walk action-bar item opens the route panel for the art walk.
        shadowOf(main).clickMenuItem(R.id.actionbar_smartart);
        AppTestSupport.idle(300);
        goFrom("Urban Step");
        // start, then the two pieces of art: a leg each
        assertTrue(AppTestSupport.waitFor(() -> map.mBasicAppController.mNavigation != null, 5000));
        // Two instructions: one leg from the start to the first piece, and one to the second.
        assertEquals(2, map.mBasicAppController.mNavigation.getNumInstructions());
    }

    @Test
    public void filterShowsTheShopsOfACategory() {
        PlanFragment map = open("pritalia://menu?target=map");
        shadowOf(main).clickMenuItem(R.id.actionbar_filter);
        AppTestSupport.idle(300);
        LinearLayout categories = main.findViewById(R.id.categories_list);
        // Two categories are checked. The filter then writes their place ids into the fragment's
        // arguments, joined by semicolons.
        AppTestSupport.shown((RadioButton) categories.getChildAt(0).findViewById(R.id.radio_button)).setChecked(true);
        AppTestSupport.shown((RadioButton) categories.getChildAt(1).findViewById(R.id.radio_button)).setChecked(true);
        AppTestSupport.shown(main.findViewById(R.id.filter_button)).performClick();
        AppTestSupport.idle(300);
        // the first two categories: Fashion's three shops and the two restaurants
        assertEquals("L0-01;L0-02;L0-06;L2-02;L2-03", map.getArguments().getString("MAP_PLACE_KEY"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, VgPointRefPtr> avatars(PlanFragment map) throws Exception {
        // Reads the private avatar map by its field name. Renaming that field breaks these tests
        // at run time, not at compile time.
        Field points = PlanFragment.class.getDeclaredField("mAvatarPoints");
        points.setAccessible(true);
        return (Map<String, VgPointRefPtr>) points.get(map);
    }

    /** The own-position marker (no one signed in). */
    static VgPointRefPtr marker(PlanFragment map) {
        try {
            // With no user signed in, the own marker is stored under the key notConnected.
            return avatars(map).get("notConnected");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The map's x goes into longitude and y into latitude. Altitude picks the floor: altitude 5
     * below ends with Niveau 1 focused.
     */
    static Location fix(double x, double y, double altitude) {
        Location location = new Location("nao");
        location.setLongitude(x);
        location.setLatitude(y);
        location.setAltitude(altitude);
        return location;
    }

    @Test
    public void ownMarkerFollowsTheGeolocationService() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        HostServices.bindLocationService(main.getApplication());
        PlanFragment map = open("pritalia://menu?target=map");
        GeolocationService.getInstance().onLocationChanged(fix(20, 40, 0));
        assertTrue(AppTestSupport.waitFor(() -> marker(map) != null, 5000));
        // a move while the marker still glides is dropped: the next fix comes later
        AppTestSupport.idle(500);
        GeolocationService.getInstance().onLocationChanged(fix(100, 140, 5));
        // The marker must settle within 0.01 of 100, 140, the target of the second location.
        assertTrue(AppTestSupport.waitFor(() -> Math.abs(marker(map).getPosition().getMXOrLongitude() - 100) < 0.01
                && Math.abs(marker(map).getPosition().getMYOrLatitude() - 140) < 0.01, 5000));
        // The altitude of 5 in the second location moves the focus to Niveau 1.
        assertTrue(AppTestSupport.waitFor(() -> "Niveau 1".equals(map.mBasicAppController.getFocusedLayerName()), 5000));
        // the fallback marker, used when an avatar's own icon fails, has its image
        assertTrue(map.mTextureLoader.isImageSet("menu_avatar_placeholder"));
    }

    @Test
    public void theMapListensOnceAfterTheAppWasLeftAndShownAgain() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        HostServices.bindLocationService(main.getApplication());
        PlanFragment map = open("pritalia://menu?target=map");
        // Pauses, stops, starts and resumes the activity, as when the app is left and shown again.
        controller.pause().stop().start().resume();
        AppTestSupport.idle(300);
        Field listeners = GeolocationService.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // Counts how often this map appears in the service's private listeners list; the count
        // must be exactly one after the resume.
        assertEquals(1, java.util.Collections.frequency((List<?>) listeners.get(GeolocationService.getInstance()), map));
        int bluetooth = 0;
        // Across all registered receivers, exactly one may listen for Bluetooth state changes, and
        // none may listen for the geolocation data action.
        for (ShadowApplication.Wrapper receiver : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) bluetooth++;
            assertFalse(receiver.getIntentFilter().hasAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA.pritalia"));
        }
        assertEquals(1, bluetooth);
    }

    @Test
    public void carParkMapConfirmsOrCancelsWhereTheCarIs() {
        SharedPreferences park = main.getSharedPreferences("smartparkPreferences", Context.MODE_PRIVATE);
        // where and when the car-park service found the car (the timeline drops a place of another day)
        park.edit().putString("smartparkSuggestedPosition", "P2").putLong("parkedTime", System.currentTimeMillis()).apply();
        // The car-park screen opens through a notification intent, and its camera must centre on
        // the spot for P2 at 100, 220.
        SmartParkFragment map = openCarPark();
        VgPosition at = camera(map);
        assertEquals(100, at.getMXOrLongitude(), 0.01);
        assertEquals(220, at.getMYOrLatitude(), 0.01);
        AppTestSupport.shown(main.findViewById(R.id.btn_ok)).performClick();
        // Confirming copies the suggestion into the saved position and removes the suggestion.
        assertEquals("P2", park.getString("smartparkSavedPosition", null));
        assertFalse(park.contains("smartparkSuggestedPosition"));

        // A second suggestion is cancelled. The saved P2 stays, and the suggestion is still
        // removed.
        park.edit().putString("smartparkSuggestedPosition", "P3").apply();
        openCarPark();
        AppTestSupport.shown(main.findViewById(R.id.btn_cancel)).performClick();
        assertEquals("P2", park.getString("smartparkSavedPosition", null));
        assertFalse(park.contains("smartparkSuggestedPosition"));
    }

    private SmartParkFragment openCarPark() {
        // Delivers the notification extra as a new intent to the running activity instead of
        // starting another one.
        controller.newIntent(new Intent(main, ContainerActivity.class).putExtra(Const.SMARTPARK_NOTIFICATION, true));
        main.getSupportFragmentManager().executePendingTransactions();
        SmartParkFragment map = (SmartParkFragment) main.getCurrentFragment();
        // One footer child is enough here, unlike open, which needs more than one.
        assertTrue("car park loaded", AppTestSupport.waitFor(() -> map.isMapLoaded && map.mapFooterFloors.getChildCount() > 0, 10000));
        AppTestSupport.idle(300);
        return map;
    }

    @Test
    public void mapUpdateIsDownloadedAndInstalled() {
        PlanFragment map = open("pritalia://menu?target=map");
        // The update is offered in an alert dialog, and its positive button accepts it.
        assertTrue("update offered", AppTestSupport.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AppTestSupport.shown(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick();
        // Waits until the map module can describe place L2-07, which the test takes as the sign
        // that the new map is installed.
        assertTrue(AppTestSupport.waitFor(() -> mapModule(map).queryPlaceDescriptor("L2-07", new com.renlevex.libVisioMove.VgPlaceDescriptor()), 10000));
        // The installed map's version is recorded in preferences under current_map.
        assertEquals("20260201", main.getSharedPreferences("RenleVex", Context.MODE_PRIVATE).getString("current_map", null));
        // the updated map loads again with the centre's places: a touch on a store still opens one dialog
        AppTestSupport.idle(3000);
        select(map, "L0-01");
        AppTestSupport.idle(500);
        // Counts the visible store dialogs among the map frame's children. After the reload,
        // exactly one may be shown.
        android.view.ViewGroup frame = main.findViewById(R.id.visio_map_frame);
        int dialogs = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            View details = frame.getChildAt(i).findViewById(R.id.store_dialog_details);
            if (details != null && details.isShown()) dialogs++;
        }
        assertEquals(1, dialogs);
    }
}
