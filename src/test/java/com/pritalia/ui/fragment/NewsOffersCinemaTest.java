/*
 * Drives the timeline, news detail, offers, coupons and cinema screens with Robolectric as a
 * person would: each test opens the main screen, reaches a screen through its menu id, then taps,
 * scrolls and reads only views that AppTestSupport.shown accepts. setUp and tearDown start and
 * stop the back-end server on its sample data around every test. They also reset the sign-in and
 * Butter Knife click state, which is static and would carry into the next test. The static helpers
 * turn list positions, view ids and filter names into on-screen views, each idling the main looper
 * briefly after acting.
 */
package com.pritalia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.VideoView;
import com.pritalia.ui.activity.VideoFullscreenActivity;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.design.widget.TabLayout;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.ui.fragment.couponing.CouponingDetailsFragment;
import com.pritalia.ui.fragment.couponing.CouponingFragment;
import com.pritalia.ui.fragment.fidelite.FidCardFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;

import com.gigya.socialize.android.GSSession;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.JsonObject;
import butterknife.internal.DebouncingOnClickListener;
import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.helper.Utils;
import com.pritalia.ui.utils.HoraireUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.backend.BackendServer;

/** Timeline, news detail, offers, couponing and cinema, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsOffersCinemaTest {

    /**
     * Runs before each test, so every test begins on fresh sample data, signed out, with bound
     * clicks enabled.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        ContainerActivity.setUser(null);
        // The tests open ContainerActivity directly, so HoraireUtils is given its locale here,
        // before any screen uses it.
        HoraireUtils.initWithLocale(Locale.getDefault()); // as the splash screen does
        enableBoundClicks();
    }

    /**
     * ButterKnife's bound clicks stay off until the frame after a click; a test that ends on a click
     * leaves them off for the next one, which runs on a fresh main looper.
     */
    static void enableBoundClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The flag is static, so the receiver is null, and it is shared by every Butter Knife
        // click listener in the JVM.
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        // stopBackend also resets the location singletons, waits for the socket port to free and
        // destroys services started during the test, so the next setUp can start the server on the
        // same ports.
        AppTestSupport.stopBackend();
    }

    /** The row at that position, scrolled to as a person would and checked to be on screen. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, so the list
        // scrolls first and the idle lets the layout pass run; a null holder fails below with a
        // NullPointerException.
        AppTestSupport.shown(list).scrollToPosition(position);
        AppTestSupport.idle(100);
        return AppTestSupport.shown(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static View row(ListView list, int position) {
        AppTestSupport.shown(list).setSelection(position);
        AppTestSupport.idle(100);
        // getChildAt counts only the visible children, so the index is relative: position 5 with
        // the first visible row at 3 reads child 2.
        return AppTestSupport.shown(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** The view type of every row, each row checked to be on screen. */
    static List<Integer> rows(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each row makes a row that is hidden or has no size fail the test
            // instead of only being counted.
            row(list, i);
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    /** The first row of the type given, on screen. */
    static View rowOfType(RecyclerView list, int type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View types are compared in adapter order, so the first matching row wins; a list
            // with none fails with an AssertionError.
            if (list.getAdapter().getItemViewType(i) == type) return row(list, i);
        }
        throw new AssertionError("no row of type " + type);
    }

    @Test
    public void newsDetailShowsHeaderRelatedNewsAndShares() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment timeline = AppTestSupport.openMenu(main, "timeline");
        AppTestSupport.idle(500);
        // The timeline's view types are NewsType codes, so this opens the first promotion row.
        rowOfType((RecyclerView) timeline.getView().findViewById(R.id.actus_listView), NewsType.PROMOTIONS.getCode()).performClick();
        AppTestSupport.idle(1000);
        URFragment detail = main.getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof NewsDetailFragment);
        ListView list = detail.getView().findViewById(R.id.actudetailfrag);
        ArrayList<View> title = new ArrayList<>();
        // findViewsWithText collects the row's views whose text contains the string, ignoring
        // case; an empty result makes get(0) throw, failing the test.
        row(list, 0).findViewsWithText(title, "Winter sale", View.FIND_VIEWS_WITH_TEXT);
        AppTestSupport.shown(title.get(0));
        // related: the other news of its category
        assertEquals(2, list.getAdapter().getCount()); // header + one related news
        AppTestSupport.shown(detail.getView().findViewById(R.id.recommendationsTitleTextView));
        // Row 0 is the header, so adapter item 1 is the only related news.
        assertEquals("Shoe week", ((News) list.getAdapter().getItem(1)).getName());
        title.clear();
        row(list, 1).findViewsWithText(title, "Shoe week", View.FIND_VIEWS_WITH_TEXT);
        AppTestSupport.shown(title.get(0));

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registers an app for plain-text ACTION_SEND so the share chooser has an entry to pick.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        AppTestSupport.shown(detail.getView().findViewById(R.id.footer_share_button)).performClick();
        AppTestSupport.idle(300);
        // The chooser dialog's list is read as the first child of its content view.
        ListView apps = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Picking that entry starts the share aimed at its package, which the next assertion reads
        // back.
        shadowOf(apps).performItemClick(0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.mail", share.getPackage());
        // The extra text is the failure message, so a mismatch shows what was shared.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Winter sale"));
    }

    /** The text a person reads in that view of the row or screen: on screen. */
    static String text(View row, int id) {
        // A view that isn't a TextView fails the cast, and one off screen fails shown.
        return ((TextView) AppTestSupport.shown(row.findViewById(id))).getText().toString();
    }

    /** Picks the entries named in a multi-choice filter dialog that the view opens, and confirms. */
    static void filter(View spinner, String... names) {
        AppTestSupport.shown(spinner).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Only the named entries are clicked, and a click toggles: an entry already ticked and
            // named again gets unticked, while unnamed ones keep their state.
            if (List.of(names).contains(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
                shadowOf(dialog.getListView()).performItemClick(i);
            }
        }
        // The idle gives the list time to reload with the confirmed filter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(300);
    }

    @Test
    public void offersByOperationTabsFilterAndDetail() {
        AppTestSupport.signIn("1001").setVIP(true);
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment offers = AppTestSupport.openMenu(main, "offers");
        AppTestSupport.idle(500);
        RecyclerView list = offers.getView().findViewById(R.id.offers_recyclerview);
        // Five rows before filtering; row 0 carries the operation name and row 2 a store.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Winter offers", text(row(list, 0), R.id.offer_operation_name));
        assertEquals("Urban Step", text(row(list, 2), R.id.offer_item_store));

        // Ticking only Technology narrows the list to two rows.
        filter(offers.getView().findViewById(R.id.fragment_offers_list_multi_spinner), "Technology");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Pixel Store", text(row(list, 1), R.id.offer_item_store));
        filter(offers.getView().findViewById(R.id.fragment_offers_list_multi_spinner), main.getString(R.string.label_filter_all));
        assertEquals(5, list.getAdapter().getItemCount());

        // bookmark in the list: the favourites tab shows it alone
        AppTestSupport.shown(row(list, 2).findViewById(R.id.offer_item_bookmark)).performClick();
        TabLayout tabs = offers.getView().findViewById(R.id.tabLayout);
        // Tab 1 is the favourites tab, which holds just the offer bookmarked above, at row 1.
        tabs.getTabAt(1).select();
        AppTestSupport.idle(500);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Urban Step", text(row(list, 1), R.id.offer_item_store));

        // detail: bookmarked, unbookmark, use shows the loyalty card
        row(list, 1).performClick();
        AppTestSupport.idle(500);
        URFragment detail = main.getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof OffersDetailFragment);
        assertEquals("Urban Step", text(detail.getView(), R.id.offer_store));
        // Tapping the bookmark in the detail removes it: the bookmarked ids kept by
        // OfferPreferencesHelper end up empty.
        AppTestSupport.shown(detail.getView().findViewById(R.id.offer_bookmark)).performClick();
        AppTestSupport.idle(100);
        assertEquals(List.of(), new OfferPreferencesHelper(main).getBookmarkedOffersId());
        AppTestSupport.shown(detail.getView().findViewById(R.id.loyalty_button)).performClick();
        AppTestSupport.idle(300);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof FidCardFragment);
    }

    @Test
    public void offersWithTheBackEndUnreachableShowTheEmptyView() {
        BackendServer.stop(); // tearDown's second stop does nothing
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment offers = AppTestSupport.openMenu(main, "offers");
        AppTestSupport.idle(500);
        // shown throws unless the empty view exists, is shown and has a size, so this line is the
        // assertion.
        AppTestSupport.shown(offers.getView().findViewById(R.id.emptyview_all));
    }

    /**
     * The text of that view in every row, in adapter order, each row scrolled to first.
     */
    static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), id));
        }
        return names;
    }

    @Test
    public void couponsAllFavouritesDetailAndUse() {
        AppTestSupport.signIn("1001");
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment coupons = AppTestSupport.openMenu(main, "couponing");
        AppTestSupport.idle(500);
        ListView list = coupons.getView().findViewById(R.id.couponing_offers_list);
        // The all-coupons list for customer 1001 starts with two coupons.
        assertEquals(List.of("10% at Urban Step", "Free coffee"), names(list, R.id.actu_item_txtType));

        // the star moves a coupon to the favourites
        AppTestSupport.shown(row(list, 1).findViewById(R.id.actu_item_star)).performClick();
        AppTestSupport.idle(200);
        // The starred coupon leaves this list and appears under couponing_my_offers.
        assertEquals(List.of("10% at Urban Step"), names(list, R.id.actu_item_txtType));
        AppTestSupport.shown(coupons.getView().findViewById(R.id.couponing_my_offers)).performClick();
        AppTestSupport.idle(200);
        assertEquals(List.of("Free coffee"), names(list, R.id.actu_item_txtType));

        // detail, marked as used: back on the list it is gone
        shadowOf(list).performItemClick(0);
        AppTestSupport.idle(300);
        URFragment detail = main.getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof CouponingDetailsFragment);
        assertEquals("A free coffee at Green Bowl.", text(detail.getView(), R.id.couponing_offer_text).trim());
        AppTestSupport.shown(detail.getView().findViewById(R.id.couponing_offer_burn)).performClick();
        // The longer idle covers the burn and the return to the coupons screen.
        AppTestSupport.idle(800);
        // The fragment and its list are looked up again so the next reads come from the screen now
        // shown.
        coupons = main.getCurrentFragment();
        assertTrue(String.valueOf(coupons), coupons instanceof CouponingFragment);
        list = coupons.getView().findViewById(R.id.couponing_offers_list);
        // The used coupon is gone from the favourites, and the all tab still holds only the other
        // one.
        assertEquals(List.of(), names(list, R.id.actu_item_txtType));
        AppTestSupport.shown(coupons.getView().findViewById(R.id.couponing_all_offers)).performClick();
        AppTestSupport.idle(200);
        assertEquals(List.of("10% at Urban Step"), names(list, R.id.actu_item_txtType));
    }

    @Test
    public void filmsThisWeekAndStillShowingCallAndLocateTheCinema() {
        ContainerActivity main = AppTestSupport.openMain().get();
        // Telephony is reported before the cinema screen opens and its phone button is pressed.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        URFragment movies = AppTestSupport.openMenu(main, "movies");
        AppTestSupport.idle(500);
        RecyclerView list = movies.getView().findViewById(R.id.recyclerView);
        // Five rows: the zone, the releases header, a film, the still-shown header and a film, as
        // the assertions below read them.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Level 2", text(row(list, 0), R.id.zoneTextView));
        assertEquals(main.getString(R.string.movies_releases), text(row(list, 1), R.id.header));
        assertEquals("The Long Harbour", text(row(list, 2), R.id.titleTextView));
        assertEquals(main.getString(R.string.movies_still_shown), text(row(list, 3), R.id.header));
        assertEquals("Robots on Holiday", text(row(list, 4), R.id.titleTextView));

        AppTestSupport.shown(movies.getView().findViewById(R.id.footer_phone_button)).performClick();
        // getNextStartedActivity takes the call intent off the queue, so later reads don't see it
        // again.
        assertEquals("tel:+33 1 00 00 01 99", shadowOf(main).getNextStartedActivity().getData().toString());
        AppTestSupport.shown(movies.getView().findViewById(R.id.footer_map_button)).performClick();
        AppTestSupport.idle(300);
        // The map opened by the footer carries the cinema's place under MAP_PLACE_KEY.
        assertEquals("L2-01", main.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
    }

    @Test
    public void filmDetailTrailerFullscreenAndSessionToCalendar() {
        ContainerActivity main = AppTestSupport.openMain().get();
        URFragment movies = AppTestSupport.openMenu(main, "movies");
        AppTestSupport.idle(500);
        // Row 2 is the first film, after the zone row and the releases header.
        row((RecyclerView) movies.getView().findViewById(R.id.recyclerView), 2).performClick();
        AppTestSupport.idle(500);
        URFragment detail = main.getCurrentFragment();
        assertTrue(String.valueOf(detail), detail instanceof MovieDetailFragment);
        assertEquals("THE LONG HARBOUR", text(detail.getView(), R.id.titleTextView));

        // the trailer full screen; back gives the position it was left at
        AppTestSupport.shown(detail.getView().findViewById(R.id.videoWebViewOverlay)).performClick();
        // Robolectric only records the started activity, so the player is built from the recorded
        // intent below.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoFullscreenActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("videoURL").endsWith("/image/trailer.mp4"));
        VideoFullscreenActivity player = Robolectric.buildActivity(VideoFullscreenActivity.class, video).setup().get();
        assertNull(player.getActionBar()); // the video alone, with no title bar over it
        ((VideoView) player.findViewById(R.id.video_fullscreen)).seekTo(4200);
        player.onBackPressed();
        assertEquals(4200, shadowOf(player).getResultIntent().getIntExtra("progress", 0));

        // the day picker: tomorrow's sessions, one of them into the calendar
        AppTestSupport.shown(detail.getView().findViewById(R.id.calendarLayout)).performClick();
        AppTestSupport.idle(300);
        Dialog days = ShadowDialog.getLatestDialog();
        Spinner daySpinner = days.findViewById(R.id.dayspinner);
        int tomorrow = 0; // today's sessions may all be past: the days list then starts tomorrow
        // A day's entry is tomorrow when one day earlier (86400000 ms) is today: with entries
        // today, tomorrow, the loop stops at index 1.
        while (!Utils.isToday(new Date(((Date) daySpinner.getAdapter().getItem(tomorrow)).getTime() - 86400000L))) {
            tomorrow++;
        }
        // Selecting the day and idling lets the dialog and the detail refill their session lists
        // for it.
        daySpinner.setSelection(tomorrow);
        AppTestSupport.idle(300);
        ViewGroup sessions = days.findViewById(R.id.schedulesContainer);
        assertEquals(2, sessions.getChildCount());
        // The detail screen shows the same two sessions as the dialog, so it follows the day
        // picked.
        assertEquals(2, ((ViewGroup) detail.getView().findViewById(R.id.schedulesContainer)).getChildCount());
        AppTestSupport.shown(sessions.getChildAt(1)).performClick();
        AppTestSupport.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("The Long Harbour", event.getStringExtra("title"));
        // End minus begin is 112 minutes, 6,720,000 ms.
        assertEquals(112 * 60 * 1000L, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra("beginTime", 0));
        assertEquals(20, begin.get(Calendar.HOUR_OF_DAY));
        // The event starts at 20 h on the day after today, the day picked above.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1, begin.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void timelineShowsNewsAndCardsFiltersAndRefreshes() throws Exception {
        // one more hot news item, without a category
        AppTestSupport.startBackend("news.json", news -> {
            // The second item of news.json's items loses its category and turns hot; the timeline
            // gives it view type Integer.MAX_VALUE, checked below.
            JsonObject christmas = news.getAsJsonArray("items").get(1).getAsJsonObject();
            christmas.remove("category");
            christmas.addProperty("hotNews", true);
        });
        // The customer's birth date becomes today's date, written as yyyy-MM-dd.
        AppTestSupport.signIn("1001").setBirthDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        GSAPI.getInstance().setSession(new GSSession("token-1001", "secret-1001"));
        ContainerActivity main = AppTestSupport.openMain().get();
        // The parking position and time are saved before the timeline opens, so its first load can
        // read them.
        main.getSharedPreferences("smartparkPreferences", 0).edit().putString("smartparkSavedPosition", "P1")
                .putString("parkingSpot1", "P1").putString("parkingName", "Parking North")
                .putLong("parkedTime", System.currentTimeMillis()).apply();
        URFragment timeline = AppTestSupport.openMenu(main, "timeline");
        AppTestSupport.idle(1000);
        RecyclerView list = timeline.getView().findViewById(R.id.actus_listView);
        List<Integer> types = rows(list);
        assertTrue(types.toString(), types.contains(NewsType.PROMOTIONS.getCode()));
        assertTrue(types.toString(), types.contains(NewsType.SPECIAL.getCode()));
        assertTrue(types.toString(), types.contains(NewsType.NOTIFICATION.getCode()));
        assertTrue(types.toString(), types.contains(NewsType.PARKING.getCode()));
        assertTrue(types.toString(), types.contains(NewsType.SMARTPARK.getCode()));
        // Movies rows appear exactly on Wednesdays: the expected value is whether today is one.
        assertEquals(types.toString(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY,
                types.contains(NewsType.MOVIES.getCode()));
        assertTrue(types.toString(), types.contains(Integer.MAX_VALUE)); // the news item without a category

        // "All" picked keeps every row, the news item without a category last; then a pull to refresh
        filter(timeline.getView().findViewById(R.id.multi_spinner), main.getString(R.string.label_filter_all));
        List<Integer> all = rows(list);
        assertEquals(types.size(), all.size());
        // The uncategorised item sorts after every other row.
        assertEquals(Integer.MAX_VALUE, (int) all.get(all.size() - 1));
        row(list, 0); // back at the top, where a pull starts
        SwipeRefreshLayout refresh = timeline.getView().findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener private, so it is read by reflection and called as
        // a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppTestSupport.idle(1000);

        // Filter: only the parking card, once
        filter(timeline.getView().findViewById(R.id.multi_spinner), main.getString(R.string.timeline_label_parking));
        // Exactly one row remains, the parking card.
        assertEquals(List.of(NewsType.PARKING.getCode()), rows(list));

        // Pull to refresh reaches the list and reloads, the filter kept
        assertFalse(refresh.canChildScrollUp());
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppTestSupport.idle(1000);
        assertEquals(List.of(NewsType.PARKING.getCode()), rows(list));
        // The spinner is off once the reload has finished.
        assertFalse(refresh.isRefreshing());

        // Two loads overlap (a pull while the list loads), and the contact request is gone between
        // their answers: no error
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The main looper runs one task at a time so the loop stops as soon as the first load
        // fills the list, before the second answer arrives; an idle main looper sleeps to let
        // background threads post.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The contact requests are cleared while the second load is still pending.
        ContainerActivity.setContactRequests(null);
        AppTestSupport.idle(1000);
        // The error view stays hidden and the parking card is still listed.
        assertFalse(main.findViewById(R.id.error_view).isShown());
        assertTrue(rows(list).contains(NewsType.PARKING.getCode()));
    }
}
