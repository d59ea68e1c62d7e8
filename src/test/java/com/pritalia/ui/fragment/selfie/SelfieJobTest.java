/*
 * Drives the selfie flow end to end under Robolectric against the test backend. A 400 by 300
 * magenta bitmap is returned as the gallery's pick, it goes through CropActivity, and the share
 * screen must then offer a non-empty text to send. Each step's intent is read from the shadow of
 * ContainerActivity and its result is fed back by hand. Order therefore matters: each
 * getNextStartedActivityForResult call takes the intent that the previous click started. The
 * FileImageDecoder shadow is installed for the whole class so that the picked file can be decoded.
 */
package com.pritalia.ui.fragment.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.CropActivity;
import com.pritalia.ui.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfieJobTest.FileImageDecoder.class)
public class SelfieJobTest {

    /** The host decodes a picture file shown by Uri (Robolectric's own decoder lacks this form on SDK 35). */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Applies only from SDK 31 up. It replaces native decoder creation for a file descriptor,
         * ignores length and preferAnimation, and reads the whole descriptor as a stream instead.
         */
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // The 4096-byte array is the buffer that the stream path reads through. The
            // FileInputStream wraps the same descriptor, not a newly opened file.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the backend that the app's requests reach; the stopBackend call in tearDown pairs
        // with it after every test.
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void choosePictureCropUploadAndShare() {
        ContainerActivity main = AppTestSupport.openMain().get();
        Environment.getExternalStorageDirectory().mkdirs();   // the device's shared storage
        // The host's gallery app.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Pick";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), gallery);

        SelfieIntroFragment intro = (SelfieIntroFragment) AppTestSupport.openMenu(main, "selfie");
        assertFalse(main.getToolbar().getMenu().findItem(R.id.actionbar_search).isVisible());   // the intro hides it
        AppTestSupport.shown(intro.getView().findViewById(R.id.fragment_selfie_intro_start_btn)).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Index 1 among the dialog's items is the picture choice, and the pick intent it starts is
        // read next.
        shadowOf(choice).clickOnItem(1);   // choose a picture

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        // Answers the pick with RESULT_OK and the Uri of the bitmap cached under the name picked,
        // the way a gallery returns its selection.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ImageUtils.getUriFromCachedBitmap(main, "picked", photo)));

        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Runs CropActivity with the very intent the app started, so it gets the same extras. Its
        // result intent is then delivered back to main as the crop answer.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.cropButton).performClick();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Lets queued main-looper work run so that the share fragment is current before it is
        // cast.
        AppTestSupport.idle(300);

        ShareSelfieFragment share = (ShareSelfieFragment) main.getCurrentFragment();
        View options = share.getView().findViewById(R.id.fragment_selfie_share_share_layout);
        // Waits up to 10 seconds for the share options to become visible before any of them is
        // used.
        assertTrue(AppTestSupport.waitFor(() -> options.getVisibility() == View.VISIBLE, 10000));
        AppTestSupport.shown(share.getView().findViewById(R.id.fragment_selfie_share_message)).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started activity is a chooser, and the real send intent is its EXTRA_INTENT. The
        // assertion message is the text itself, so a failure shows what was sent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
    }
}
