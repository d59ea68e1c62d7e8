/*
 * Covers three sign-up routes: the e-mail form, a loyalty card number, and a social login. Each
 * goes from the pre-home screen into a form activity and ends on a confirmation fragment. The
 * tests reuse PreHomeTest's start, type, tap and read helpers and have the same per-test back-end
 * lifecycle. The form route also checks hints, the date display, field errors and that the submit
 * button is enabled only when both consent boxes are checked. It then logs out and back in to
 * prove the account was stored. The local helpers check and pickBirthDate also act only on the
 * current fragment.
 */
package com.pritalia.ui.fragment.prehome;

import static com.pritalia.ui.fragment.prehome.PreHomeTest.read;
import static com.pritalia.ui.fragment.prehome.PreHomeTest.tap;
import static com.pritalia.ui.fragment.prehome.PreHomeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.utils.GigyaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing up from the start: with the form, with a loyalty card's number, and through a social network. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /**
     * Sets the state directly instead of clicking. setChecked fires the box's change listener,
     * which is what updates the submit button, but setting true on a box that is already checked
     * fires nothing.
     */
    private static void check(FormActivity form, int id) {
        AppTestSupport.shown((CompoundButton) form.getCurrentFragment().getView().findViewById(id)).setChecked(true);
    }

    /**
     * The month is zero-based, like Calendar's: pickBirthDate(…, 1991, 1, 14) is read back as
     * "14/02/1991".
     */
    private static void pickBirthDate(FormActivity form, int year, int month, int day) {
        AppTestSupport.pickDate(form.getCurrentFragment().getView().findViewById(R.id.prehome_form_birthday), year, month, day);
    }

    @Test
    public void formChecksItsFieldsThenRegistersAndOpensTheMainScreen() {
        PreHomeActivity preHome = PreHomeTest.start();
        tap(preHome, R.id.tuto_btn_register);
        type(preHome, R.id.form_email_register_input, "alice@pritalia.example");
        tap(preHome, R.id.form_email_button);
        // An e-mail that is already registered keeps the user on the pre-home screen and shows the
        // message in form_error.
        assertEquals(preHome.getString(R.string.prehome_form_account_email_already_used), read(preHome.getCurrentFragment().getView(), R.id.form_error));

        type(preHome, R.id.form_email_register_input, "emma@pritalia.example");
        tap(preHome, R.id.form_email_button);
        // Accepting a new e-mail finishes the pre-home screen within tap's idle, so this step
        // needs no polling, unlike login.
        assertTrue(preHome.isFinishing());
        FormActivity form = (FormActivity) AppTestSupport.openStartedActivity();
        // Lets the form fragment finish loading before its company suggestions and hints are read.
        AppTestSupport.idle(500);
        FormFragment fragment = (FormFragment) form.getCurrentFragment();
        AutoCompleteTextView company = fragment.getView().findViewById(R.id.prehome_form_company);
        // The company field's suggestion list must be filled, and its first entry is checked by
        // value.
        assertEquals("Pritalia Retail", company.getAdapter().getItem(0));
        // each field shows what it asks for
        assertEquals(form.getString(R.string.prehome_form_hint_lastname) + " *",
                AppTestSupport.shown((TextView) fragment.getView().findViewById(R.id.prehome_form_lastname)).getHint().toString());

        type(form, R.id.prehome_form_lastname, "Leroy");
        type(form, R.id.prehome_form_firstname, "Emma");
        pickBirthDate(form, 1991, 1, 14);
        // The picked date is shown as day/month/year with two-digit day and month.
        assertEquals("14/02/1991", read(fragment.getView(), R.id.prehome_form_birthday));
        type(form, R.id.prehome_form_postcode, "75002");
        type(form, R.id.prehome_form_pseudo, "emmal");
        type(form, R.id.prehome_form_password, "secret77");
        type(form, R.id.prehome_form_password2, "secret77");
        type(form, R.id.prehome_form_email, "emma@");
        // Calls the fragment's error display directly, instead of waiting for a focus change. A
        // value with nothing after "@" gives the format message.
        fragment.displayFieldError(fragment.getView().findViewById(R.id.prehome_form_email));
        TextInputLayout emailLayout = fragment.getView().findViewById(R.id.prehome_form_email_layout);
        assertEquals(form.getString(R.string.prehome_form_account_email_error), String.valueOf(AppTestSupport.shown(emailLayout).getError()));
        type(form, R.id.prehome_form_email, "");
        fragment.displayFieldError(fragment.getView().findViewById(R.id.prehome_form_email));
        // An empty field gets its own message, different from the malformed one above.
        assertEquals(form.getString(R.string.prehome_form_account_email_empty), String.valueOf(emailLayout.getError()));
        type(form, R.id.prehome_form_email, "emma@pritalia.example");
        check(form, R.id.accept_cgu);
        View button = fragment.getView().findViewById(R.id.prehome_form_button);
        // One consent box is not enough: the button stays disabled until both are checked.
        assertFalse(button.isEnabled());
        check(form, R.id.accept_confidentiality);
        assertTrue(button.isEnabled());

        tap(form, R.id.prehome_form_button);
        // Registration is asynchronous; the confirmation fragment replacing the form marks
        // success.
        assertTrue(AppTestSupport.waitFor(() -> form.getCurrentFragment() instanceof ConfirmationFragment, 5000));
        assertEquals("Emma", ContainerActivity.getCurrentUser().getFirstName());
        // The stored birth date is the picked day at midnight UTC in ISO-8601 form: 14/02/1991
        // becomes 1991-02-14T00:00:00.000Z.
        assertEquals("1991-02-14T00:00:00.000Z", ContainerActivity.getCurrentUser().getBirthDate());
        assertEquals("emmal", ContainerActivity.getCurrentUser().getNickname()); // from its own field, not the first name
        assertEquals("F", ContainerActivity.getCurrentUser().getGender()); // as the account's loyalty card reads it (Mrs)
        // The confirmation shows the first name, then the last name.
        assertEquals("Emma Leroy", read(form.getCurrentFragment().getView(), R.id.prehome_confirm_user));
        tap(form, R.id.prehome_confirm_button);
        // Confirming opens the main screen, which is then used to reach the logout call.
        ContainerActivity main = (ContainerActivity) AppTestSupport.openStartedActivity();

        // the new customer logs out, then in again with the e-mail and password of the form
        String customerId = ContainerActivity.getCurrentUser().getCustomerId();
        GigyaManager.getInstance(main).logout();
        // Runs the whole launch again from the splash screen, then logs in with the form's e-mail
        // and password.
        PreHomeTest.login("emma@pritalia.example", "secret77");
        assertEquals(customerId, ContainerActivity.getCurrentUser().getCustomerId());
    }

    @Test
    public void loyaltyCardNumberThenIdentityThenPasswordRegistersTheCard() {
        PreHomeActivity preHome = PreHomeTest.start();
        tap(preHome, R.id.tuto_btn_register);
        tap(preHome, R.id.form_card_button);
        tap(preHome, R.id.prehome_codebar_form_button);
        assertTrue(preHome.getCurrentFragment() instanceof CodeBarFormFragment);
        type(preHome, R.id.prehome_codebar_form_codeBar, "0001000010044");
        tap(preHome, R.id.prehome_codebar_form_button);
        // Checking the card number calls the back-end, so the test polls for the validation
        // fragment.
        assertTrue(AppTestSupport.waitFor(() -> preHome.getCurrentFragment() instanceof CodeBarValidationFragment, 5000));

        type(preHome, R.id.prehome_codebar_validation_email, "david@pritalia.example");
        // The date is typed as free text in d/M/yyyy form, not picked as on the e-mail form.
        type(preHome, R.id.prehome_codebar_validation_date, "30/5/1982");
        tap(preHome, R.id.prehome_codebar_validation_button);
        assertTrue(AppTestSupport.waitFor(preHome::isFinishing, 5000));
        FormActivity form = (FormActivity) AppTestSupport.openStartedActivity();
        // After the identity checks, the form activity opens directly on the card-account
        // fragment, which asks only for a password.
        assertTrue(form.getCurrentFragment() instanceof CodeBarFormAccountFragment);

        type(form, R.id.prehome_form_password, "secret44");
        type(form, R.id.prehome_form_password2, "secret45");
        tap(form, R.id.prehome_form_button);
        // Mismatched passwords put the message in form_password_error. It is read right after
        // tap's 300 ms idle, and the screen stays on this fragment.
        assertEquals(form.getString(R.string.prehome_form_account_password_error), read(form.getCurrentFragment().getView(), R.id.form_password_error));
        type(form, R.id.prehome_form_password2, "secret44");
        tap(form, R.id.prehome_form_button);
        assertTrue(AppTestSupport.waitFor(() -> form.getCurrentFragment() instanceof ConfirmationFragment, 5000));
        // The confirmed account must have the customer id tied to the card's number.
        assertEquals("1004", ContainerActivity.getCurrentUser().getCustomerId());
    }

    /**
     * No password fields are filled on this route: the social login supplies the identity, and the
     * form only collects profile details.
     */
    @Test
    public void aNewSocialAccountSignsUpWithItsProviderPictureToTheConfirmation() {
        PreHomeActivity preHome = PreHomeTest.start();
        tap(preHome, R.id.tuto_btn_login);
        tap(preHome, R.id.form_facebook_button);
        // The social login finishes the pre-home screen asynchronously, so the test polls before
        // reading the started form activity.
        assertTrue(AppTestSupport.waitFor(preHome::isFinishing, 5000));
        FormActivity form = (FormActivity) AppTestSupport.openStartedActivity();
        assertTrue(form.getCurrentUser().getGigyaId().startsWith("uid-facebook-"));
        // The form activity receives the provider's name in its "origin" extra.
        assertEquals("facebook", form.getIntent().getStringExtra("origin"));
        AppTestSupport.idle(500);

        type(form, R.id.prehome_form_pseudo, "fiona");
        type(form, R.id.prehome_form_lastname, "Blanc");
        type(form, R.id.prehome_form_firstname, "Fiona");
        pickBirthDate(form, 1995, 3, 3);
        type(form, R.id.prehome_form_email, "fiona@pritalia.example");
        type(form, R.id.prehome_form_postcode, "75003");
        check(form, R.id.accept_cgu);
        check(form, R.id.accept_confidentiality);
        tap(form, R.id.prehome_form_button);
        // This route is given 10000 ms instead of the usual 5000 ms to reach the confirmation.
        assertTrue(AppTestSupport.waitFor(() -> form.getCurrentFragment() instanceof ConfirmationFragment, 10000));
        assertEquals("Fiona Blanc", read(form.getCurrentFragment().getView(), R.id.prehome_confirm_user));
        // The provider's picture must end up as a URL on the same local host and port that the
        // tests' server runs on.
        assertTrue(ContainerActivity.getCurrentUser().getProfilePicture().getUrl().startsWith("http://127.0.0.1:8090/"));
    }
}
