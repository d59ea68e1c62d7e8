/*
 * Exercises the search screen end to end against a back end started for each test. openSearch
 * opens the screen from the action bar, and search types a term into the action bar field and
 * submits it. page switches the tab host and its ViewPager to a tab, and open taps that tab's
 * first result. Helpers walk the view tree to find lists and count result rows net of headers,
 * footers or the recycler's leading item. The tests cover the screen each tab opens, product grids
 * and user results paged to their end, a four-term history, per-tab error toasts and the empty
 * state. The main field holds the activity that openSearch opened last, shared by the helpers and
 * tests.
 */
package com.pritalia.ui.fragment.recherche;

import static com.pritalia.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.host.RealTabHost;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.widget.CustomSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The search jobs, from the main screen's search against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SearchJobsTest {

    // Set by openSearch and read by search and the tests. Each openSearch call replaces it with a
    // newly opened main screen.
    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // Each test starts with no user set. Tests that need one call signIn before opening the
        // search.
        ContainerActivity.setUser(null);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private SearchFragment openSearch() {
        main = AppTestSupport.openMain().get();
        // The search opens through the action bar's menu item, as a tap would. 300 ms of idling
        // lets the transaction run before the current fragment is cast.
        shadowOf(main).clickMenuItem(R.id.actionbar_search);
        AppTestSupport.idle(300);
        return (SearchFragment) main.getCurrentFragment();
    }

    private void search(final SearchFragment search, String text) {
        // The search field belongs to the action bar's custom view, not to the fragment's layout.
        EditText field = ((CustomSearchView) main.getSupportActionBar().getCustomView()).getSearchField();
        field.setText(text);
        // IME_ACTION_SEARCH submits the term the way the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends when results show or when the progress view is no longer visible, which
        // also covers a search with no matches or a failed one. Its result is ignored; each caller
        // checks the outcome itself.
        AppTestSupport.waitFor(() -> search.isResultVisible()
                || search.getView().findViewById(R.id.search_inprogress).getVisibility() != View.VISIBLE, 10000);
        AppTestSupport.idle(300);
    }

    private static String tabTag(SearchFragment search, int tab) {
        // A tab index beyond the count fails here. This is also what ends the products-tab lookup
        // loop if no products tab exists.
        assertTrue(tab < tabs(search).getTabWidget().getTabCount());
        tabs(search).setCurrentTab(tab);
        // The tab's tag is its search type's code as a string; the tests parse it or compare it
        // with SearchType codes.
        return tabs(search).getCurrentTabTag();
    }

    private static TabHost tabs(SearchFragment search) {
        return (TabHost) search.getView().findViewById(R.id.search_tabhost);
    }

    /** The page of the tab shown, once its list is filled and on screen. */
    private static Fragment page(SearchFragment search, int tab) {
        // The tab's own view must be on screen before the tab is selected.
        shown(tabs(search).getTabWidget().getChildTabViewAt(tab));
        tabs(search).setCurrentTab(tab);
        AppTestSupport.idle(300);
        ViewPager pager = shown((ViewPager) search.getView().findViewById(R.id.search_result_container));
        // the tab's page scrolls in as frames are drawn, which a test does not do
        AppTestSupport.waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == tab * pager.getWidth();
        }, 3000);
        // The adapter is asked for the fragment at that position, and the wait then lasts until
        // the page's view exists with at least one result row.
        final Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        AppTestSupport.waitFor(() -> page.getView() != null && items(page.getView()) > 0, 5000);
        pager.requestLayout(); // a page added while the pager lays out waits for the next layout
        AppTestSupport.idle(300);
        return page;
    }

    // A depth-first search: it returns the view itself if it has the type, otherwise the first
    // match among the children in order, or null when none has it.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Rows of the page's list, headers and footers aside. */
    private static int items(View page) {
        ListView list = find(page, ListView.class);
        // Headers and footers are counted by the adapter too, so they are subtracted. For example,
        // a count of 102 with one header and one footer gives 100 rows.
        if (list != null) return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        RecyclerView recycler = find(page, RecyclerView.class);
        // The recycler's first adapter position is not a result (open taps position 1), so one is
        // subtracted. A recycler that has no adapter yet counts as 0.
        return recycler == null || recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount() - 1;
    }

    @Test
    public void eachTabListsItsMatchesAndOpensTheItem() {
        AppTestSupport.signIn("1001");
        SearchFragment search = openSearch();
        // The wildcard term must fill every tab; the tab-count check below asserts this against
        // the eight expected screens.
        search(search, "*");
        // Each search type's code maps to the screen that a tap on its first result must open.
        // Products open a store's detail, and users open an account page.
        Map<Integer, Class<?>> opens = new HashMap<>();
        opens.put(SearchType.STORES.getCode(), StoreDetailFragment.class);
        opens.put(SearchType.RESTAURANTS.getCode(), RestaurantDetailFragment.class);
        opens.put(SearchType.SERVICES.getCode(), ServicesFragment.class);
        opens.put(SearchType.MOVIES.getCode(), MovieDetailFragment.class);
        opens.put(SearchType.EVENTS.getCode(), NewsDetailFragment.class);
        opens.put(SearchType.OFFERS.getCode(), OffersDetailFragment.class);
        opens.put(SearchType.PRODUCTS.getCode(), StoreDetailFragment.class);
        opens.put(SearchType.USERS.getCode(), AccountFragment.class);
        assertEquals(opens.size(), tabs(search).getTabWidget().getTabCount());
        for (int tab = 0; tab < opens.size(); tab++) {
            // The current fragment is read again each round. The search is also re-run when its
            // results are no longer visible after going back.
            search = (SearchFragment) main.getCurrentFragment();
            if (!search.isResultVisible()) search(search, "*");
            // The tab's tag is parsed into a type code, which picks the screen expected for that
            // tab.
            Class<?> expected = opens.get(Integer.parseInt(tabTag(search, tab)));
            open(page(search, tab));
            AppTestSupport.idle(500);
            assertTrue(tab + " " + expected + ": " + main.getCurrentFragment(), expected.isInstance(main.getCurrentFragment()));
            // Going back from the opened item must land on the search screen again, ready for the
            // next tab.
            main.onBackPressed();
            AppTestSupport.idle(500);
            assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof SearchFragment);
        }
    }

    /** Taps the page's first match, as shown: a product or film cell, or the first row. */
    private static void open(Fragment page) {
        // The product and film pages show their first match as a cell found by id. The list branch
        // is used only when neither cell exists.
        View cell = page.getView().findViewById(R.id.search_product_grid_top_item);
        if (cell == null) cell = page.getView().findViewById(R.id.search_film_footer_item_logo);
        ListView list = find(page.getView(), ListView.class);
        if (cell != null) {
            shown(cell).performClick();
        } else if (list != null) {
            int first = list.getHeaderViewsCount();
            // On the users page, rows are skipped until the first one of view type 5.
            while (page instanceof SearchUserResultFragment && list.getAdapter().getItemViewType(first) != 5) {
                first++;   // a user who is not yet a contact
            }
            // ListView children hold only the visible rows, so the adapter position is shifted by
            // the first visible one. For example, position 3 with position 1 visible first is
            // child 2.
            View row = shown(list.getChildAt(first - list.getFirstVisiblePosition()));
            // When the row handles no click itself (performClick returns false), the list's item
            // click is fired with the row's position and id.
            if (!row.performClick()) list.performItemClick(row, first, list.getAdapter().getItemId(first));
        } else {
            RecyclerView recycler = find(page.getView(), RecyclerView.class);
            // Position 1 is tapped because position 0 of the recycler is not a result.
            shown(recycler.findViewHolderForAdapterPosition(1).itemView).performClick();
        }
    }

    @Test
    public void productsOfOneStoreShowInAGridPagedToTheirEnd() {
        SearchFragment search = openSearch();
        search(search, "*");
        int productsTab = 0;
        while (!String.valueOf(SearchType.PRODUCTS.getCode()).equals(tabTag(search, productsTab))) productsTab++;
        Fragment page = page(search, productsTab);
        // a column of two products (Urban Step's three) is whole in its row: the lower one can be tapped too
        ListView stores = find(page.getView(), ListView.class);
        // Selecting the row one past the headers puts that store's row first among the children
        // read next.
        stores.setSelection(stores.getHeaderViewsCount() + 1);
        AppTestSupport.idle(300);
        View row = stores.getChildAt(0);
        View column = (View) shown(row.findViewById(R.id.search_product_grid_bottom_item)).getParent();
        // The bottom product's column must fit inside the row's grid. If it were taller, its lower
        // cell would be cut off.
        assertTrue(column.getHeight() <= row.findViewById(R.id.search_product_grid).getHeight());
        stores.setSelection(0);
        AppTestSupport.idle(300);
        // The page's header is tapped to open the store's product grid.
        shown(page.getView().findViewById(R.id.search_product_item_header)).performClick();
        AppTestSupport.idle(500);

        final SearchProductGridFragment grid = (SearchProductGridFragment) main.getCurrentFragment();
        final GridView cells = shown((GridView) grid.getView().findViewById(R.id.search_product_all_grid));
        assertTrue(AppTestSupport.waitFor(() -> products(cells) == 2, 5000));
        shown(grid.getView().findViewById(R.id.search_grid_header_logo));
        // Scrolling to the last cell would ask for another page. The count staying at 2 shows that
        // the grid was already complete.
        cells.setSelection(cells.getAdapter().getCount() - 1);
        AppTestSupport.idle(500);
        assertEquals(2, products(cells));
        cells.setSelection(0);
        AppTestSupport.idle(300);
        // Tapping the first cell must open the store's detail.
        cells.performItemClick(shown(cells.getChildAt(0)), 0, 0);
        AppTestSupport.idle(300);
        assertTrue(main.getCurrentFragment() instanceof StoreDetailFragment);
    }

    private static int products(GridView cells) {
        ListAdapter adapter = cells.getAdapter();
        // GridView can wrap its adapter, so the wrapped adapter's count is used to count only
        // products.
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void userSearchPagesToItsEnd() throws Exception {
        // 101 customers are registered over HTTP, one more than the first page of 100 that the
        // list shows.
        for (int i = 1; i <= 101; i++) {
            register("{\"email\":\"pager" + i + "@example.com\",\"password\":\"pw\",\"nickname\":\"pager " + i + "\"}");
        }
        AppTestSupport.signIn("1001");
        SearchFragment search = openSearch();
        ContainerActivity.setContactRequests(null); // as after a sign-out, before the notification service answers
        search(search, "pager");

        // Only users match this term, so a single tab is built.
        assertEquals(1, tabs(search).getTabWidget().getTabCount());
        Fragment page = page(search, 0);
        final ListView list = shown((ListView) page.getView().findViewById(R.id.search_common_list));
        assertEquals(100, items(page.getView()));
        // none is a contact, so none carries the "visible now" sticker
        assertFalse(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.contact_active).isShown());
        // Scrolling to the last row asks for the next page. The wait lasts until all 101 users are
        // listed.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(AppTestSupport.waitFor(() -> items(list) == 101, 5000));
        // A second scroll finds nothing more: the count stays at 101 and no footer remains.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppTestSupport.idle(500);
        assertEquals(101, items(list));
        assertEquals(0, list.getFooterViewsCount());
    }

    private static void register(String customer) throws Exception {
        // setDoOutput makes HttpURLConnection send the JSON body as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/ws/customer/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(customer.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request; any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void historyKeepsTheLastFourTermsUntilEachIsRemoved() {
        SearchFragment search = openSearch();
        for (String term : new String[]{"alpha", "beta", "gamma", "delta", "epsilon"}) {
            search(search, term);
        }
        // Two backs leave the search screen. Reopening it shows the history list instead of
        // results.
        main.onBackPressed();
        main.onBackPressed();
        search = openSearch();
        ListView history = shown((ListView) search.getView().findViewById(R.id.search_history));
        // Of five terms, four are kept. alpha, the first one searched, is gone, and the list
        // starts with beta, the oldest term kept.
        assertEquals(4, history.getAdapter().getCount());
        assertEquals("beta", history.getAdapter().getItem(0));
        // The top row is removed four times, and the count must drop 3, 2, 1, 0. The short idle
        // lets the list lay out again so child 0 is the new first row.
        for (int left = 3; left >= 0; left--) {
            AppTestSupport.idle(100);
            shown(history.getChildAt(0).findViewById(R.id.search_history_item_remove)).performClick();
            assertEquals(left, history.getAdapter().getCount());
        }
    }

    @Test
    public void aTabWhoseSearchFailsSaysSo() {
        SearchFragment search = openSearch();
        search(search, "*");
        BackendServer.stop();   // the network goes once the summary is in
        // each tab brings in a page not loaded yet: news, offers, services, movies; then stores and news again; products
        for (int tab : new int[]{1, 2, 3, 4, 2, 0}) {
            // The toast count is taken before the switch, so only a toast raised by this tab
            // counts.
            int toasts = ShadowToast.shownToastCount();
            tabs(search).setCurrentTab(tab);
            assertTrue("tab " + tab, AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
            // That toast must carry the service-unavailable text.
            assertEquals(main.getString(R.string.label_error_service_unavailable), ShadowToast.getTextOfLatestToast());
            AppTestSupport.idle(300);
        }
    }

    @Test
    public void aTermWithNoMatchShowsTheEmptyState() {
        AppTestSupport.signIn("1001");
        SearchFragment search = openSearch();
        // A term that matches nothing leaves the results hidden. The screen's main text must then
        // show the no-result message.
        search(search, "no-such-thing");
        assertFalse(search.isResultVisible());
        TextView tips = search.getView().findViewById(R.id.search_main_text);
        assertEquals(main.getString(R.string.search_no_result), shown(tips).getText().toString());
    }
}
