/*
 * Checks the flow from launch to the main screen under Robolectric: the tutorial pager, e-mail
 * login, and the forgotten-password form. Every test runs against a local back-end that setUp
 * starts and tearDown stops. start() launches the splash screen and polls for the activity it
 * opens; login() calls start() and then fills the login form. type, tap and read look up views in
 * the current fragment or in a given view, and pass each view through AppTestSupport.shown before
 * using it. SignUpTest imports these static helpers, so changing them affects those tests too.
 */
package com.pritalia.ui.fragment.prehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.activity.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the start to the main screen: tutorial, login, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class PreHomeTest {

    /**
     * Runs before every test and pairs with tearDown, so each test has a running server for the
     * app's network calls.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Launches the app as its launcher does; with no session it ends on the pre-home screen. */
    public static PreHomeActivity start() {
        // getLaunchIntentForPackage returns the package's launcher intent, so the splash screen
        // starts with the same action and category as a launch from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() moves the activity through create, start and resume, so the splash screen's
        // start-up logic runs before the polling below.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // A lambda can only capture effectively final locals, so this one-element array lets the
        // polling lambda hand back the activity it found.
        Activity[] next = new Activity[1];
        // Polls for up to 5000 ms until AppTestSupport.openStartedActivity returns an activity;
        // the assert fails the test if none appears in time.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.openStartedActivity()) != null, 5000));
        // If the splash screen opened some other activity, this cast throws ClassCastException.
        return (PreHomeActivity) next[0];
    }

    /** Launches the app and logs in with e-mail and password: the main screen. */
    public static ContainerActivity login(String email, String password) {
        PreHomeActivity preHome = start();
        // The login form must be the current fragment before typing, because type and tap only
        // search the current fragment's view.
        tap(preHome, R.id.tuto_btn_login);
        type(preHome, R.id.form_email_login_input, email);
        type(preHome, R.id.form_password_login_input, password);
        tap(preHome, R.id.form_login_button);
        // Login finishes asynchronously, and the pre-home screen finishing is the only success
        // signal polled for. The started activity is read only after that.
        assertTrue(AppTestSupport.waitFor(preHome::isFinishing, 5000));
        return (ContainerActivity) AppTestSupport.openStartedActivity();
    }

    /** Types into a field of the screen, which must be on it. */
    public static void type(URActivity activity, int id, String text) {
        // Only the current fragment's view is searched, so this cannot reach a field of a fragment
        // that is not showing yet.
        AppTestSupport.shown((EditText) activity.getCurrentFragment().getView().findViewById(id)).setText(text);
    }

    /** Taps a view of the screen, which must be on it. */
    public static void tap(URActivity activity, int id) {
        // performClick runs the listener at once. The 300 ms idle then lets posted work, such as a
        // fragment change, finish before the caller's next lookup.
        AppTestSupport.shown(activity.getCurrentFragment().getView().findViewById(id)).performClick();
        AppTestSupport.idle(300);
    }

    /** The text view's text, once checked to be on screen and not transparent. */
    public static String read(View screen, int id) {
        TextView text = AppTestSupport.shown((TextView) screen.findViewById(id));
        // Rejects text whose colour has alpha 0. Such text is laid out but not seen, as happens
        // with the tutorial titles while they cross-fade.
        assertTrue(Color.alpha(text.getCurrentTextColor()) > 0);
        return text.getText().toString();
    }

    @Test
    public void tutorialPagesThenSkipOpensTheMainScreenAnonymously() {
        PreHomeActivity preHome = start();
        TutoFragment tuto = (TutoFragment) preHome.getCurrentFragment();
        ViewPager pager = tuto.getPager();
        // The tutorial must have exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(preHome.getString(R.string.prehome_tuto_title_page1), read(tuto.getView(), R.id.tuto_title1));
        pager.beginFakeDrag();   // a finger moves the next page in: the titles cross-fade
        // A negative offset moves the content left, toward page 2. On a 1080 px pager this is −648
        // px, past the halfway point, so the second title should already be more opaque than the
        // first.
        pager.fakeDragBy(-0.6f * pager.getWidth());
        assertEquals(preHome.getString(R.string.prehome_tuto_title_page2), read(tuto.getView(), R.id.tuto_title2));
        assertTrue(Color.alpha(((TextView) tuto.getView().findViewById(R.id.tuto_title2)).getCurrentTextColor())
                > Color.alpha(((TextView) tuto.getView().findViewById(R.id.tuto_title1)).getCurrentTextColor()));
        // Releases the fake drag so the pager can settle before the skip button is tapped.
        pager.endFakeDrag();
        tap(preHome, R.id.tuto_btn_later);

        // Checked right after tap's idle, with no polling: skipping finishes the pre-home screen
        // without any login.
        assertTrue(preHome.isFinishing());
        ContainerActivity main = (ContainerActivity) AppTestSupport.openStartedActivity();
        assertNotNull(main);
        // Skipping leaves no connected user, so the main screen opens anonymously.
        assertFalse(ContainerActivity.isUserConnected());
    }

    @Test
    public void emailLoginChecksThePasswordThenOpensTheMainScreen() {
        PreHomeActivity preHome = start();
        tap(preHome, R.id.tuto_btn_login);
        assertTrue(preHome.getCurrentFragment() instanceof LoginFragment);

        type(preHome, R.id.form_email_login_input, "alice@pritalia.example");
        type(preHome, R.id.form_password_login_input, "wrong");
        tap(preHome, R.id.form_login_button);
        // A failed login leaves the screen in place, so there is nothing to poll for and a fixed
        // wait is used instead.
        AppTestSupport.idle(500);
        TextInputLayout emailLayout = preHome.getCurrentFragment().getView().findViewById(R.id.form_email_login_text_input_layout);
        // A wrong password puts the error on the e-mail field's layout. getError returns a
        // CharSequence, so String.valueOf turns it into a comparable string, and a null error
        // would read "null".
        assertEquals(preHome.getString(R.string.prehome_form_login_error), String.valueOf(AppTestSupport.shown(emailLayout).getError()));
        // The failed attempt must not set a current user.
        assertNull(ContainerActivity.getCurrentUser());

        type(preHome, R.id.form_password_login_input, "secret1001");
        tap(preHome, R.id.form_login_button);
        // The same fields are reused: only the password is retyped, and the e-mail typed earlier
        // is still in place.
        assertTrue(AppTestSupport.waitFor(preHome::isFinishing, 5000));
        assertEquals("1001", ContainerActivity.getCurrentUser().getCustomerId());
        assertTrue(AppTestSupport.openStartedActivity() instanceof ContainerActivity);
    }

    @Test
    public void forgottenPasswordAcceptsAKnownAddressOnly() {
        PreHomeActivity preHome = start();
        tap(preHome, R.id.tuto_btn_login);
        tap(preHome, R.id.form_password_forgotten);
        assertTrue(preHome.getCurrentFragment() instanceof ForgottenPasswordFragment);

        type(preHome, R.id.form_email_forgotten, "nobody@pritalia.example");
        tap(preHome, R.id.form_password_forgotten);
        AppTestSupport.idle(300);
        // An unknown address shows the error text on the same screen, and no dialog opens.
        assertEquals(preHome.getString(R.string.prehome_forgotten_password_error),
                read(preHome.getCurrentFragment().getView(), R.id.form_error_forgotten));

        type(preHome, R.id.form_email_forgotten, "bruno@pritalia.example");
        tap(preHome, R.id.form_password_forgotten);
        AppTestSupport.idle(300);
        // getLatestDialog returns the most recently shown dialog, which is the confirmation for
        // the known address.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral button is the dialog's only action checked here. Pressing it must bring back
        // the login form.
        AppTestSupport.shown(dialog.getButton(AlertDialog.BUTTON_NEUTRAL)).performClick();
        AppTestSupport.idle(300);
        assertTrue(preHome.getCurrentFragment() instanceof LoginFragment);
    }
}
