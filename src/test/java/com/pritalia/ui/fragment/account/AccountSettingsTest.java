/*
 * Signs a customer in through the pre-home login, then opens their account and its settings screen
 * before each test, and walks the settings rows against the local backend. The open helper clicks
 * a row by matching its bean name against a string resource and returns whatever fragment is
 * current after the idle, so each step reads main.getCurrentFragment() instead of keeping old
 * references. Server-side effects are checked both through ContainerActivity's current user and by
 * querying the backend's customer endpoint directly with the customer's token.
 */
package com.pritalia.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.CropActivity;
import com.pritalia.ui.fragment.actus.NewsFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.prehome.PreHomeTest;
import com.pritalia.ui.fragment.selfie.SelfieJobTest;
import com.pritalia.ui.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The account settings of a customer signed in from the start. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Set in setUp and used by the helpers; every test starts on the account settings screen.
     */
    private ContainerActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        // Sign-in goes through the login screen, so the user becomes ContainerActivity's current
        // user as in real use.
        main = PreHomeTest.login("alice@pritalia.example", "secret1001");
        AccountFragment account = AccountTest.openOwnAccount(main);
        AppTestSupport.shown(account.getView().findViewById(R.id.header_edit_account)).performClick();
        AppTestSupport.idle(300);
        // Every test relies on starting from the settings screen, so this is checked once here.
        assertTrue(main.getCurrentFragment() instanceof AccountSettingsFragment);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    /** Clicks the settings row with that text: the screen it opens. */
    private URFragment open(int text) {
        // The match is on adapter items, not views, so rows that are not displayed can still be
        // found.
        ListView rows = AppTestSupport.shown((ListView) main.getCurrentFragment().getView().findViewById(R.id.settingsList));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (main.getString(text).equals(((com.pritalia.ui.bean.AccountSettingsRowBean) rows.getAdapter().getItem(i)).getName())) {
                // With a null view, performItemClick calls the item-click listener with position
                // and id both set to i.
                rows.performItemClick(null, i, i);
                AppTestSupport.idle(500);
                return main.getCurrentFragment();
            }
        }
        // No row had the name, so the test fails here instead of clicking the wrong screen.
        throw new AssertionError("no row " + main.getString(text));
    }

    private static EditText field(URFragment screen, int id) {
        // The field is asserted to be on screen before it is returned.
        return AppTestSupport.shown((EditText) screen.getView().findViewById(id));
    }

    private void back() {
        main.onBackPressed();
        // The idle lets the popped screen become current before the next lookup.
        AppTestSupport.idle(300);
    }

    @Test
    public void settingsEditTheProfileAndOptInsAndShowLocalisationAndAboutThenLogOut() {
        URFragment profile = open(R.string.settings_edit_profile);
        // the birth date as a person reads it, kept as the app writes it
        assertEquals("12/03/1985", field(profile, R.id.form_birthday).getText().toString());
        field(profile, R.id.form_firstname).setText("Alicia");
        // a VIP names her company, and the birth date is required
        field(profile, R.id.form_birthday).setText("");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.edit_profile_save));
        AppTestSupport.idle(100);
        assertEquals(main.getString(R.string.prehome_form_account_company_empty),
                AppTestSupport.shown((TextView) profile.getView().findViewById(R.id.form_company_error)).getText().toString());
        assertEquals(main.getString(R.string.prehome_form_account_birthdate_empty),
                AppTestSupport.shown((TextView) profile.getView().findViewById(R.id.form_birthday_error)).getText().toString());
        field(profile, R.id.form_company).setText("Pritalia Retail");
        // pickDate takes a zero-based month as Calendar does: 2 is March, giving 12/03/1985 on
        // screen and 1985-03-12 once saved.
        AppTestSupport.pickDate(field(profile, R.id.form_birthday), 1985, 2, 12);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.edit_profile_save));
        // The save goes to the backend and returns to the settings list on success; waitFor polls
        // for up to five seconds.
        assertTrue(AppTestSupport.waitFor(() -> main.getCurrentFragment() instanceof AccountSettingsFragment, 5000));
        assertEquals("Alicia", ContainerActivity.getCurrentUser().getFirstName());
        // The saved birth date is ISO 8601 at midnight UTC, as the app writes it.
        assertEquals("1985-03-12T00:00:00.000Z", ContainerActivity.getCurrentUser().getBirthDate());

        URFragment options = open(R.string.settings_contact_options);
        CompoundButton sms = AppTestSupport.shown((CompoundButton) options.getView().findViewById(R.id.toggle_sms));
        assertFalse(sms.isChecked());
        // The switch saves by itself with no save button, so the change is awaited on the current
        // user.
        sms.setChecked(true);
        assertTrue(AppTestSupport.waitFor(() -> ContainerActivity.getCurrentUser().isOptinSMS(), 5000));
        back();

        assertTrue(open(R.string.settings_localisation) instanceof LocalisationSettingsFragment);
        back();
        ListView about = open(R.string.about).getView().findViewById(R.id.settingsList);
        // The about screen reuses the settings list id and has more than three rows.
        assertTrue(about.getAdapter().getCount() > 3);
        back();

        // Logout takes no confirmation: the user is cleared and the news screen is shown once the
        // idle ends.
        open(R.string.settings_logout);
        assertNull(ContainerActivity.getCurrentUser());
        assertTrue(main.getCurrentFragment() instanceof NewsFragment);
    }

    @Test
    @Config(shadows = SelfieJobTest.FileImageDecoder.class)
    public void editProfileUploadsTheCroppedPictureAndSavesItsUrl() throws Exception {
        ResolveInfo gallery = new ResolveInfo();   // the host's gallery app
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Pick";
        // Registers an activity for the pick intent so the picture option has something to start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), gallery);
        URFragment profile = open(R.string.settings_edit_profile);
        AppTestSupport.shown(profile.getView().findViewById(R.id.header_image)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // pick a picture

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A 400x300 blue bitmap is cached and its URI given as the pick result, after which the
        // app starts the crop activity.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ImageUtils.getUriFromCachedBitmap(main, "picked", photo)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric does not run started activities, so the crop activity is built from the
        // app's own intent and its result is fed back to main.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.cropButton).performClick();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        AppTestSupport.idle(300);

        field(profile, R.id.form_company).setText("Pritalia Retail");
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.edit_profile_save));
        assertTrue(AppTestSupport.waitFor(() -> main.getCurrentFragment() instanceof AccountSettingsFragment, 10000));
        String url = ContainerActivity.getCurrentUser().getProfilePicture().getUrl();
        // The uploaded picture's public id ends with _little; the url is used as the failure
        // message.
        assertTrue(url, ContainerActivity.getCurrentUser().getProfilePicture().getPublic_id().endsWith("_little"));
        // The customer is read back from the backend with their basic token, so the stored record
        // is checked and not only the client's copy.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/ws/customer/1001").openConnection();
        c.setRequestProperty("Authorization", "Basic token-1001");
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains(url));
        }
    }

    @Test
    public void deleteAccountRemovesTheCustomerAndSignsOut() throws Exception {
        open(R.string.settings_delete_account);
        // Confirms the delete dialog with its positive button.
        AppTestSupport.shown(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ContainerActivity.getCurrentUser() == null, 5000));

        // Another customer is still readable with their own token, which shows that only 1001 was
        // removed.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/ws/customer/1002").openConnection();
        c.setRequestProperty("Authorization", "Basic token-1002");
        assertEquals(200, c.getResponseCode());
        // Customer 1001 now answers 404.
        c = (HttpURLConnection) new URL("http://127.0.0.1:8090/ws/customer/1001").openConnection();
        c.setRequestProperty("Authorization", "Basic token-1002");
        assertEquals(404, c.getResponseCode());
    }
}
