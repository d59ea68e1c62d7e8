/*
 * One Listener class implements every handle listener and writes strings tagged with its name to a
 * shared list, so one list shows which handle heard what. The first test checks that
 * synchronizeData reports success through the main looper without the handle being started. The
 * second starts proximity, reporting and analytics handles and waits for their three clients on
 * the engine. It then calls onError on each client directly and checks that every error reaches
 * its own handle's listener. Stopping all three must leave the engine with no service clients.
 */
package com.telmeno.naosdk.api.external;

import static com.telmeno.NaoTestSupport.NO_SENSORS;
import static com.telmeno.NaoTestSupport.TestNaoService;
import static com.telmeno.NaoTestSupport.app;
import static com.telmeno.NaoTestSupport.engine;
import static com.telmeno.NaoTestSupport.hostNaoService;
import static com.telmeno.NaoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOBeaconRegionClient;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NAOServiceHandleTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private class Listener implements NAOSyncListener, NAOBeaconProximityListener, NAOBeaconReportingListener,
            NAOAnalyticsListener, NAOLocationListener {
        /**
         * Prefix on every event string, naming the handle that delivered it.
         */
        private final String name;

        Listener(String name) {
            this.name = name;
        }

        @Override
        public void onSynchronizationSuccess() {
            // The " on main" suffix is added only on the main looper, and the expected list
            // requires it.
            events.add(name + " synced" + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        @Override
        public void onSynchronizationFailure(NAOERRORCODE errorCode, String message) {
            events.add(name + " sync failed");
        }

        @Override
        public void onError(NAOERRORCODE errorCode, String message) {
            // Gives strings such as "proximity GENERIC_ERROR no beacon", using the enum constant's
            // name.
            events.add(name + " " + errorCode + " " + message);
        }

        @Override public void onProximityChange(TBEACONSTATE state, String json) { }
        @Override public void onBeaconRange(int totalBeacons, String json) { }
        @Override public void onLocationChanged(Location location) { }
        @Override public void onLocationStatusChanged(TNAOFIXSTATUS status) { }
        @Override public void onEnterSite(String name) { }
        @Override public void onExitSite(String name) { }
    }

    @Before
    public void setUp() {
        hostNaoService();
    }

    @After
    public void tearDown() {
        NaoServiceManager.stopService();
    }

    @Test
    public void synchronizeDataReportsSuccessOnTheMainThread() throws Exception {
        Listener listener = new Listener("location");
        NAOLocationHandle handle = new NAOLocationHandle(app(), TestNaoService.class, "site-key", listener, NO_SENSORS);
        // One object serves as both the location listener and the sync listener.
        handle.synchronizeData(listener);
        waitUntil(() -> !events.isEmpty(), 10000);

        // The list must hold this single entry, so no failure or error may be reported as well.
        assertEquals(Arrays.asList("location synced on main"), events);
    }

    @Test
    public void beaconAndAnalyticsHandlesRegisterTheirClientsAndReportTheirErrors() throws Exception {
        NAOBeaconProximityHandle proximity = new NAOBeaconProximityHandle(app(), TestNaoService.class, "site-key", new Listener("proximity"), NO_SENSORS);
        NAOBeaconReportingHandle reporting = new NAOBeaconReportingHandle(app(), TestNaoService.class, "site-key", new Listener("reporting"), NO_SENSORS);
        NAOAnalyticsHandle analytics = new NAOAnalyticsHandle(app(), TestNaoService.class, "site-key", new Listener("analytics"), NO_SENSORS);
        proximity.start();
        reporting.start();
        analytics.start();
        // The service is null until binding completes; then one client is expected per handle.
        waitUntil(() -> NaoServiceManager.getService() != null && engine().getClients().size() == 3, 10000);

        for (Object client : engine().getClients()) {
            // Clients are told apart by interface; anything that is not a beacon region or beacon
            // reporting client is cast to an analytics client, so any other type would throw
            // ClassCastException.
            if (client instanceof INAOBeaconRegionClient) {
                ((INAOBeaconRegionClient) client).onError(NAOERRORCODE.GENERIC_ERROR, "no beacon");
            } else if (client instanceof INAOBeaconReportingClient) {
                ((INAOBeaconReportingClient) client).onError(NAOERRORCODE.GENERIC_ERROR, "no report");
            } else {
                ((INAOAnalyticsClient) client).onError(NAOERRORCODE.GENERIC_ERROR, "no analytics");
            }
        }
        waitUntil(() -> events.size() == 3, 5000);
        // containsAll ignores order, since the handles may deliver in any order; the size of 3
        // waited for above rules out extra events.
        assertTrue(events.containsAll(Arrays.asList("proximity GENERIC_ERROR no beacon",
                "reporting GENERIC_ERROR no report", "analytics GENERIC_ERROR no analytics")));

        proximity.stop();
        reporting.stop();
        analytics.stop();
        // Stopping removes the clients asynchronously, so the test waits until the engine has none
        // left.
        waitUntil(() -> !engine().hasServiceClients(), 10000);
    }
}
