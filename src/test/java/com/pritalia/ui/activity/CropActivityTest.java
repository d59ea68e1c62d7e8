/*
 * Runs CropActivity under Robolectric with a plain Application, handing it a 300 by 200 blue
 * bitmap cached through ImageUtils as its data URI. The test checks the result each button returns
 * and that the watermark view shows only when ARG_HAS_WATERMARK is true.
 */
package com.pritalia.ui.activity;

import static com.pritalia.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.pritalia.R;
import com.pritalia.ui.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;

/** Cropping a profile picture: validate gives the cropped picture back, retake asks for another; a selfie shows the watermark. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropActivityTest {

    /**
     * Each call caches a fresh picture and builds a new intent, so the two activities in the test
     * never share one.
     */
    private static Intent cropIntent() {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Uri source = ImageUtils.getUriFromCachedBitmap(RuntimeEnvironment.getApplication(), "camera", picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        intent.putExtra(CropActivity.ARG_OVERLAY_SHAPE, 0);
        intent.setData(source);
        return intent;
    }

    @Test
    public void validateReturnsTheCroppedPictureAndRetakeAsksAgain() throws Exception {
        // setup takes the activity through create, start and resume, so its views exist before any
        // click.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, cropIntent()).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.crop_watermark).getVisibility());
        shown(activity.findViewById(R.id.cropButton)).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result's data is a URI the content resolver can open; decodeStream returning
        // non-null proves it holds a decodable image.
        Uri cropped = shadow.getResultIntent().getData();
        try (InputStream in = activity.getContentResolver().openInputStream(cropped)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }

        Intent selfie = cropIntent().putExtra(CropActivity.ARG_HAS_WATERMARK, true);
        CropActivity again = Robolectric.buildActivity(CropActivity.class, selfie).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.crop_watermark).getVisibility());
        // Retake answers with RESULT_FIRST_USER instead of RESULT_OK, letting the caller tell a
        // retake from a validated crop.
        again.findViewById(R.id.retake_button).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(again).getResultCode());
    }
}
