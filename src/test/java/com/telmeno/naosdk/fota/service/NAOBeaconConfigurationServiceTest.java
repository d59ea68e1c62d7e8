/*
 * Creates NAOBeaconConfigurationService with Robolectric, takes its BeaconConfigBinder from onBind
 * and adds an observer before calling registerClientToNative. The ready notice goes through the
 * main looper, so the looper is idled before the checks. The observer must hear only "ready", with
 * no sensor messages, and no missions may be assigned. The test ends the service itself with
 * onDestroy.
 */
package com.telmeno.naosdk.fota.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.CampaignState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NAOBeaconConfigurationServiceTest {
    @Test
    public void registeredServiceTellsItsObserversWhenTheEngineIsReady() {
        final List<String> events = new ArrayList<>();
        NAOBeaconConfigurationService service = Robolectric.setupService(NAOBeaconConfigurationService.class);
        NAOBeaconConfigurationService.BeaconConfigBinder binder =
                (NAOBeaconConfigurationService.BeaconConfigBinder) service.onBind(new Intent());
        binder.addObserver(new NAOBeaconConfigurationService.BeaconConfServiceListener() {
            // Sensor messages go to the same list, so any message would break the single "ready"
            // expectation.
            @Override public void onSensorMessage(String message) { events.add(message); }
            @Override public void onServiceReady() { events.add("ready"); }
            @Override public void onBeaconChanged(int id, BeaconState newStatus) { }
            @Override public void onMissionStateChanged(int id, CampaignState newStatus) { }
            @Override public void onConfigsMissionLoaded() { }
        });

        service.registerClientToNative();
        // Runs the work posted to the main looper, which delivers onServiceReady.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("ready"), events);
        assertTrue(service.getAssignedMissions().isEmpty());
        service.onDestroy();
    }
}
