/*
 * Drives NAOLoggerManager through the hosted service. It starts listening on "site-key", records a
 * marker and starts logging, then waits until the engine logs measurements. It checks that one
 * client is registered and that the marker keeps the x and y it was given. It then switches the
 * sensors and checks the new sensor runs while memsSensor does not. Stopping logging and listening
 * must leave the engine neither logging nor holding clients, after which the sensors are stopped
 * directly.
 */
package com.telmeno.naosdk.managers;

import static com.telmeno.NaoTestSupport.NO_SENSORS;
import static com.telmeno.NaoTestSupport.TestNaoService;
import static com.telmeno.NaoTestSupport.app;
import static com.telmeno.NaoTestSupport.engine;
import static com.telmeno.NaoTestSupport.hostNaoService;
import static com.telmeno.NaoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.NAOInternalListener;
import com.telmeno.naosdk.api.NAOLoggerManager;
import com.telmeno.naosdk.api.external.NAOERRORCODE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NAOLoggerManagerTest {
    private final NAOInternalListener listener = new NAOInternalListener() {
        @Override public void onWifiAPsNumberChanged(int num) { }
        @Override public void onBleBeaconsNumberChanged(int num) { }
        @Override public void onBleListChanged(WifiPacket packet) { }
        @Override public void onReplayComplete() { }
        @Override public void onError(NAOERRORCODE type, String message) { }
        @Override public void deviceHasLimitedAccuracy() { }
    };

    @After
    public void tearDown() {
        NaoServiceManager.stopService();
    }

    @Test
    public void loggerRegistersRecordsMarkersLogsAndSwitchesTheGpsSensor() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hostNaoService();
        NAOLoggerManager logger = new NAOLoggerManager(app(), TestNaoService.class, listener, NO_SENSORS);

        logger.startListeningSensors("site-key", true, true);
        // Recorded before logging starts, yet it is the first of the engine's user locations: x is
        // 2.3522 and y is 48.8566, taken from the second and third arguments.
        logger.recordMarker(1000L, 2.3522, 48.8566, 35.0, 1);
        logger.startLogging("region-1", 1);
        waitUntil(() -> NaoServiceManager.getService() != null && engine().isLoggingMeasurements(), 10000);
        // The logger registers exactly one client on the engine.
        assertEquals(1, engine().getClients().size());
        LocationFix marker = engine().getUserLocations().get(0);
        assertEquals(2.3522, marker.getX(), 0);
        assertEquals(48.8566, marker.getY(), 0);

        // gps on, accelerometer off; asked again until the new sensor's thread is up
        SensorProxyFactory sensors = NaoServiceManager.getService().getNaoContext().getSensorsManager();
        waitUntil(() -> {
            logger.switchSensors(false, false, true, false);
            // osLocSensor stays null until the switch creates it, hence the null check before
            // isRunning.
            return sensors.osLocSensor != null && sensors.osLocSensor.isRunning();
        }, 10000);
        assertFalse(sensors.memsSensor.isRunning());

        logger.stopLogging();
        logger.stopListening();
        // Both stop calls take effect asynchronously, so the test waits for the end of logging and
        // of client registration together.
        waitUntil(() -> !engine().isLoggingMeasurements() && !engine().hasServiceClients(), 10000);
        sensors.stopSensors();
    }
}
