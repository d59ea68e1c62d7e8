/*
 * Robolectric tests drive the practical-information screens through the running app, against a
 * local backend that starts before each test and stops after it. Each test reaches a screen
 * through the menu with openInfos or through an app URL. It then taps rows or buttons, checks
 * which fragment becomes current and checks what that fragment shows. tapRow finds a list row by
 * its first non-empty label, scrolls the row into view and clicks it. text and texts read labels
 * out of nested view trees: text stops at the first label it finds, and texts joins all of them.
 */
package com.pritalia.ui.fragment.infosPratiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.AsyncImageView;
import com.pritalia.ui.fragment.account.AboutSettingsFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.HoraireUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PracticalInfoTest {
    /**
     * The activity opened in setUp. Every helper reads its current fragment from this field, so
     * the helpers only work after setUp has run.
     */
    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // The splash screen is skipped here, so the hours helper is initialised by hand before the
        // main screen opens.
        HoraireUtils.initWithLocale(Locale.getDefault()); // as the splash screen does
        main = AppTestSupport.openMain().get();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private URFragment openInfos() {
        URFragment f = AppTestSupport.openMenu(main, "practicalInformation");
        // The assertion message is the fragment's string form, so a failure names the screen that
        // opened instead.
        assertTrue(String.valueOf(f), f instanceof CenterInfosFragment);
        return f;
    }

    /**
     * Rows are built from the adapter for matching, not read from the list's children, so a row
     * that is off screen still matches. Returns whichever fragment is current after the click.
     * Fails when no row's text equals label.
     */
    private URFragment tapRow(URFragment infos, String label) {
        ListView list = AppTestSupport.shown(infos.getView().findViewById(R.id.infos_pratiques_lv));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(text(row))) {
                list.setSelection(i);
                AppTestSupport.idle(300);
                // After the scroll, the on-screen row is the child at position minus first visible
                // position. For row 5 with first visible position 3, that is child 2. This child
                // must be shown before the click.
                AppTestSupport.shown(list.getChildAt(i - list.getFirstVisiblePosition()));
                // The click passes the adapter-built row, with the position used both as position
                // and as id.
                list.performItemClick(row, i, i);
                AppTestSupport.idle(500);
                return main.getCurrentFragment();
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Searches the tree depth first for the first non-empty TextView text. Returns null when there
     * is none, and null never equals a label in tapRow.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = text(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null && !t.isEmpty()) return t;
            }
        }
        return null;
    }

    @Test
    public void practicalInfoShowsHoursDatesAddressAndPages() {
        URFragment infos = openInfos();
        View root = infos.getView();
        assertTrue(AppTestSupport.shown((TextView) root.findViewById(R.id.infos_pratiques_heures)).getText().length() > 0);
        // the exceptional dates, written in white, on a page of their own colour
        ViewPager dates = AppTestSupport.shown(root.findViewById(R.id.info_pratiques_dates_exceptionnelles_pager));
        // The current page is read as the pager child at the index of the current item.
        TextView date = AppTestSupport.shown((TextView) dates.getChildAt(dates.getCurrentItem()));
        assertTrue(date.getText().toString().contains("25 December"));
        // This only checks that the background is not white, so the white date text stays
        // readable; any other colour passes.
        assertNotEquals(Color.WHITE, ((ColorDrawable) root.findViewById(R.id.info_pratiques_dates_exceptionnelles_container).getBackground()).getColor());

        // The store-names view leads to the centre's address and phone screen.
        AppTestSupport.shown(root.findViewById(R.id.infos_noms_magasins)).performClick();
        AppTestSupport.idle(1000);
        URFragment address = main.getCurrentFragment();
        assertTrue(String.valueOf(address), address instanceof InformationsFragment);
        assertTrue(AppTestSupport.shown((TextView) address.getView().findViewById(R.id.txt_infos_adresse_centre)).getText().length() > 0);
        assertTrue(AppTestSupport.shown((TextView) address.getView().findViewById(R.id.txt_infos_telephone_centre)).getText().length() > 0);

        // The menu is reopened before each later check, because every click replaces the current
        // fragment.
        infos = openInfos();
        AppTestSupport.shown(infos.getView().findViewById(R.id.btn_infos_legales)).performClick();
        AppTestSupport.idle(300);
        assertTrue(main.getCurrentFragment() instanceof WebViewFragment);

        // Rows are matched by their labels from resources, so the test follows the device
        // language.
        assertTrue(tapRow(openInfos(), main.getString(R.string.about)) instanceof AboutSettingsFragment);
        assertTrue(tapRow(openInfos(), main.getString(R.string.information_transport_title)) instanceof WebViewFragment);
    }

    @Test
    public void parkingShowsTheFreePlacesOfEachCarPark() {
        URFragment parking = tapRow(openInfos(), main.getString(R.string.timeline_label_parking));
        assertTrue(String.valueOf(parking), parking instanceof ParkingFragment);
        ListView list = parking.getView().findViewById(R.id.parking_listView);
        // Both the adapter count and the child count must reach 2. The data arrives asynchronously
        // and the rows are laid out later, so checking only the adapter could reach a child that
        // is not built yet.
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2, 5000));
        // texts joins every label of the first row, so 124 may come from any of its TextViews.
        assertTrue(texts(AppTestSupport.shown(list.getChildAt(0))).contains("124"));
    }

    @Test
    public void infoTrafficShowsTheImageOfTheChosenZone() {
        URFragment traffic = tapRow(openInfos(), main.getString(R.string.information_traffic_title));
        assertTrue(String.valueOf(traffic), traffic instanceof InfoTraficFragment);
        Spinner zones = traffic.getView().findViewById(R.id.spinner);
        // The adapter is null until the zones arrive, which is why it is checked for null before
        // its count is read.
        assertTrue(AppTestSupport.waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 2, 5000));
        // Choosing index 1, the second zone, sets the image URL checked below.
        AppTestSupport.shown(zones).setSelection(1);
        AsyncImageView image = AppTestSupport.shown(traffic.getView().findViewById(R.id.imageView));
        // The URL ends with the zone and a timestamp of eight digits, a dash and six digits. The
        // regex accepts any such stamp, not a fixed time.
        assertTrue(image.getImgUrl(), image.getImgUrl().matches(".*/image/traffic_metro\\?zone=metro&date=\\d{8}-\\d{6}"));
        // The image view's first child holds the picture once the download ends as a
        // BitmapDrawable.
        assertTrue("image shown", AppTestSupport.waitFor(() -> ((ImageView) image.getChildAt(0)).getDrawable() instanceof BitmapDrawable, 5000));
    }

    @Test
    public void whereIsMyCarKeepsThePhotoAndTheNote() {
        // Opens the car-finder screen through the app's own URL scheme instead of the menu.
        main.goToURL(main.getString(R.string.app_scheme) + "://detail?target=practicalInformation&item=findMyCar");
        AppTestSupport.idle(300);
        URFragment car = main.getCurrentFragment();
        assertTrue(String.valueOf(car), car instanceof OuEstMaVoitureFragment);
        AppTestSupport.shown(car.getView().findViewById(R.id.ou_est_ma_voiture_photo_vide)).performClick();
        // Robolectric records the camera intent instead of launching it. The test answers that
        // intent with an 8 by 8 bitmap in the data extra.
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        AppTestSupport.shown((EditText) car.getView().findViewById(R.id.ou_est_ma_voiture_texte)).setText("Level -1, row C");
        // The note and photo must be saved before the screen is reopened, because the second visit
        // checks what was stored.
        AppTestSupport.shown(car.getView().findViewById(R.id.ou_est_ma_voiture_button_enregistrer)).performClick();

        main.goToURL(main.getString(R.string.app_scheme) + "://detail?target=practicalInformation&item=findMyCar");
        AppTestSupport.idle(300);
        View again = main.getCurrentFragment().getView();
        // Once a photo is kept, the view for a present photo is shown.
        AppTestSupport.shown(again.findViewById(R.id.ou_est_ma_voiture_photo_avec));
        assertEquals("Level -1, row C", AppTestSupport.shown((EditText) again.findViewById(R.id.ou_est_ma_voiture_texte)).getText().toString());
    }

    /**
     * Unlike text, this collects every TextView's text, each followed by a space. A row with
     * labels A and 124 gives "A 124 ".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
