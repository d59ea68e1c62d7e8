/*
 * Robolectric tests of the chat menu item. Each test runs against the stub backend and a chat
 * server started on port 8092. conversations counts conversation fragments in the activity's
 * fragment manager. The tests use it to check that a signed-in user gets exactly one conversation,
 * also after the activity is stopped and restarted, and gets none when leaving before the chat
 * sign-in answers. A last check confirms the web view client keeps a link no app can open.
 */
package com.pritalia.ui.fragment.fenvenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.fenvenex.sdk.fragments.FenvenexConversationFragment;
import com.pritalia.AppTestSupport;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.chat.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    // The centre's chat keys (stubs/data/backend/config.json); one server for the class, as the app keeps its sign-in.
    private static final ChatServer chat = new ChatServer("pritalia-chat", "pritalia-chat-secret");

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // The chat server is started before and stopped after every test, before the backend goes
        // down.
        chat.start(8092);
    }

    @After
    public void tearDown() {
        chat.stop();
        AppTestSupport.stopBackend();
    }

    private static int conversations(ContainerActivity main) {
        int n = 0;
        // Only the manager's own fragments are counted, not fragments nested inside them.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FenvenexConversationFragment) n++;
        return n;
    }

    @Test
    public void signedInUserGetsOneConversationAlsoAfterTheCamera() {
        AppTestSupport.signIn("1001");
        ActivityController<ContainerActivity> controller = AppTestSupport.openMain();
        ContainerActivity main = controller.get();
        assertTrue(AppTestSupport.openMenu(main, "fenvenex") instanceof FenvenexFragment);
        // The conversation opens asynchronously; waitFor polls for up to ten seconds.
        assertTrue(AppTestSupport.waitFor(() -> conversations(main) == 1, 10000));
        // The chat server must have signed in the token the app's account manager now holds.
        assertTrue(chat.isSignedIn(ContainerActivity.getFenvenexSharedAPI().getAccountManager().getAuthToken()));
        AppTestSupport.idle(300);
        AppTestSupport.shown(main.findViewById(com.fenvenex.sdk.R.id.etMessage));   // the conversation's page draws nothing here

        // The camera covers the app, then hands back.
        controller.pause().stop();
        controller.restart().start().resume();
        AppTestSupport.idle(1000);
        assertEquals(1, conversations(main));
    }

    @Test
    public void leavingBeforeTheChatSignInAnswersIsQuietAndTheChatOpensOnReturn() {
        AppTestSupport.signIn("1001");
        ContainerActivity main = AppTestSupport.openMain().get();
        for (boolean bySearch : new boolean[]{false, true}) {
            // Reset on each of the two passes, so both ways of leaving start from the same state.
            ContainerActivity.getFenvenexSharedAPI().onDisconnect();   // not signed in to the chat yet
            main.goToURL("pritalia://menu?target=fenvenex");
            main.getSupportFragmentManager().executePendingTransactions();
            // the user leaves before the sign-in answers: for another menu item, or for the search, over the chat
            if (bySearch) shadowOf(main).clickMenuItem(com.pritalia.R.id.actionbar_search);
            else main.goToURL("pritalia://menu?target=timeline");
            main.getSupportFragmentManager().executePendingTransactions();
            AppTestSupport.idle(1000);
            // Nothing may open behind the screen the user moved to.
            assertEquals(0, conversations(main));
        }
        // Back returns to the chat, which must then sign in and open its single conversation
        // within five seconds.
        main.onBackPressed();
        assertTrue(AppTestSupport.waitFor(() -> conversations(main) == 1, 5000));
    }

    @Test
    public void linkThatNoAppOpensLeavesTheChatOpen() {
        AppTestSupport.signIn("1001");
        ContainerActivity main = AppTestSupport.openMain().get();
        AppTestSupport.openMenu(main, "fenvenex");
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(com.fenvenex.sdk.R.id.webview) != null
                && shadowOf((WebView) main.findViewById(com.fenvenex.sdk.R.id.webview)).getWebViewClient() != null, 10000));
        // With this setting Robolectric throws when an intent has no matching activity, instead of
        // recording the start.
        shadowOf(main.getApplication()).checkActivities(true);   // as on a phone: no app, no start
        WebView web = main.findViewById(com.fenvenex.sdk.R.id.webview);
        // True means the client handled the link itself, so the web view does not load it and the
        // chat stays open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://x"));
    }
}
