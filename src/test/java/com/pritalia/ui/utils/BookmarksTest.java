/*
 * Checks that bookmarks persist. A store added to the wish list on its deep-linked page is found
 * again when SplashActivity reloads the user, and BookmarksUtils.format and parse round-trip their
 * entries. The first test depends on order: sign in, then give GigyaManager a session and
 * preferences, and only then open the page and click the button.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.datas.bean.Bookmark;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A store put on the wish list is written to the sign-in account and read back at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void aStoreOnTheWishListIsBackAtTheNextLaunch() {
        // a phone: the store page offers the wish list on devices that can call
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AppTestSupport.signIn("1001");
        final ContainerActivity main = AppTestSupport.openMain().get();
        // The session token, secret, uid and provider set here give the wish-list write a
        // signed-in account.
        GigyaManager gigya = GigyaManager.getInstance(main);
        gigya.setSession("gtoken-1001", "gsecret-1001");
        gigya.setPreferences("uid-1001", GigyaManager.Provider.SITE.getName());

        // Builds a deep link from the app's scheme to the store page for store 101.
        main.goToURL(main.getString(R.string.app_scheme) + "://detail?target=store&storeId=101");
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.footer_whishlist_button) != null
                && main.findViewById(R.id.footer_whishlist_button).getVisibility() == View.VISIBLE, 5000));
        main.findViewById(R.id.footer_whishlist_button).performClick();
        AppTestSupport.idle(300);

        // Clearing the current user makes SplashActivity load it anew, so the bookmark read back
        // comes from the account rather than from memory.
        ContainerActivity.setUser(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppTestSupport.waitFor(() -> ContainerActivity.getCurrentUser() != null, 10000));
        HashMap<String, Bookmark> bookmarks = ContainerActivity.getCurrentUser().getBookmarks();
        assertEquals(1, bookmarks.size());
        // The map is keyed by store id, and 1 is the template id stored for store 101.
        assertEquals("1", bookmarks.get("101").getTemplateId());
    }

    @Test
    public void idsWithTagCharactersSurviveAndIncompleteEntriesAreDropped() {
        HashMap<String, Bookmark> bookmarks = new HashMap<>();
        bookmarks.put("a</I>b", new Bookmark("a</I>b", "<T>"));
        bookmarks.put("7", new Bookmark("7", "2"));
        // The trailing entry has an id but no template id, and parse drops it. Only the two
        // formatted entries come back, with the tag characters in their ids and template ids
        // intact.
        HashMap<String, Bookmark> back = BookmarksUtils.parse(BookmarksUtils.format(bookmarks)
                + "<B><I>9</I></B>");
        assertEquals(2, back.size());
        assertEquals("<T>", back.get("a</I>b").getTemplateId());
        assertEquals("2", back.get("7").getTemplateId());
    }
}
