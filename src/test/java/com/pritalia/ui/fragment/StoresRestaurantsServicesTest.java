/*
 * Robolectric tests that drive the main container activity, backed by the stub backend, through
 * the stores, establishments, restaurants, services, services space and click-and-eat menus,
 * checking lists, detail screens, started intents and map arguments. Each test opens the main
 * screen, navigates by clicks, and idles between steps so that posted work and loading can finish
 * before the assertions. The row helpers find list entries by text. rows builds every adapter
 * view, position returns the first index whose view holds the text, and shownRow scrolls there and
 * returns the child the list actually draws. started reads the application's next started
 * activity, so each call consumes one recorded start.
 */
package com.pritalia.ui.fragment;

import static com.pritalia.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.boutiques.StoreAlphabeticalFragment;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.recherche.SearchFragment;
import android.support.v7.widget.RecyclerView;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantMenuListFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceButtonsFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceInfoFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.HoraireUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Stores, restaurants, services, services space and click-and-eat, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StoresRestaurantsServicesTest {

    @Before
    public void setUp() throws Exception {
        // The stub backend runs for every test and tearDown stops it afterwards; a test that needs
        // altered data starts it again with its own modifier.
        AppTestSupport.startBackend();
        // Clears the signed-in user so each test begins as a visitor unless it calls signIn; the
        // chat actions below rely on this to show the login incitation.
        ContainerActivity.setUser(null);
        // The tests open the main screen directly and never pass the splash screen, so the hours
        // helper must be initialised here before any detail screen formats opening times.
        HoraireUtils.initWithLocale(Locale.getDefault()); // as the splash screen does
        NewsOffersCinemaTest.enableBoundClicks();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Each row of the list, built as the list does. */
    static List<View> rows(ListView list) {
        // Passing null as the convert view makes the adapter inflate a new view for every
        // position, so off-screen rows are included and nothing is recycled. These views are never
        // attached, so they can be checked for content and visibility flags but not for being on
        // screen.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    static View row(ListView list, String text) {
        // Returns a detached row, good enough for checking a visibility flag the adapter set; use
        // shownRow when the row must really be drawn.
        return rows(list).get(position(list, text));
    }

    /**
     * Searches the detached rows in adapter order, so the first row whose view tree has a view
     * matching the text wins.
     */
    static int position(ListView list, String text) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            ArrayList<View> found = new ArrayList<>();
            rows.get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return i;
        }
        // Failing with the missing text gives a readable test failure instead of an index error
        // later.
        throw new AssertionError("no row " + text);
    }

    /** The row with that text as the list shows it, scrolled to. */
    static View shownRow(ListView list, String text) {
        // setSelection scrolls the list so that the row at that adapter position gets laid out as
        // a child, and the idle lets that layout run.
        list.setSelection(position(list, text));
        AppTestSupport.idle(100);
        // getChildAt indexes only the attached children, not adapter positions, so the row is
        // matched again by its text rather than by the position found above.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return shown(list.getChildAt(i));
        }
        throw new AssertionError("row not shown: " + text);
    }

    /** The text of the view, checked to be on screen. */
    static String text(View view, int id) {
        // The cast assumes the id belongs to a TextView; shown fails the test if the view is not
        // on screen.
        return shown((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent started() {
        // Robolectric returns null when no start is left, so a caller that reads getAction or
        // getData then fails with a null pointer.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storesAtoZByCategoryAndEstablishmentsWithTheOffersFlag() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment stores = AppTestSupport.openMenu(main, "stores");
        ListView az = shown((ListView) stores.getView().findViewById(R.id.boutiques_list_lv));
        assertEquals(8, az.getAdapter().getCount()); // four stores under their letters
        // The offers banner must be visible on Urban Step's drawn row. For Pixel Store the
        // detached row is enough, because GONE is a flag the adapter sets.
        shown(shownRow(az, "Urban Step").findViewById(R.id.bandeau_fid));
        assertEquals(View.GONE, row(az, "Pixel Store").findViewById(R.id.bandeau_fid).getVisibility());

        ListView categories = stores.getView().findViewById(R.id.boutiques_list_cat_lv);
        ((ViewPager) stores.getView().findViewById(R.id.boutiques_list_pager)).setCurrentItem(1);
        // The pager has just moved to its category page; this checks that the category list draws
        // Technology before the click by adapter position.
        shownRow(categories, "Technology");
        shadowOf(categories).performItemClick(position(categories, "Technology"));
        AppTestSupport.idle(500);
        URFragment technology = main.getCurrentFragment();
        // Passing the fragment as the message shows which screen actually opened when the type
        // check fails.
        assertTrue(String.valueOf(technology), technology instanceof StoreAlphabeticalFragment);
        ListView list = technology.getView().findViewById(R.id.boutiques_list_lv);
        assertEquals(2, list.getAdapter().getCount());
        shownRow(list, "Pixel Store");

        URFragment establishments = AppTestSupport.openMenu(main, "establishments");
        // Establishments reuse the stores list id, so the same lookup finds their list.
        shownRow((ListView) establishments.getView().findViewById(R.id.boutiques_list_lv), "Bowling Pritalia");
    }

    @Test
    public void storeDetailVisualsProductsCallBookmarkAndRelatedStores() throws Exception {
        // Maison Lumière without a category list, Urban Step with an empty one
        AppTestSupport.startBackend("stores.json", stores -> {
            // The modifier edits stores.json before it is served. Both the missing key and the
            // empty array must still render: Maison Lumière here, and Urban Step later through the
            // related stores, where the error view is checked to be hidden.
            stores.getAsJsonArray("items").get(0).getAsJsonObject().remove("categories");
            stores.getAsJsonArray("items").get(1).getAsJsonObject().add("categories", new JsonArray());
        });
        // Signs in before the main screen opens; the returned user is the one whose bookmarks are
        // checked after the wishlist button.
        User user = AppTestSupport.signIn("1001");
        ContainerActivity main = AppTestSupport.openMain().get();
        // Declares telephony on the package manager before the stores open, so the detail screen
        // is built on a device that reports it can place calls.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        URFragment stores = AppTestSupport.openMenu(main, "stores");
        ListView az = stores.getView().findViewById(R.id.boutiques_list_lv);
        shownRow(az, "Maison Lumière");
        shadowOf(az).performItemClick(position(az, "Maison Lumière"));
        AppTestSupport.idle(800);
        URFragment detail = main.getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof StoreDetailFragment);
        assertEquals("Maison Lumière", ((StoreDetailFragment) detail).getTitle(main));
        shown(main.getToolbar());
        assertEquals("Level 0", text(detail.getView(), R.id.btq_detail_txt_zone));
        // two pictures, with the page indicator over them
        assertEquals(2, shown((ViewPager) detail.getView().findViewById(R.id.btq_detail_visual_pager)).getAdapter().getCount());
        shown(detail.getView().findViewById(R.id.btq_detail_visual_indicator));
        // the hours show once the clock is tapped
        View hours = detail.getView().findViewById(R.id.btq_detail_rl_horaires_container);
        // The hours container starts hidden; the idle after the clock button lets it appear before
        // shown checks it.
        assertFalse(hours.isShown());
        detail.getView().findViewById(R.id.btq_detail_btn_horaires).performClick();
        AppTestSupport.idle(600);
        shown(hours);
        // a product opens its panel, which closes with its texts
        RecyclerView products = shown((RecyclerView) detail.getView().findViewById(R.id.fragment_boutique_detail_product_recycler_view));
        assertTrue(products.getAdapter().getItemCount() >= 2);
        // Clicks the first laid-out product, whose panel must show the subtitle "Wool coat".
        products.getChildAt(0).performClick();
        AppTestSupport.idle(500);
        assertEquals("Wool coat", text(detail.getView(), R.id.btq_detail_focus_txt_subtitle));
        detail.getView().findViewById(R.id.btq_detail_focus_btn_close).performClick();
        AppTestSupport.idle(500);
        assertFalse(detail.getView().findViewById(R.id.btq_detail_focus_txt_subtitle).isShown());
        shown(detail.getView().findViewById(R.id.btq_detail_btn_call)).performClick();
        // The call button starts a dial intent, which leaves the call for the user to place.
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        shown(detail.getView().findViewById(R.id.footer_whishlist_button)).performClick();
        AppTestSupport.idle(500);
        // The wishlist footer button must add key 101 to the signed-in user's bookmarks.
        assertTrue(user.getBookmarks().containsKey("101"));

        // a related store opens its own detail; back returns to the first
        ViewGroup related = detail.getView().findViewById(R.id.btq_detail_related_stores);
        assertEquals("Urban Step", text(related.getChildAt(0), R.id.boutique_item_txtTitle));
        related.getChildAt(0).performClick();
        AppTestSupport.idle(800);
        assertEquals("Urban Step", ((StoreDetailFragment) main.getCurrentFragment()).getTitle(main));
        // Urban Step is the store served with an empty category array, and its detail must load
        // without the error view.
        assertFalse(main.findViewById(R.id.error_view).isShown());
        // Back must pop to the first store's detail, not to the list.
        main.onBackPressed();
        AppTestSupport.idle(800);
        assertEquals("Maison Lumière", ((StoreDetailFragment) main.getCurrentFragment()).getTitle(main));

        // directions open the map at the store
        shown(main.getCurrentFragment().getView().findViewById(R.id.footer_map_button)).performClick();
        AppTestSupport.idle(300);
        // The map screen receives the store's place key as its MAP_PLACE_KEY argument.
        assertEquals("L0-01", main.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
    }

    @Test
    public void leavingAStoreBeforeItLoadsKeepsTheSearchTitleAndTheStoreLoadsOnReturn() {
        ContainerActivity main = AppTestSupport.openMain().get();
        ListView az = AppTestSupport.openMenu(main, "stores").getView().findViewById(R.id.boutiques_list_lv);
        // The item click plus executePendingTransactions commits the store detail at once, without
        // idling, so its data has not arrived yet.
        shadowOf(az).performItemClick(position(az, "Urban Step"));
        main.getSupportFragmentManager().executePendingTransactions();
        // the search opens over the store before its answer
        shadowOf(main).clickMenuItem(R.id.actionbar_search);
        main.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.idle(1000);
        // The late store answer must not overwrite the action bar title: it has to be the search
        // screen's own title.
        assertEquals(((SearchFragment) main.getCurrentFragment()).getTitle(main), String.valueOf(main.getSupportActionBar().getTitle()));
        main.onBackPressed();
        AppTestSupport.idle(1000);
        // On return the store's title and its zone must both show, which proves the detail loaded
        // after all.
        assertEquals("Urban Step", String.valueOf(main.getSupportActionBar().getTitle()));
        assertEquals("Level 0", text(main.getCurrentFragment().getView(), R.id.btq_detail_txt_zone));
    }

    @Test
    public void restaurantsAtoZDetailOffersMenuAndOrder() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment restaurants = AppTestSupport.openMenu(main, "restaurants");
        ListView az = restaurants.getView().findViewById(R.id.restaurants_list);
        // The A–Z restaurant list holds four adapter entries.
        assertEquals(4, az.getAdapter().getCount());
        shownRow(az, "Trattoria Sole");
        shadowOf(az).performItemClick(position(az, "Trattoria Sole"));
        AppTestSupport.idle(800);
        URFragment detail = main.getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof RestaurantDetailFragment);
        RecyclerView offers = shown((RecyclerView) detail.getView().findViewById(R.id.restaurant_offers_list));
        // Trattoria Sole has exactly one offer, and its card must be drawn.
        assertEquals(1, offers.getAdapter().getItemCount());
        shown(offers.getChildAt(0));

        shown(detail.getView().findViewById(R.id.resto_detail_menu_btn)).performClick();
        AppTestSupport.idle(500);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof RestaurantMenuListFragment);
        // The menu screen's first item title comes from the stub menu.
        assertEquals("Dish of the day", text(main.getCurrentFragment().getView(), R.id.resto_menu_item_title));
        main.onBackPressed();
        AppTestSupport.idle(500);
        // The detail is looked up again after back instead of reusing the reference held from
        // before the menu opened.
        detail = main.getCurrentFragment();
        shown(detail.getView().findViewById(R.id.click_and_eat_button)).performClick();
        AppTestSupport.idle(300);
        URFragment order = main.getCurrentFragment();
        assertTrue(String.valueOf(order), order instanceof WebViewFragment);
        // The click-and-eat button opens a web view whose URL argument ends with the terms page.
        assertTrue(order.getArguments().getString("URL").endsWith("/image/terms.html"));

        // a restaurant with two pictures and no menu shows no menu button
        main.onBackPressed();
        main.onBackPressed();
        AppTestSupport.idle(500);
        az = main.getCurrentFragment().getView().findViewById(R.id.restaurants_list);
        shownRow(az, "Green Bowl");
        shadowOf(az).performItemClick(position(az, "Green Bowl"));
        AppTestSupport.idle(800);
        detail = main.getCurrentFragment();
        assertEquals(2, shown((ViewPager) detail.getView().findViewById(R.id.resto_detail_visual_pager)).getAdapter().getCount());
        assertFalse(detail.getView().findViewById(R.id.resto_detail_menu_btn).isShown());
    }

    @Test
    public void restaurantsByBudget() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment restaurants = AppTestSupport.openMenu(main, "restaurants");
        ((ViewPager) restaurants.getView().findViewById(R.id.restos_list_pager)).setCurrentItem(2);
        // The pager has moved to its third page (index 2), and the idle lets that page build
        // before its views are searched.
        AppTestSupport.idle(500);
        TextView cheap = shown((TextView) restaurants.getView().findViewById(R.id.resto_cheap_cb));
        assertEquals("€ Cheap", cheap.getText().toString());
        // The list is found under the checkbox's parent, so it is the budget page's list and not
        // the A–Z list that shares the id.
        ListView list = ((View) cheap.getParent()).findViewById(R.id.restaurants_list);
        shownRow(list, "Green Bowl");
        cheap.performClick(); // Green Bowl is the cheap one
        // The filter applies synchronously: straight after the click, without idling, one entry
        // remains and it is Trattoria Sole.
        assertEquals(1, list.getAdapter().getCount());
        shownRow(list, "Trattoria Sole");
    }

    @Test
    public void servicesListDetailCallAndLocate() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment services = AppTestSupport.openMenu(main, "services");
        // The services screen shows the first service's title, description and buttons directly,
        // without opening a detail.
        assertEquals("Free Wi-Fi", text(services.getView(), R.id.titleTextView));
        shown(services.getView().findViewById(R.id.descriptionTextView));
        shown(services.getView().findViewById(R.id.callButton)).performClick();
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        // The idle between the dial and the go button lets the first click's work settle before
        // the map opens.
        AppTestSupport.idle(100);
        shown(services.getView().findViewById(R.id.goButton)).performClick();
        AppTestSupport.idle(300);
        // The map screen receives the service's name as MAP_PLACE_NAME.
        assertEquals("Free Wi-Fi", main.getCurrentFragment().getArguments().getString("MAP_PLACE_NAME"));
    }

    @Test
    public void servicesSpaceInfoPagesUrlButtonsCallChatAndMeetMe() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment space = AppTestSupport.openMenu(main, "servicesSpace");
        ListView list = space.getView().findViewById(R.id.services_space_list);
        // The click goes to the row view itself rather than through the list's item click.
        shownRow(list, "Welcome desk").performClick();
        AppTestSupport.idle(300);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof ServicesSpaceInfoFragment);
        shown(main.getCurrentFragment().getView().findViewById(R.id.services_space_info_title));
        main.onBackPressed();
        AppTestSupport.idle(300);
        // The list is looked up again after back rather than reusing the earlier reference.
        list = main.getCurrentFragment().getView().findViewById(R.id.services_space_list);
        shownRow(list, "Useful numbers").performClick();
        AppTestSupport.idle(300);
        URFragment buttons = main.getCurrentFragment();
        assertTrue(String.valueOf(buttons), buttons instanceof ServicesSpaceButtonsFragment);
        ListView numbers = buttons.getView().findViewById(R.id.services_space_info_list);
        shownRow(numbers, "Taxi").performClick();
        AppTestSupport.idle(300);
        // Tapping Taxi starts an intent carrying that number as a tel URI.
        assertEquals("tel:0102030405", started().getData().toString());
        main.onBackPressed();
        AppTestSupport.idle(300);

        // the actions: call, chat (a login incitation without a user), MeetMe at its place
        list = main.getCurrentFragment().getView().findViewById(R.id.services_space_list);
        // Scrolling to the top attaches the first row, because list.findViewById only searches
        // attached children for the actions container.
        list.setSelection(0);
        AppTestSupport.idle(100);
        ViewGroup actions = list.findViewById(R.id.services_space_actions_container);
        shown(actions.getChildAt(0)).performClick();
        assertEquals("tel:0123456789", started().getData().toString());
        shown(actions.getChildAt(1)).performClick();
        AppTestSupport.idle(300);
        // No user is signed in since setUp, so the chat action shows the login incitation.
        shown(main.findViewById(R.id.login_incitation));
        shown(actions.getChildAt(2)).performClick();
        AppTestSupport.idle(300);
        // MeetMe opens the map at the services space's place key.
        assertEquals("L0-03", main.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
    }

    @Test
    public void restaurantMenuAndServicesSpaceScreensSurviveARotation() {
        ActivityController<ContainerActivity> main = AppTestSupport.openMain();
        URFragment restaurants = AppTestSupport.openMenu(main.get(), "restaurants");
        ListView az = restaurants.getView().findViewById(R.id.restaurants_list);
        shadowOf(az).performItemClick(position(az, "Trattoria Sole"));
        AppTestSupport.idle(800);
        shown(main.get().getCurrentFragment().getView().findViewById(R.id.resto_detail_menu_btn)).performClick();
        AppTestSupport.idle(500);
        // rotate re-creates the activity and returns the new fragment of the given class; the
        // assertions after it read that fragment's views.
        URFragment menu = AppTestSupport.rotate(main, RestaurantMenuListFragment.class);
        assertEquals("Dish of the day", text(menu.getView(), R.id.resto_menu_item_title));

        // The menu is reopened from the rotated activity, and each of the next two screens gets
        // its own rotation.
        URFragment space = AppTestSupport.openMenu(main.get(), "servicesSpace");
        shownRow((ListView) space.getView().findViewById(R.id.services_space_list), "Welcome desk").performClick();
        AppTestSupport.idle(300);
        URFragment info = AppTestSupport.rotate(main, ServicesSpaceInfoFragment.class);
        assertEquals("Welcome desk", text(info.getView(), R.id.services_space_info_title));

        space = AppTestSupport.openMenu(main.get(), "servicesSpace");
        shownRow((ListView) space.getView().findViewById(R.id.services_space_list), "Useful numbers").performClick();
        AppTestSupport.idle(300);
        URFragment buttons = AppTestSupport.rotate(main, ServicesSpaceButtonsFragment.class);
        shownRow((ListView) buttons.getView().findViewById(R.id.services_space_info_list), "Taxi");
    }

    @Test
    public void clickAndEatRestaurantsOrderAndChatIncitation() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment clickAndEat = AppTestSupport.openMenu(main, "clickAndEat");
        ListView list = clickAndEat.getView().findViewById(R.id.restaurants_list);
        // The list is queried directly on the list, which finds the header's actions container
        // among its attached children.
        assertEquals(2, list.getAdapter().getCount()); // header and the one restaurant that takes orders
        // the chat of the header asks a visitor to log in
        shown(((ViewGroup) list.findViewById(R.id.click_and_eat_actions_container)).getChildAt(0)).performClick();
        AppTestSupport.idle(300);
        shown(main.findViewById(R.id.login_incitation));
        shownRow(list, "Trattoria Sole").performClick();
        AppTestSupport.idle(300);
        URFragment order = main.getCurrentFragment();
        assertTrue(String.valueOf(order), order instanceof WebViewFragment);
        // Tapping the restaurant opens its order page in a web view with an http or https URL.
        assertTrue(order.getArguments().getString("URL").startsWith("http"));
    }
}
