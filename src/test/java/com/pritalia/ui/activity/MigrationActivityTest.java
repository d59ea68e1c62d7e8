/*
 * Follows a migrated centre from launch: SplashActivity, started with the launcher intent, starts
 * MigrationActivity, whose dialog opens centre_migre_url on its positive button and finishes the
 * activity on its negative one. The migrated state comes from the MigratedCentre shadow, installed
 * for the class through @Config, which answers true for R.bool.centre_migre and passes every other
 * boolean id to the real Resources. The backend is started before and stopped after each test.
 */
package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A migrated centre: the splash opens the new-app dialog, whose download opens the new app, comes
 * back after it, and whose quit leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MigrationActivityTest.MigratedCentre.class)
public class MigrationActivityTest {

    /**
     * A centre is migrated by building the app with its resource {@code centre_migre} set true (this
     * build sets it false): the resources of such a build.
     */
    @Implements(Resources.class)
    public static class MigratedCentre extends ShadowResources {
        /**
         * The Resources instance this shadow belongs to, needed to reach its real getBoolean.
         */
        @RealObject
        private Resources real;

        /**
         * For centre_migre it returns true without reading the resource; every other id goes
         * through the reflector to the unshadowed method, so other boolean resources keep their
         * built values.
         */
        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.centre_migre || reflector(Build.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Build {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    @Test
    public void theSplashOpensTheNewAppDialogWhoseDownloadOpensTheNewAppAndQuitLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent[] next = new Intent[1];
        // The splash starts its next screen later, so the test polls the application's started
        // activities; the one-element array carries the intent out of the lambda, which cannot
        // assign a local variable.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(MigrationActivity.class.getName(), next[0].getComponent().getClassName());
        // The migration activity is built from the exact intent the splash sent, so any extras it
        // carries reach it.
        ActivityController<MigrationActivity> controller = Robolectric.buildActivity(MigrationActivity.class, next[0]).setup();
        MigrationActivity activity = controller.get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.android_new_center_application_title), shadowOf(dialog).getTitle());
        AppTestSupport.shown(dialog.getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // The click's effect is posted, so the main looper is run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.centre_migre_url), browser.getDataString());

        // Pausing and resuming, as when the person comes back from the opened page, must show a
        // new dialog: assertNotSame proves it was built again rather than kept.
        controller.pause().resume();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
