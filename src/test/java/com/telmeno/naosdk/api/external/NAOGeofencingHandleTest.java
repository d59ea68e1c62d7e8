/*
 * Starts a geofencing handle bound to TestNaoService with the key "emulator" and collects alert
 * names and error messages in one list, in delivery order. With that key the alerts come from an
 * alerts file, and the first three must be ENTER_SITE, ENTER_PARK and EXIT_SITE. tearDown stops
 * the hosted service.
 */
package com.telmeno.naosdk.api.external;

import static com.telmeno.NaoTestSupport.NO_SENSORS;
import static com.telmeno.NaoTestSupport.TestNaoService;
import static com.telmeno.NaoTestSupport.app;
import static com.telmeno.NaoTestSupport.hostNaoService;
import static com.telmeno.NaoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NAOGeofencingHandleTest {
    @After
    public void tearDown() {
        NaoServiceManager.stopService();
    }

    @Test
    public void emulatorKeyFiresTheAlertsOfTheAlertsFileInOrder() throws Exception {
        hostNaoService();
        // Thread-safe because the listener may add from another thread while waitUntil reads the
        // size on the test thread.
        final List<String> alerts = new CopyOnWriteArrayList<>();
        NAOGeofencingHandle handle = new NAOGeofencingHandle(app(), TestNaoService.class, "emulator",
                new NAOGeofencingListener() {
                    @Override
                    public void onFireNaoAlert(NaoAlert alert) {
                        alerts.add(alert.getName());
                    }

                    @Override
                    public void onError(NAOERRORCODE errorCode, String message) {
                        // Errors share the alert list, so any error before the third alert shows
                        // up as a mismatch in the expected order.
                        alerts.add("error " + message);
                    }
                }, NO_SENSORS);
        handle.start();
        waitUntil(() -> alerts.size() >= 3, 20000);
        handle.stop();

        // Only the first three are compared, since more may arrive before stop takes effect.
        assertEquals(Arrays.asList("ENTER_SITE", "ENTER_PARK", "EXIT_SITE"), alerts.subList(0, 3));
    }
}
