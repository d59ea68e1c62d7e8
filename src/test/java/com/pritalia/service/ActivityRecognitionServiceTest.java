/*
 * Starts ActivityRecognitionService with a Play Services result built from the given activities,
 * waits for the broadcast the service sends, and reads which activity it picked. The test checks
 * three cases: IN_VEHICLE at 25 beats STILL at 70, ON_FOOT at 19 loses to STILL at 70, and a lone
 * TILTING at 0 gives -1.
 */
package com.pritalia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.AppTestSupport;
import com.pritalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Play Services' activity results, as it hands them to the app's service, become the most useful activity for smart park. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionServiceTest {

    private int mostUseful(DetectedActivity... activities) {
        Application app = RuntimeEnvironment.getApplication();
        // The result goes under the extra name that ActivityRecognitionResult is read from, so the
        // service receives it as a real recognition delivery.
        Intent result = new Intent(app, ActivityRecognitionService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Arrays.asList(activities), System.currentTimeMillis(), SystemClock.elapsedRealtime() + 1));
        app.startService(result);
        // The action ends in the app's scheme, so only this app's broadcast is matched.
        String action = ActivityRecognitionService.BROADCAST + "." + app.getString(R.string.app_scheme);
        AppTestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())), 5000);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the newest one. -2 marks a missing extra and stays distinct from
        // the -1 the service sends when no activity is chosen.
        int activity = sent.get(sent.size() - 1).getIntExtra(ActivityRecognitionService.MOST_PROBABLE_ACTIVITY, -2);
        // Clearing the broadcasts means the next call reads only its own result.
        shadowOf(app).clearBroadcastIntents();
        return activity;
    }

    @Test
    public void drivingOrWalkingFromTwentyPercentOutweighsTheOthers() {
        assertEquals(DetectedActivity.IN_VEHICLE, mostUseful(new DetectedActivity(DetectedActivity.STILL, 70), new DetectedActivity(DetectedActivity.IN_VEHICLE, 25)));
        assertEquals(DetectedActivity.STILL, mostUseful(new DetectedActivity(DetectedActivity.ON_FOOT, 19), new DetectedActivity(DetectedActivity.STILL, 70)));
        // Zero confidence in TILTING yields -1 rather than TILTING itself.
        assertEquals(-1, mostUseful(new DetectedActivity(DetectedActivity.TILTING, 0)));
    }
}
