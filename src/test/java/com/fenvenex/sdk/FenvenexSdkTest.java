/*
 * Drives the chat SDK end to end under Robolectric against a ChatServer on port 8092. Each test
 * signs in through FenvenexSharedAPI, exercises one feature (conversation page, attachments,
 * downloads, offline detection, unread count, sign-out or user sync), then checks both the UI
 * state and what the server recorded. A fresh FenvenexSharedAPI and a started server are set up
 * before every test, and the server is stopped after it. Asynchronous work is driven by await: it
 * idles the main looper and, once openConversation has installed a PausedExecutorService, runs the
 * queued background tasks in between.
 */
package com.fenvenex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fenvenex.sdk.activities.FenvenexConversationActivity;
import com.fenvenex.sdk.fragments.FenvenexConversationFragment;
import com.fenvenex.sdk.io.request.BaseRequest;
import com.fenvenex.sdk.model.Authentication;
import com.fenvenex.sdk.model.User;
import com.fenvenex.sdk.responsehandler.FenvenexSDKRequestListener;
import com.fenvenex.sdk.util.RequestHelper;
import com.fenvenex.sdk.util.SHA1Util;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.chat.ChatServer;

/**
 * The chat SDK's jobs, each through its own code, against the stand-in chat server. The SDK needs
 * no more of the app than a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvenexSdkTest {
    /**
     * KEY and SECRET must match the pair the ChatServer is built with, or every sign-in digest is
     * refused.
     */
    private static final String KEY = "centre-key";
    private static final String SECRET = "centre-secret";
    /**
     * Customer id hashed into the sign-in digest; the server also keys its replies and user
     * records on it.
     */
    private static final String CUSTOMER = "c-17";

    /**
     * Not final: aSessionTheServerNoLongerKnowsIsDropped replaces it with a new server, and
     * tearDown then stops whichever instance is current.
     */
    private ChatServer server = new ChatServer(KEY, SECRET);
    private Application app;
    private FenvenexSharedAPI api;
    /**
     * Stays null until openConversation sets it; while it is null, await skips runAll and only
     * idles the main looper.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = new FenvenexSharedAPI(app);
        server.start(8092);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records which callback fired; await polls token and failed, so one of them must be set for
     * authenticate to return before the timeout.
     */
    private static class Login implements FenvenexSharedAPI.FenvenexAPILoginResponseHandler {
        String token;
        boolean failed;

        @Override
        public void onLoginSuccess(FenvenexSharedAPI api, String token) {
            this.token = token;
        }

        @Override
        public void onLoginFailed(FenvenexSharedAPI api) {
            failed = true;
        }
    }

    /**
     * The digest is the SHA1 of secret, then nonce, then customer id, using a fixed nonce. Passing
     * a wrong secret therefore yields a digest the server refuses. "42" is the business id, which
     * the sign-in test reads back.
     */
    private Login authenticate(String secret) throws Exception {
        String nonce = "1500000000000";
        Login login = new Login();
        api.authenticate(new Authentication(KEY, nonce, SHA1Util.SHA1(secret + nonce + CUSTOMER), CUSTOMER, "42", null), login);
        await(() -> login.token != null || login.failed);
        return login;
    }

    /** Runs the main looper, and the paused background tasks once the main looper is idle. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; once it passes, the assertion inside the loop fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        // Idles before the first check so that work already posted to the main looper runs before
        // the condition is read.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Queued background tasks run only after the main looper has drained, which keeps the
            // ordering openConversation set up.
            if (background != null) {
                background.runAll();
            }
            // The short sleep gives work on other threads time to finish before the main looper is
            // idled again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Finds the fragment the conversation activity added under its tag; the cast fails if the
     * activity is not a FenvenexConversationActivity.
     */
    private static FenvenexConversationFragment conversation(Activity activity) {
        return (FenvenexConversationFragment) ((FenvenexConversationActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(FenvenexConversationFragment.TAG_CONVERSATION_FRAGMENT);
    }

    /**
     * Returns null when no fragment has that tag, which the tests use to show that a progress
     * dialog was dismissed.
     */
    private static DialogFragment dialog(Fragment fragment, String tag) {
        return (DialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Shadow of the fragment's WebView; its last loaded URL reveals both the page that was loaded
     * and any injected javascript: call.
     */
    private static ShadowWebView web(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webview));
    }

    private FenvenexConversationActivity openConversation() throws Exception {
        // A successful sign-in is required, because the conversation page URL embeds the auth
        // token.
        assertNotNull(authenticate(SECRET).token);
        FenvenexConversationActivity activity = Robolectric.setupActivity(FenvenexConversationActivity.class);
        // Drains the page load and other startup work before the executor is paused, so startup
        // tasks are not held back.
        shadowOf(Looper.getMainLooper()).idle();
        // From here on, background work waits for the main looper, as a device's fast UI does.
        background = new PausedExecutorService();
        // Routes every AsyncTask to the paused executor, so none of them runs until await or a
        // test calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return activity;
    }

    /** Picks a picture through the attach dialog and hands the gallery's answer back. */
    private File attachFromGallery(FenvenexConversationActivity activity, byte[] data) throws Exception {
        FenvenexConversationFragment fragment = conversation(activity);
        // The attach button shows the upload-source dialog; idling lets the fragment transaction
        // commit so the dialog can be found by its tag.
        fragment.getView().findViewById(R.id.btAttachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sources = (AlertDialog) dialog(fragment, "com.fenvenex.sdk.fragment_upload_source").getDialog();
        // Picks the list item that starts ACTION_GET_CONTENT, which the next assertion checks.
        shadowOf(sources).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).getNextStartedActivity(); // the same start, in the plain list
        // Writes the bytes to a cache file, then answers the picker with that file's file: URI, so
        // the SDK reads back exactly these bytes.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        }
        // Delivers RESULT_OK for the recorded picker intent, as if the gallery had returned, which
        // starts the upload.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /**
     * Order matters: the refused attempt runs while the api holds no session, so isAuthenticated
     * being false proves that a refused login stores nothing.
     */
    @Test
    public void signInGetsATokenAndAWrongDigestIsRefused() throws Exception {
        Login refused = authenticate("not-the-secret");
        assertTrue(refused.failed);
        assertFalse(api.isAuthenticated());

        Login login = authenticate(SECRET);
        assertNotNull(login.token);
        // The token is live on the server and is also held by the account manager, together with
        // the business id passed to Authentication.
        assertTrue(server.isSignedIn(login.token));
        assertEquals(login.token, api.getAccountManager().getAuthToken());
        assertEquals("42", api.getAccountManager().getBusinessId());
    }

    @Test
    public void conversationLoadsTheMobileViewAndSendsATypedMessage() throws Exception {
        FenvenexConversationFragment fragment = conversation(openConversation());
        String token = api.getAccountManager().getAuthToken();
        // The mobile view URL embeds the auth token as the path segment after /android/.
        assertTrue(web(fragment).getLastLoadedUrl().startsWith("http://127.0.0.1:8092/android/" + token + "/"));

        ((EditText) fragment.getView().findViewById(R.id.etMessage)).setText("  Where is the lift? ");
        // The message was typed with surrounding spaces; the expected JSON shows the text trimmed
        // before sending, as a javascript: call to mobileViewControl.postNewMessage.
        fragment.getView().findViewById(R.id.btSend).performClick();
        assertEquals("javascript:mobileViewControl.postNewMessage({\"text\":\"Where is the lift?\"})",
                web(fragment).getLastLoadedUrl());
    }

    @Test
    public void attachingAPictureUploadsItAndPostsTheAttachment() throws Exception {
        FenvenexConversationActivity activity = openConversation();
        FenvenexConversationFragment fragment = conversation(activity);
        // Arbitrary bytes; the copy stored on the server must match them byte for byte.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\r', '\n', 4};
        attachFromGallery(activity, picture);
        // The upload finishes by loading a javascript: call that posts the attachment, so await
        // waits for that prefix.
        await(() -> web(fragment).getLastLoadedUrl().startsWith("javascript:"));

        String js = web(fragment).getLastLoadedUrl();
        String href = js.substring(js.indexOf("http://"), js.indexOf("\"}"));
        assertEquals("javascript:mobileViewControl.postNewMessage({\"attachment\":{\"href\":\"" + href + "\"}})", js);
        assertArrayEquals(picture, server.getFile(href));
        // Once the upload has finished, no upload progress dialog remains.
        assertNull(dialog(fragment, "com.fenvenex.sdk.progress_upload"));
    }

    @Test
    public void uploadProgressReachesTheTasksListeners() throws Exception {
        String token = authenticate(SECRET).token;
        List<Double> progress = new ArrayList<>();
        // Calls RequestHelper directly, with no UI, to upload 10000 zero bytes to the server's
        // /files endpoint.
        RequestHelper.getFileUploadTask(token, FenvenexSharedAPI.serverUrl + "/files", "notes.txt",
                new ByteArrayInputStream(new byte[10000]), "text/plain", null, new FenvenexSDKRequestListener(api, api) {
                    @Override
                    public void onRequestProgress(BaseRequest request, double percentage) {
                        progress.add(percentage);
                    }
                }).executeParallel();
        // Expects exactly three progress reports with the third at 1.0; an upload reporting more
        // or fewer steps would time out.
        await(() -> progress.size() == 3 && progress.get(2) == 1.0);
    }

    @Test
    public void anImageThePageLinksToIsDownloadedAndOpened() throws Exception {
        FenvenexConversationActivity activity = openConversation();
        FenvenexConversationFragment fragment = conversation(activity);
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 7, 8, 9};
        // addFile returns the href under which the server serves these bytes with the given MIME
        // type.
        String href = server.addFile("plan.png", "image/png", image);

        web(fragment).getWebViewClient().shouldOverrideUrlLoading((WebView) fragment.getView().findViewById(R.id.webview), "fenvenex://image:" + href);
        // The download ends by starting a viewer activity, so waiting for a started activity waits
        // for the whole download.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        // The file is saved under external storage with its server-side name, and the ACTION_VIEW
        // intent points at that file with the server's MIME type.
        File saved = new File(Environment.getExternalStorageDirectory(), "plan.png");
        assertEquals(Uri.fromFile(saved), view.getData());
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void uploadAndDownloadAreCancelledFromTheirDialogs() throws Exception {
        FenvenexConversationActivity activity = openConversation();
        FenvenexConversationFragment fragment = conversation(activity);
        // The page URL before any action; after both cancellations, no javascript: call may have
        // replaced it.
        String pageUrl = web(fragment).getLastLoadedUrl();

        // With the executor paused, the upload task is queued but not run, so its progress dialog
        // can be cancelled before anything reaches the server.
        attachFromGallery(activity, new byte[] {1, 2, 3});
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog(fragment, "com.fenvenex.sdk.progress_upload").getDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        String href = server.addFile("plan.png", "image/png", new byte[] {4, 5});
        web(fragment).getWebViewClient().shouldOverrideUrlLoading((WebView) fragment.getView().findViewById(R.id.webview), "fenvenex://image:" + href);
        // The download is likewise queued, and idling shows its progress dialog so its negative
        // button can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog(fragment, "com.fenvenex.sdk.progress_download").getDialog())
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Only now do the queued tasks run; cancelled tasks must finish without posting a message
        // or opening a viewer.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageUrl, web(fragment).getLastLoadedUrl());
        // The server must hold no file at href's parent path plus /2, which the assertion takes as
        // the slot the cancelled upload would have used.
        assertNull(server.getFile(href.substring(0, href.lastIndexOf('/')) + "/2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(dialog(fragment, "com.fenvenex.sdk.progress_upload"));
        assertNull(dialog(fragment, "com.fenvenex.sdk.progress_download"));
    }

    @Test
    public void offlineShowsWhenTheServerCannotBeReached() throws Exception {
        assertNotNull(authenticate(SECRET).token);
        // The server is stopped after sign-in, so a token exists but every connection attempt
        // fails.
        server.stop();
        // An app whose manifest lacks ACCESS_NETWORK_STATE: the fragment probes the server.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = Arrays.stream(info.requestedPermissions)
                .filter(p -> !Manifest.permission.ACCESS_NETWORK_STATE.equals(p)).toArray(String[]::new);
        // The flags array runs in parallel with requestedPermissions, so it is cleared because it
        // would no longer line up after filtering.
        info.requestedPermissionsFlags = null;
        FenvenexConversationFragment fragment = conversation(Robolectric.setupActivity(FenvenexConversationActivity.class));
        View offline = fragment.getView().findViewById(R.id.tvOffline);
        // The probe fails asynchronously, so await waits until the offline label becomes visible.
        await(() -> offline.getVisibility() == View.VISIBLE);
        // Once the probe's result is known, the checking-connection indicator is hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.vCheckingConnection).getVisibility());
        // Restarts the server on the same port, leaving it running for tearDown to stop.
        server.start(8092);
    }

    @Test
    public void unreadCountComesFromTheServer() throws Exception {
        assertNotNull(authenticate(SECRET).token);
        // Two replies addressed to the customer become the unread messages counted below.
        server.reply(CUSTOMER, "Hello");
        server.reply(CUSTOMER, "The lift is by gate B");
        // Array used as a mutable holder for the anonymous handler: -1 means no answer yet, and -2
        // marks the error callback.
        int[] unread = {-1};
        api.getUnreadCount(new FenvenexSharedAPI.FenvenexAPIUnreadCountResponseHandler() {
            @Override
            public void onUnreadCountResponseReceived(FenvenexSharedAPI a, int count) {
                unread[0] = count;
            }

            @Override
            public void onUnreadCountResponseError(FenvenexSharedAPI a) {
                unread[0] = -2;
            }
        });
        await(() -> unread[0] != -1);
        assertEquals(2, unread[0]);
    }

    @Test
    public void signingOutDeletesTheAuthenticationOnTheServer() throws Exception {
        String token = authenticate(SECRET).token;
        // clearIdentity drops the session locally at once, while deletion on the server happens
        // asynchronously, hence the await.
        api.getAccountManager().clearIdentity();
        assertFalse(api.isAuthenticated());
        await(() -> !server.isSignedIn(token));
    }

    @Test
    public void userMetadataAndProfilePictureSync() throws Exception {
        assertNotNull(authenticate(SECRET).token);
        User user = new User();
        user.setFirstName("Ada");
        user.setEmail("ada@example.org");
        // Additional fields show up on the server under customerData.
        user.getAdditionalFields().put("loyalty", "gold");
        // A 20 by 20 red bitmap as the profile picture; it is uploaded as a file and referenced by
        // href from the user record.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        user.setProfilePicture(picture);
        api.getAccountManager().setUser(user);

        // Waits for the picture key and for the SYNCED status as well as the user record, since
        // the record alone does not show the picture upload finished.
        await(() -> server.getUser(CUSTOMER) != null && server.getUser(CUSTOMER).has("picture")
                && api.getAccountManager().getUserSyncStatus() == User.SyncStatus.SYNCED);
        JsonObject synced = server.getUser(CUSTOMER);
        assertEquals("Ada", synced.get("firstName").getAsString());
        assertEquals("gold", synced.getAsJsonObject("customerData").get("loyalty").getAsString());
        assertNotNull(server.getFile(synced.getAsJsonObject("picture").get("href").getAsString()));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsDropped() throws Exception {
        assertNotNull(authenticate(SECRET).token);
        // A new server instance on the same port has never seen the token, so the stored session
        // is now unknown.
        server.stop();
        server = new ChatServer(KEY, SECRET);
        server.start(8092);
        User user = new User();
        user.setFirstName("Ada");
        // setUser makes an authenticated request, which the new server refuses.
        api.getAccountManager().setUser(user);
        // On that refusal the SDK drops its authentication, which await waits for.
        await(() -> !api.isAuthenticated());
    }

    @Test
    public void standAloneActivityShowsTheConversation() throws Exception {
        String token = authenticate(SECRET).token;
        Activity host = Robolectric.setupActivity(Activity.class);
        // activityTitle is chained before startConversationActivity, which starts the conversation
        // as its own activity from the host.
        api.getUIManager().activityTitle("Help desk").startConversationActivity(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Builds the activity from the exact intent the host started, so the title carried in it
        // reaches the activity.
        Activity activity = Robolectric.buildActivity(FenvenexConversationActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Help desk", activity.getTitle());
        assertTrue(web(conversation(activity)).getLastLoadedUrl().contains("/android/" + token + "/"));
    }
}
