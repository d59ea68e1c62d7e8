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

import com.pritalia.AppTestSupport;
import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // the map connects the app to the location SDK
        AppTestSupport.openMenu(AppTestSupport.openMain().get(), "map");
        geofencing = AppTestSupport.locationClient(INAOGeofencingClient.class);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend();
    }

    private void alert(String name) {
        geofencing.onFireNaoAlert(new NaoAlert(1, name, null, null, 0L, 0L), TALERTRULE.ENTERGEOFENCERULE);
    }

    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    private long activityReceivers() {
        String action = ActivityRecognitionService.BROADCAST + "." + app.getString(R.string.app_scheme);
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(action)).count();
    }

    @Test
    public void geofenceAlertsStartSmartParkAndPostTheArtPieceAndLeavingTheSiteEndsSmartPark() throws Exception {
        alert("ENTER_PARK");
        assertTrue(AppTestSupport.waitFor(() -> posted(R.id.smartpark_notification) != null, 5000));
        assertTrue(app.getSharedPreferences("smartparkPreferences", 0).contains("parkedTime"));
        // the smart-park notification opens the car-park map
        posted(R.id.smartpark_notification).contentIntent.send();
        assertSame(SmartParkFragment.class, ((ContainerActivity) AppTestSupport.openStartedActivity()).getCurrentFragment().getClass());
        alert("ENTER_PARK");
        AppTestSupport.idle(300);
        assertEquals(1, activityReceivers());

        alert("ENTER_ART_wave");
        assertTrue(AppTestSupport.waitFor(() -> posted(R.id.smartart_notification) != null, 5000));
        Intent open = shadowOf(posted(R.id.smartart_notification).contentIntent).getSavedIntent();
        assertEquals(app.getString(R.string.app_scheme) + "://detail?target=smartArt&smartartId=901", open.getDataString());

        alert("EXIT_SITE");
        assertTrue(AppTestSupport.waitFor(() -> posted(R.id.smartpark_notification) == null && activityReceivers() == 0, 5000));
    }

}
