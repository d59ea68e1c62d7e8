/*
 * Works out a device identifier once per process and caches it in a static field. It prefers a
 * hash of ANDROID_ID, but drops that value on the emulator model, for two listed values, and when
 * the com.android.vending package cannot be found. Otherwise it uses a random UUID saved in
 * private preferences, so the same id comes back after restarts. AppContextHolder must be
 * initialized before the first call.
 */
package com.microsoft.azure.engagement.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceIdProvider
{
    private static String cachedDeviceId;

    public static String getDeviceId()
    {
        String deviceId;
        // Once cached, later calls return the same id without touching the context or preferences.
        if (cachedDeviceId != null)
        {
            deviceId = cachedDeviceId;
        }
        else
        {
            Context context = AppContextHolder.getContext();

            // 1) read ANDROID_ID, except on the emulator
            String base;
            if (!Build.MODEL.equals("google_sdk"))
            {
                base = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else
            {
                base = null;
            }

            // 2) check if it's shared
            if ("dead00beef".equals(base))
            {
                ServiceLog.warning("engagement-service", "ANDROID_ID=" + base + " oh come on, we can't use that");
                base = null;
            }
            if ("9774d56d682e549c".equals(base))
            {
                ServiceLog.warning("engagement-service", "ANDROID_ID=" + base + " blacklisted, shared for multiple devices");
                base = null;
            }

            // 3) only use ANDROID_ID if Android Market is installed
            if (base != null)
            {
                try
                {
                    // Only whether the package exists matters. NameNotFoundException or any
                    // runtime failure discards ANDROID_ID.
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    ServiceLog.warning("engagement-service", "Android Market not installed, we won't use ANDROID_ID");
                    base = null;
                }
                catch (RuntimeException e)
                {
                    ServiceLog.verbose("engagement-service", "Android Market install check failed, can't use ANDROID_ID", e);
                    base = null;
                }
            }

            // 4) if we found a base, use it
            if (base != null)
            {
                ServiceLog.verbose("engagement-service", "Using ANDROID_ID=" + base);
                // The raw ANDROID_ID is only logged; the returned id is the output of
                // StringHasher.hash.
                deviceId = StringHasher.hash(base);
            }
            // 5) not found, fallback to a generated UUID stored in the shared preferences
            else
            {
                SharedPreferences prefs = context.getSharedPreferences("engagement.deviceid", Context.MODE_PRIVATE);
                String uuid = prefs.getString("deviceID", null);
                if (uuid == null)
                {
                    ServiceLog.verbose("engagement-service", "No generated deviceID in local preferences");
                    // A random UUID with its dashes stripped leaves 32 hex characters.
                    uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    // commit writes synchronously, so the id is stored before it is returned and
                    // is read back on the next process start.
                    prefs.edit().putString("deviceID", uuid).commit();
                    ServiceLog.verbose("engagement-service", "Saved generated deviceID in local preferences");
                }
                else
                {
                    ServiceLog.verbose("engagement-service", "Using generated deviceID read from local preferences");
                }
                deviceId = uuid;
            }

            ServiceLog.info("engagement-service", "deviceID=" + deviceId);

            // The cache is set only after an id is fully chosen.
            cachedDeviceId = deviceId;
        }

        return deviceId;
    }
}
