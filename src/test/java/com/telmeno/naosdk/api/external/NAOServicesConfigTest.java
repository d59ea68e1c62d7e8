/*
 * Covers NAOServicesConfig.enableOnSiteWakeUp after fine location permission is granted on the
 * shadow application. Site geofences are read from app.json in a directory named after the key
 * under the ".nao" external files folder. With that file present, the notifier is registered and a
 * status arrives later; with it absent, the error status is already there when the call returns. A
 * last test checks the shape of getSoftwareVersion's string.
 */
package com.telmeno.naosdk.api.external;

import static com.telmeno.NaoTestSupport.app;
import static com.telmeno.NaoTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NAOServicesConfigTest {
    /**
     * Its class, not an instance, is handed to enableOnSiteWakeUp; entering a beacon area does
     * nothing here.
     */
    public static class Notifier extends NAOWakeUpNotifier {
        @Override
        public void onEnterBeaconArea() {
        }
    }

    @Test
    public void enableOnSiteWakeUpRegistersTheSiteGeofencesAndReportsPlayServicesMissing() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The directory is named after the key, so "site-key" finds this app.json while
        // "other-key" in the next test finds none.
        File keyDir = new File(app().getExternalFilesDir(".nao"), "site-key");
        keyDir.mkdirs();
        Files.write(new File(keyDir, "app.json").toPath(),
                "{\"geofences\":[{\"name\":\"mall\",\"lat\":48.8566,\"lon\":2.3522,\"radius\":300}]}".getBytes(StandardCharsets.UTF_8));
        final List<String> statuses = new CopyOnWriteArrayList<>();

        NAOServicesConfig.enableOnSiteWakeUp(app(), "site-key", Notifier.class, new NAOWakeUpRegistrationListener() {
            @Override
            public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message) {
                statuses.add(status + ": " + message);
            }
        });
        // The status comes asynchronously, so the test waits up to 10 s for it.
        waitUntil(() -> !statuses.isEmpty(), 10000);

        assertTrue(NAOServicesConfig.isWakeUpNotifierRegistered(app()));
        // Robolectric has no Play services, so the geofences reach GoogleApiClient and its connection fails.
        assertEquals("REGISTER_ERROR: GoogleApiClient -- FAILED", statuses.get(0));
    }

    @Test
    public void enableOnSiteWakeUpWithoutSiteGeofencesReportsTheMissingAppFile() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<String> statuses = new CopyOnWriteArrayList<>();

        NAOServicesConfig.enableOnSiteWakeUp(app(), "other-key", Notifier.class, new NAOWakeUpRegistrationListener() {
            @Override
            public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message) {
                statuses.add(status + ": " + message);
            }
        });

        // Read straight after the call with no waiting, so this error is reported before
        // enableOnSiteWakeUp returns.
        assertEquals("REGISTER_ERROR: No GPS geofences to add found, app.json might be missing", statuses.get(0));
    }

    @Test
    public void softwareVersionHasTheFormTheAppReads() {
        // The version must start with "V", then any text, then "-" and zero or more digits;
        // "V1.2-34" would match.
        assertTrue(Pattern.compile("^V(.*?)-[0-9]*").matcher(NAOServicesConfig.getSoftwareVersion()).find());
    }
}
