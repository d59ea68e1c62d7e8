/*
 * Tests NAOLocationHandle over the hosted service. With the key "emulator" the handle plays a
 * four-point track; each fix must arrive in order, after a NAO_FIX_AVAILABLE status and on the
 * main thread. With "site-key" the test waits for the handle's client to register on the engine.
 * It then pushes LocationFix values into that client directly and checks how accuracy, bearing and
 * altitude come out in the android Location.
 */
package com.telmeno.naosdk.api.external;

import static com.telmeno.NaoTestSupport.NO_SENSORS;
import static com.telmeno.NaoTestSupport.TestNaoService;
import static com.telmeno.NaoTestSupport.app;
import static com.telmeno.NaoTestSupport.engine;
import static com.telmeno.NaoTestSupport.hostNaoService;
import static com.telmeno.NaoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NAOLocationHandleTest {
    private final List<Location> locations = new CopyOnWriteArrayList<>();
    private final List<TNAOFIXSTATUS> statuses = new CopyOnWriteArrayList<>();
    /**
     * One entry per delivered location, true when it arrived on the main looper.
     */
    private final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();

    private final NAOLocationListener listener = new NAOLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            locations.add(location);
        }

        @Override
        public void onLocationStatusChanged(TNAOFIXSTATUS status) {
            statuses.add(status);
        }

        @Override public void onEnterSite(String name) { }
        @Override public void onExitSite(String name) { }
        @Override public void onError(NAOERRORCODE errorCode, String message) { }
    };

    @Before
    public void setUp() {
        hostNaoService();
    }

    @After
    public void tearDown() {
        NaoServiceManager.stopService();
    }

    @Test
    public void emulatorKeyDeliversTheKmlTrackInOrder() throws Exception {
        NAOLocationHandle handle = new NAOLocationHandle(app(), TestNaoService.class, "emulator", listener, NO_SENSORS);
        assertTrue(handle.start());
        waitUntil(() -> locations.size() >= 4, 20000);
        handle.stop();

        // The first status reported is NAO_FIX_AVAILABLE, before any of the positions.
        assertEquals(TNAOFIXSTATUS.NAO_FIX_AVAILABLE, statuses.get(0));
        double[][] track = {{48.85660, 2.35220}, {48.85665, 2.35230}, {48.85670, 2.35240}, {48.85675, 2.35250}};
        for (int i = 0; i < track.length; i++) {
            assertEquals(track[i][0], locations.get(i).getLatitude(), 1e-9);
            assertEquals(track[i][1], locations.get(i).getLongitude(), 1e-9);
            assertEquals(3f, locations.get(i).getAccuracy(), 0f);
        }
        // No entry is false, so every location was delivered on the main thread.
        assertFalse(onMainThread.contains(false));
    }

    @Test
    public void engineFixBecomesALocationWithFoldedHeadingAndLimitedAccuracyOffsetRemoved() throws Exception {
        NAOLocationHandle handle = new NAOLocationHandle(app(), TestNaoService.class, "site-key", listener, NO_SENSORS);
        handle.start();
        // getService must be non-null first, or engine() would throw before the client list could
        // be read.
        waitUntil(() -> NaoServiceManager.getService() != null && !engine().getClients().isEmpty(), 10000);
        INAOLocationClient client = (INAOLocationClient) engine().getClients().get(0);

        // Comes out as longitude 2.5, latitude 48.5, accuracy 12.5 (1012.5 with 1000 taken off),
        // bearing 270 (-90 folded into 0..360) and no altitude, since the last argument is false.
        client.onNewLocation(new LocationFix(1000L, 2.5, 48.5, 12.0, 1012.5, -90, false));
        // Bearing 450 folds to 90, and with the last argument true the altitude 12.0 is kept.
        client.onNewLocation(new LocationFix(2000L, 2.5, 48.5, 12.0, 4, 450, true));
        waitUntil(() -> locations.size() == 2, 5000);

        Location first = locations.get(0);
        assertEquals(2.5, first.getLongitude(), 0);
        assertEquals(48.5, first.getLatitude(), 0);
        assertEquals(12.5f, first.getAccuracy(), 0f);
        assertEquals(270f, first.getBearing(), 0f);
        assertFalse(first.hasAltitude());
        Location second = locations.get(1);
        assertEquals(90f, second.getBearing(), 0f);
        assertEquals(12.0, second.getAltitude(), 0);
        handle.stop();
    }
}
