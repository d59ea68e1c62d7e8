/*
 * Registers a new customer through FormActivity with a profile picture and checks the result end
 * to end. Registration must reach the confirmation screen, and the current user's picture record
 * must have a public id ending in _little. The image at its URL must also decode with the source's
 * 80-pixel height. Polling with waitFor covers the asynchronous upload and profile update.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pritalia.AppTestSupport;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.fragment.prehome.ConfirmationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

/** Registering with a profile picture: the picture goes up to Cloudinary, the profile is updated, then the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class PictureUploadTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void registrationWithOnlyAProfilePictureUploadsItAndConfirms() throws Exception {
        User form = new User();
        form.setEmail("new.customer@example.com");
        form.setPassword("secret-1");
        form.setFirstName("Ada");
        form.setLastName("Lovelace");
        form.setGender("F");
        form.setBirthDate("1990-12-10T00:00:00.000Z");
        form.setCityCode("75001");
        // The form travels as the TEMPORARY_CUSTOMER extra with the EMAIL origin, set before setup
        // runs the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormActivity.class)
                .putExtra(FormActivity.ORIGIN, FormActivity.Origin.EMAIL.getName())
                .putExtra(FormActivity.TEMPORARY_CUSTOMER, form);
        final FormActivity activity = Robolectric.buildActivity(FormActivity.class, intent).setup().get();

        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The 120 by 80 red bitmap is cached, and its Uri is set as the picture before register is
        // called.
        activity.setPictureUri(ImageUtils.getUriFromCachedBitmap(activity, "profile_picture", picture));
        activity.register();

        assertTrue(AppTestSupport.waitFor(() -> activity.getCurrentFragment() instanceof ConfirmationFragment, 10000));
        User user = ContainerActivity.getCurrentUser();
        assertTrue(user.getProfilePicture().getPublic_id().endsWith("_little"));
        // Downloads the uploaded image from its URL and decodes it; only the height is compared,
        // 80 as in the source.
        try (InputStream in = new URL(user.getProfilePicture().getUrl()).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertNotNull(uploaded);
            assertEquals(80, uploaded.getHeight());
        }
    }
}
