/*
 * Offers two static readiness checks: one waits for the NAO service instance to appear, the other
 * asks the package manager whether a named service class can be resolved.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telmeno.naosdk.managers.NaoServiceManager;

public class NaoUtils {
    public static boolean waitForNaoService() {
        long t0 = System.currentTimeMillis();
        // Polls every 200 ms; the timeout is tested only after each sleep, so a missing service
        // yields false after about 5 to 5.2 seconds, while a present one returns true at once.
        while (NaoServiceManager.getService() == null) {
            Log.alwaysWarn("NaoUtils", "Waiting for NAO service ...");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - t0 > 5000) {
                Log.alwaysError("NaoUtils", "timeout waiting for NAO Service");
                return false;
            }
        }
        return true;
    }

    public static boolean isServiceRegistered(Context context, String className) {
        PackageManager pm = context.getPackageManager();
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            // An explicit intent for the class matches only if the manifest declares that service;
            // an unknown class name returns false.
            if (pm.queryIntentServices(new Intent(context, clazz), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
