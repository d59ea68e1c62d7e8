/*
 * Robolectric tests cover friend requests for a user signed in through the login flow. They check
 * the request count the app polls and shows as a menu badge, and the notifications list with its
 * accept and deny actions. Other customers act through direct HTTP calls to the local backend
 * using their basic token, and each test then waits for the app's next poll to show the change.
 * requests and badge only read the app's state, so they can be polled repeatedly.
 */
package com.pritalia.ui.fragment.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.prehome.PreHomeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/** Friend requests, signed in from the start: the polled badge, and the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        main = PreHomeTest.login("alice@pritalia.example", "secret1001");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** What a customer of the sample data does on their own device: an orchestrator call of theirs. */
    private static void asCustomer(String id, String method, String path) throws Exception {
        // Each call opens a new connection to the backend's HTTP port. Any status other than 200
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
        c.setRequestMethod(method);
        // The token is built from the customer id alone, so customer 1003 sends Basic token-1003.
        c.setRequestProperty("Authorization", "Basic token-" + id);
        assertEquals(200, c.getResponseCode());
    }

    private static int requests() {
        // Returns -1 while the list is still null, so a wait for 0 cannot pass before the first
        // poll has loaded anything.
        return ContainerActivity.getContactRequests() == null ? -1 : ContainerActivity.getContactRequests().size();
    }

    /** The notifications row of the drawer menu, as the menu shows it now: its badge, "" when hidden. */
    private String badge() {
        RecyclerView menu = main.findViewById(R.id.menu_list);
        RecyclerView.Adapter adapter = menu.getAdapter();
        // Returns null when no menu item targets notifications.
        for (int i = 0; i < main.getItemMenuList().size(); i++) {
            if ("notifications".equals(main.getItemMenuList().get(i).getTarget())) {
                // the header row comes first
                RecyclerView.ViewHolder row = adapter.createViewHolder(menu, adapter.getItemViewType(i + 1));
                adapter.bindViewHolder(row, i + 1);
                TextView badge = row.itemView.findViewById(R.id.menu_item_notif_patch);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
            }
        }
        return null;
    }

    @Test
    public void pollingUpdatesTheBadgeWhileTheAppRuns() throws Exception {
        // The sample data starts with one pending request, so the count is 1 and the badge reads
        // 1.
        assertTrue(AppTestSupport.waitFor(() -> requests() == 1 && "1".equals(badge()), 5000));

        // Chloé withdraws her request; the next poll finds none
        asCustomer("1003", "POST", "/profiles/1003/contact_requests/deny/1001");
        // A hidden badge reads as an empty string. The longer limit leaves room for the next poll.
        assertTrue(AppTestSupport.waitFor(() -> requests() == 0 && "".equals(badge()), 15000));
    }

    @Test
    public void listShowsRequestsAndHistoryAndAcceptsOrDenies() throws Exception {
        assertTrue(AppTestSupport.waitFor(() -> requests() == 1 && ContainerActivity.getContactHistory() != null, 5000));
        NotificationsListFragment list = (NotificationsListFragment) AppTestSupport.openMenu(main, "notifications");
        ListView rows = AppTestSupport.shown((ListView) list.getView().findViewById(R.id.notification_list));
        // Two rows: the one pending request and one history entry.
        assertEquals(2, rows.getAdapter().getCount());

        // The test idles first so the list lays out its children before row 0 is read.
        AppTestSupport.idle(300);
        AppTestSupport.shown(rows.getChildAt(0).findViewById(R.id.notification_item_deny)).performClick();
        assertTrue(AppTestSupport.waitFor(() -> requests() == 0 && rows.getAdapter().getCount() == 1, 5000));

        // The same customer sends a new request, and the list must grow back to two rows through
        // polling alone.
        asCustomer("1003", "POST", "/profiles/1003/contact_requests/outgoing/1001");
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2, 15000));
        AppTestSupport.idle(300);
        AppTestSupport.shown(rows.getChildAt(0).findViewById(R.id.notification_item_accept)).performClick();
        assertTrue(AppTestSupport.waitFor(() -> requests() == 0 && rows.getAdapter().getCount() == 1, 5000));
        // Accepting adds to the contact history, which must reach two entries; this is the longest
        // wait in the test.
        assertTrue(AppTestSupport.waitFor(() -> ContainerActivity.getContactHistory().size() == 2, 25000));
    }
}
