/*
 * Runs in place of the app's Application under Robolectric. On each launch it empties URCache's
 * static fields and DownloadService's list of waiting consumers, binds the host's services, and
 * only then runs the app's own onCreate.
 */
package com.pritalia;

import com.pritalia.cache.URCache;
import com.pritalia.downloader.DownloadService;
import com.pritalia.host.HostServices;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs the app with this class (Test + the manifest's application name): before the
 * app starts, the host does its part, as Android would, by creating the app's bound services.
 */
public class TestURApplication extends URApplication {

    @Override
    public void onCreate() {
        // Each test is a new launch: the file cache and the downloads still waiting for an answer
        // must not be an earlier test's.
        try {
            // The fields are nulled rather than emptied, so the cache cannot hand out a directory
            // or an object kept by an earlier test.
            for (String name : new String[]{"sCacheDir", "sStoreDir", "sObjects"}) {
                Field field = URCache.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field waiting = DownloadService.class.getDeclaredField("_consumerMessengers");
            waiting.setAccessible(true);
            ((Map<?, ?>) waiting.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Bound before super.onCreate, so the app's start finds the host's services already there,
        // as on a device.
        HostServices.bind(this);
        super.onCreate();
    }
}
