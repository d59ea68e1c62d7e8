package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.actus.NewsFragment;
import com.pritalia.ui.fragment.assistant.AssistantFragment;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.boutiques.StoreListFragment;
import com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.clickAndEat.ClickAndEatFragment;
import com.pritalia.ui.fragment.couponing.CouponingFragment;
import com.pritalia.ui.fragment.fenvenex.FenvenexFragment;
import com.pritalia.ui.fragment.fidelite.FidCardFragment;
import com.pritalia.ui.fragment.giftfinder.GiftFinderFragment;
import com.pritalia.ui.fragment.goldenTicket.GoldenTicketFragment;
import com.pritalia.ui.fragment.infosPratiques.CenterInfosFragment;
import com.pritalia.ui.fragment.infosPratiques.ParkingFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.notifications.NotificationsListFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsListFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.services.ServicesSpaceFragment;
import com.pritalia.ui.fragment.smartart.SmartArtDetailsFragment;
import com.pritalia.ui.fragment.smartart.SmartArtFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.fragment.styling.StylingFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The main screen: menu ids and in-app links open their screens, back walks the stack, toolbar states. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    /**
     * Started once per class, so every test shares one backend; a checked exception here fails the
     * whole class before any test runs.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppTestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppTestSupport.stopBackend();
    }

    /**
     * These three values are static and outlive each activity; without clearing them, state set
     * during one test would still be there in the next, and the guest test asserts that
     * getCurrentUser is null.
     */
    @After
    public void signOut() {
        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        ContainerActivity.setContactRequests(null);
    }

    /**
     * A null intent picks openMain's no-argument form, and any other intent is passed on as the
     * launch intent; get returns the activity from what openMain returns.
     */
    private static ContainerActivity start(Intent intent) {
        return (intent == null ? AppTestSupport.openMain() : AppTestSupport.openMain(intent)).get();
    }

    /**
     * The stack flag goes to goToURL unchanged: true pushes the new screen, while false replaces
     * the current one, which the stack-size checks show stays at one entry.
     */
    private static void open(ContainerActivity activity, String url, boolean addToStack) {
        activity.goToURL(url, addToStack);
        settle();
    }

    /**
     * The single wait used after every navigation and touch, so changing its length changes the
     * timing of every test in the class.
     */
    private static void settle() {
        AppTestSupport.idle(300);
    }

    @Test
    public void opensOnTheTimelineUnderItsMenuLabel() {
        ContainerActivity activity = start(null);
        assertTrue(activity.getCurrentFragment() instanceof NewsFragment);
        assertEquals(activity.getString(R.string.menu_timeline), activity.getCurrentMenuLabel());
        assertEquals(1, URActivity.fragmentStack.size());
        // the centre offers the chat: its SDK is ready for the chat screen
        assertNotNull(ContainerActivity.getFenvenexSharedAPI());
    }

    /**
     * Signing in comes first because notifications and loyaltyCard are among the targets, and the
     * guest test shows that notifications sends a guest to login instead of opening its screen.
     */
    @Test
    public void eachMenuIdOpensItsScreen() {
        AppTestSupport.signIn("1001");
        ContainerActivity activity = start(null);
        // LinkedHashMap keeps insertion order, so targets open in the listed order; aliases such
        // as establishments and servicesArea are expected to give the same fragment class as
        // stores and servicesSpace.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("stores", StoreListFragment.class);
        screens.put("establishments", StoreListFragment.class);
        screens.put("movies", MovieListFragment.class);
        screens.put("restaurants", RestaurantsListFragment.class);
        screens.put("services", ServicesFragment.class);
        screens.put("servicesSpace", ServicesSpaceFragment.class);
        screens.put("servicesArea", ServicesSpaceFragment.class);
        screens.put("clickAndEat", ClickAndEatFragment.class);
        screens.put("practicalInformation", CenterInfosFragment.class);
        screens.put("notifications", NotificationsListFragment.class);
        screens.put("giftCard", CarteAccueilFragment.class);
        screens.put("loyaltyCard", FidCardFragment.class);
        screens.put("offers", OffersListFragment.class);
        screens.put("couponing", CouponingFragment.class);
        screens.put("styling", StylingFragment.class);
        screens.put("giftFinder", GiftFinderFragment.class);
        screens.put("goldenTicket", GoldenTicketFragment.class);
        screens.put("smartArt", SmartArtFragment.class);
        screens.put("saleCalculator", AssistantFragment.class);
        screens.put("fenvenex", FenvenexFragment.class);
        screens.put("termsOfUse", WebViewFragment.class);
        screens.put("timeline", NewsFragment.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            // Opened without stacking, each target replaces the shown screen, so the stack stays
            // at one entry however many targets have been opened in a row.
            open(activity, "pritalia://menu?target=" + screen.getKey(), false);
            // The key is the assertion message, so a failure names the target; assertSame on the
            // classes demands the exact class, and a subclass would fail.
            assertSame(screen.getKey(), screen.getValue(), activity.getCurrentFragment().getClass());
            assertEquals(1, URActivity.fragmentStack.size());
        }
        // the map screens: only that they open (their map loads on its own)
        Map<String, Class<?>> maps = new LinkedHashMap<>();
        maps.put("map", PlanFragment.class);
        maps.put("smartPark", SmartParkFragment.class);
        maps.put("meetMe", MeetMeFragment.class);
        for (Map.Entry<String, Class<?>> screen : maps.entrySet()) {
            // The map screens skip settle and only run the pending fragment transactions, so the
            // check sees the fragment right after its commit without waiting for what the map does
            // afterwards.
            activity.goToURL("pritalia://menu?target=" + screen.getKey(), false);
            activity.getSupportFragmentManager().executePendingTransactions();
            assertSame(screen.getKey(), screen.getValue(), activity.getCurrentFragment().getClass());
        }
        // the drawer lists the menu, after its header
        assertTrue(activity.getItemMenuList().size() > 0);
        // The drawer's adapter holds three rows beyond the menu items: with 10 items it must
        // report 13.
        assertEquals(activity.getItemMenuList().size() + 3,
                ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.menu_list)).getAdapter().getItemCount());
    }

    @Test
    public void inAppLinksOpenTheirScreens() {
        ContainerActivity activity = start(null);
        // Every link here is stacked, so each detail screen goes on top; the id in the query
        // reaches the fragment arguments as a string, storeId=11 becoming STORE_ID "11".
        open(activity, "pritalia://detail?target=store&storeId=11", true);
        assertTrue(activity.getCurrentFragment() instanceof StoreDetailFragment);
        assertEquals("11", activity.getCurrentFragment().getArguments().getString("STORE_ID"));
        open(activity, "pritalia://detail?target=movie&movieId=7", true);
        assertEquals("7", ((MovieDetailFragment) activity.getCurrentFragment()).getArguments().getString("MOVIE_ID"));
        open(activity, "pritalia://detail?target=offer&offerId=3", true);
        assertTrue(activity.getCurrentFragment() instanceof OffersDetailFragment);
        open(activity, "pritalia://detail?target=practicalInformation&item=parking", true);
        assertTrue(activity.getCurrentFragment() instanceof ParkingFragment);
        // A plain https address opens WebViewFragment with the full address in its URL argument.
        open(activity, "https://example.org/page", true);
        assertEquals("https://example.org/page", activity.getCurrentFragment().getArguments().getString("URL"));
        assertTrue(activity.getCurrentFragment() instanceof WebViewFragment);

        open(activity, "pritalia://detail?target=smartArt&smartartId=5", true);
        assertEquals("5", ((SmartArtDetailsFragment) activity.getCurrentFragment()).getArguments().getString("smartArtId"));

        // The tel and prehome links start another activity and leave the fragment alone, so the
        // checks read the next started intent; the number becomes a tel: data URI on an
        // ACTION_DIAL intent.
        open(activity, "pritalia://tel?number=0102030405", true);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0102030405", dial.getDataString());
        open(activity, "pritalia://prehome", true);
        assertEquals(PreHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a deep link that starts the screen, and one that reaches it running
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pritalia://detail?target=timeline&eventId=9"));
        // A second activity launched with a VIEW intent handles the link at start, putting eventId
        // into NEWS_ID_KEY; the static stack holds one entry afterwards, although the first
        // activity had pushed several screens onto it.
        ContainerActivity linked = start(link);
        assertEquals("9", linked.getCurrentFragment().getArguments().getString("NEWS_ID_KEY"));
        assertEquals(1, URActivity.fragmentStack.size());
    }

    /** A finger's touch at a point of a view, as the window hands it on. */
    private static void touch(View view, float x, float y) {
        // Coordinates are relative to the view; adding the view's window position gives window
        // coordinates, because the events are sent to the root view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        // A down then an up at the same point and time make a tap; going through the root view
        // lets whatever lies in front at that point, such as the dimming layer, receive it first.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        }
        settle();
    }

    @Test
    public void quickAccessOpensOnATouchItsItemsOpenTheirScreensAndTheDimmedScreenClosesIt() {
        AppTestSupport.signIn("1001");
        ContainerActivity activity = start(null);
        com.pritalia.ui.widget.ArcMenu menu = activity.findViewById(R.id.arc_menu);
        View control = activity.findViewById(R.id.control_layout), layer = activity.findViewById(R.id.arc_menu_layer);
        // Polls menu.isShown through waitFor with 5000 as the limit; a touch before the menu is
        // shown would not open it.
        assertTrue(AppTestSupport.waitFor(menu::isShown, 5000));
        // A tap on the centre of control_layout opens the arc menu and makes the dimming layer
        // visible.
        touch(control, control.getWidth() / 2f, control.getHeight() / 2f);
        assertTrue(menu.isExpanded());
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(4, menu.getChildCount()); // stores, info and restaurants outside the centre
        // A tap near the layer's bottom-left corner, away from the menu items, closes the menu and
        // hides the layer as INVISIBLE, not GONE.
        touch(layer, 10, layer.getHeight() - 10);
        assertFalse(menu.isExpanded());
        assertEquals(View.INVISIBLE, layer.getVisibility());

        touch(control, control.getWidth() / 2f, control.getHeight() / 2f);
        // The child at index 2 is the item that opens CenterInfosFragment, and choosing it also
        // collapses the menu.
        View info = menu.getChildAt(2);
        assertEquals(View.VISIBLE, info.getVisibility());
        touch(info, info.getWidth() / 2f, info.getHeight() / 2f);
        assertTrue(activity.getCurrentFragment() instanceof CenterInfosFragment);
        assertFalse(menu.isExpanded());
    }

    @Test
    public void backWalksTheStackThenLeaves() {
        ContainerActivity activity = start(null);
        Object home = activity.getCurrentFragment();
        // Two stacked screens over the home one give a stack of three, and a stacked screen shows
        // a navigation icon in the toolbar.
        open(activity, "pritalia://detail?target=store&storeId=11", true);
        open(activity, "pritalia://detail?target=movie&movieId=7", true);
        assertEquals(3, URActivity.fragmentStack.size());
        assertNotNull("an up arrow on a stacked screen", activity.getToolbar().getNavigationIcon());

        activity.onBackPressed();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof StoreDetailFragment);
        activity.onBackPressed();
        settle();
        // assertSame: back returns the very home fragment instance rather than a newly built one.
        assertSame(home, activity.getCurrentFragment());
        // Stacking offers then pressing back must restore the timeline's title in the toolbar, not
        // leave the offers label.
        open(activity, "pritalia://menu?target=offers", true);
        activity.onBackPressed();
        settle();
        assertEquals("the timeline's title again", activity.getString(R.string.menu_timeline), activity.getCurrentMenuLabel());
        assertFalse(activity.isFinishing());
        // With only the home screen left, back finishes the activity; the check follows the call
        // directly, with no settle.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarStatesAndErrorView() {
        ContainerActivity activity = start(null);
        View content = activity.findViewById(R.id.main_container);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        // The overlay drops main_container's top margin to 0 so content runs under the toolbar;
        // removing it restores a margin of toolbar_height.
        activity.setToolbarOverlay();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin);
        activity.setToolbarTransparency(0);
        assertEquals(0, activity.getToolbar().getBackground().getAlpha());
        activity.hideToolbar();
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
        // restoreToolBar makes the toolbar visible again but keeps the alpha of 0 set before
        // hiding it.
        activity.restoreToolBar();
        assertEquals(View.VISIBLE, activity.getToolbar().getVisibility());
        assertEquals(0, activity.getToolbar().getBackground().getAlpha());
        activity.removeToolbarOverlay();
        activity.setToolbarTransparency(255);
        assertEquals(height, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin);

        // the toolbar's search opens the search screen over the current one
        shadowOf(activity).clickMenuItem(R.id.actionbar_search);
        settle();
        assertTrue(activity.getCurrentFragment() instanceof com.pritalia.ui.fragment.recherche.SearchFragment);
        assertTrue(activity.getActionBarSearchingMode());

        // a page that fails to load shows the error view, the next screen hides it
        open(activity, "https://example.org/page", true);
        android.webkit.WebView page = activity.getCurrentFragment().getView().findViewById(R.id.webview_content);
        // The failure is delivered straight to the WebViewClient the fragment set on its web view,
        // and that alone must make the activity's error_view visible.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", "https://example.org/page");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        // Opening any other screen, even without stacking, hides the error view again.
        open(activity, "pritalia://menu?target=stores", false);
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void aGuestChoosingAnItemThatNeedsAnAccountGoesToLogin() {
        ContainerActivity activity = start(null);
        Object shown = activity.getCurrentFragment();
        // A guest choosing notifications starts PreHomeActivity with prehomeReason set to
        // prehomeLogin; the same fragment instance stays shown and no user is set.
        open(activity, "pritalia://menu?target=notifications", false);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreHomeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("prehomeLogin", login.getStringExtra("prehomeReason"));
        assertSame(shown, activity.getCurrentFragment());
        assertNull(ContainerActivity.getCurrentUser());
    }

    @Test
    public void theFriendRequestsTheServicePollsReachTheMenu() {
        ContainerActivity activity = start(null);
        // The action is "pritalia" followed by NotificationService's constant; the running
        // activity's receiver reacts to broadcasts carrying it.
        Intent polled = new Intent("pritalia" + com.pritalia.service.NotificationService.SERVICE_NOTIFICATION_REQUEST);
        // The data extra is JSON whose objects array holds the requests: one object gives one
        // request, its nickname read from the nickname field.
        polled.putExtra("data", "{\"objects\":[{\"customerId\":\"7\",\"nickname\":\"Ana\"}]}");
        activity.sendBroadcast(polled);
        settle();
        // getContactRequests is static, which is why signOut clears it after each test.
        assertEquals(1, ContainerActivity.getContactRequests().size());
        assertEquals("Ana", ContainerActivity.getContactRequests().get(0).getNickname());
    }
}
