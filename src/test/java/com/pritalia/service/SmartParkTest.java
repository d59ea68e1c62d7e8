/*
 * Runs smart park end to end under Robolectric. Geofence alerts are fired through the location
 * SDK's geofencing client, recognition results are fed to ActivityRecognitionService, and the test
 * checks the notifications, preferences, receivers and opened screens that follow. setUp starts
 * the back end, grants location, enables Bluetooth and opens the main screen's map before it takes
 * the client. No alert can be fired until that has happened, and tearDown stops the back end after
 * each test.
 */
package com.pritalia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import stubs.playservices.PlayServicesShadows;


@RunWith(RobolectricTestRunner.class)
public class SmartParkTest {
    private Application app;
    private NotificationManager notifications;
    private INAOGeofencingClient geofencing;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Permissions and Bluetooth are set before the map opens, so the map connects with both
        // already in place.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // the map connects the app to the location SDK
        AppTestSupport.openMenu(AppTestSupport.openMain().get(), "map");
        // This is the client every alert() call goes through.
        geofencing = AppTestSupport.locationClient(INAOGeofencingClient.class);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private void alert(String name) {
        // Every alert shares id 1, empty fields, zero times and the enter rule, so the tests tell
        // alerts apart by name alone.
        geofencing.onFireNaoAlert(new NaoAlert(1, name, null, null, 0L, 0L), TALERTRULE.ENTERGEOFENCERULE);
    }

    private Notification posted(int id) {
        // Returns null when no notification with that id is posted or it was cancelled, and the
        // exit check waits for that null.
        return shadowOf(notifications).getNotification(id);
    }

    private long activityReceivers() {
        String action = ActivityRecognitionService.BROADCAST + "." + app.getString(R.string.app_scheme);
        // Counts receivers registered for the recognition broadcast. The tests expect 1 while
        // smart park listens and 0 after it ends.
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(action)).count();
    }

    /** Play Services hands a recognition result to the service the app registered. */
    private void activity(int type) {
        app.startService(new Intent(app, ActivityRecognitionService.class).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Collections.singletonList(new DetectedActivity(type, 90)), System.currentTimeMillis(), SystemClock.elapsedRealtime() + 1)));
        String action = ActivityRecognitionService.BROADCAST + "." + app.getString(R.string.app_scheme);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())), 5000));
        // Clearing keeps the next wait from matching this broadcast, and the short idle gives the
        // app time to act on it before the next step.
        shadowOf(app).clearBroadcastIntents();
        AppTestSupport.idle(100);
    }

    @Test
    public void geofenceAlertsStartSmartParkAndPostTheArtPieceAndLeavingTheSiteEndsSmartPark() throws Exception {
        alert("ENTER_PARK");
        assertTrue(AppTestSupport.waitFor(() -> posted(R.id.smartpark_notification) != null, 5000));
        // The parkedTime key shows that the park alert started smart park.
        assertTrue(app.getSharedPreferences("smartparkPreferences", 0).contains("parkedTime"));
        // the smart-park notification opens the car-park map
        posted(R.id.smartpark_notification).contentIntent.send();
        assertSame(SmartParkFragment.class, ((ContainerActivity) AppTestSupport.openStartedActivity()).getCurrentFragment().getClass());

        alert("ENTER_ART_wave");
        assertTrue(AppTestSupport.waitFor(() -> posted(R.id.smartart_notification) != null, 5000));
        Intent open = shadowOf(posted(R.id.smartart_notification).contentIntent).getSavedIntent();
        // The art notification's saved intent is the app's detail deep link for art piece 901.
        assertEquals(app.getString(R.string.app_scheme) + "://detail?target=smartArt&smartartId=901", open.getDataString());

        alert("EXIT_SITE");
        // Both conditions must hold together: the smart-park notification is gone and no receiver
        // still listens for activity results.
        assertTrue(AppTestSupport.waitFor(() -> posted(R.id.smartpark_notification) == null && activityReceivers() == 0, 5000));
    }

    /**
     * Only this test adds the Play Services shadows for availability and the client builder, for
     * the activity-recognition part of the flow.
     */
    @Test
    @Config(shadows = {PlayServicesShadows.Availability.class, PlayServicesShadows.ClientBuilder.class})
    public void drivingThenWalkingAtACarParkPlacePostsTheCarLocatedNotificationThatOpensTheCarParkMap() throws Exception {
        alert("ENTER_PARK");
        alert("ENTER_PARK"); // started again while it runs, it listens once
        // The idle lets both alerts be handled before counting, and a count of 2 would mean the
        // second alert registered another receiver.
        AppTestSupport.idle(300);
        assertEquals(1, activityReceivers());
        activity(DetectedActivity.IN_VEHICLE);
        AppTestSupport.idle(5000); // a driving session lasts 5 s
        // This second driving result comes after the 5 s idle, once the first driving session has
        // run its length.
        activity(DetectedActivity.IN_VEHICLE);
        // Driving followed by walking is the sequence the test name describes.
        activity(DetectedActivity.ON_FOOT);
        SharedPreferences smartpark = app.getSharedPreferences("smartparkPreferences", 0);
        // parkingLots is ';'-separated and its P2 entry is ':'-separated, so fields 2 and 3 of
        // that entry become the fix's coordinates. get() throws if no entry starts with "P2:".
        String[] p2 = Arrays.stream(smartpark.getString("parkingLots", "").split(";")).filter(p -> p.startsWith("P2:")).findFirst().get().split(":");
        // The fix is placed exactly at P2's stored coordinates while the user is walking.
        AppTestSupport.locationClient(INAOLocationClient.class).onNewLocation(new LocationFix(1000L, Double.parseDouble(p2[2]), Double.parseDouble(p2[3]), 0, 3, 0, true));
        AppTestSupport.idle(5000); // and a walking one too
        activity(DetectedActivity.ON_FOOT);

        // P2 is expected because it is the lot whose coordinates the fix used.
        assertTrue(AppTestSupport.waitFor(() -> "P2".equals(smartpark.getString("smartparkSuggestedPosition", null)), 5000));
        // The text is compared with the resource string as stored, without formatting arguments.
        assertEquals(app.getString(R.string.notifications_your_car_is_located_with_param),
                shadowOf(posted(R.id.smartpark_notification)).getContentText());
        posted(R.id.smartpark_notification).contentIntent.send();
        ContainerActivity carPark = (ContainerActivity) AppTestSupport.openStartedActivity();
        assertSame(SmartParkFragment.class, carPark.getCurrentFragment().getClass());
        // where the user confirms or cancels the place
        assertTrue(AppTestSupport.waitFor(() -> carPark.findViewById(R.id.btn_ok) != null, 5000));
        // The idle lets the fragment settle before both buttons are checked as shown.
        AppTestSupport.idle(300);
        AppTestSupport.shown(carPark.findViewById(R.id.btn_ok));
        AppTestSupport.shown(carPark.findViewById(R.id.btn_cancel));
    }
}
