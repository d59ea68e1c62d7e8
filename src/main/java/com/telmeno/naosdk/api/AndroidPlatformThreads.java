/*
 * Reports the main thread as the one whose looper is Android's main looper.
 */
package com.telmeno.naosdk.api;

import android.os.Looper;

/**
 * Java threads for the service manager, which asks whether it runs on Android's main thread.
 */
public class AndroidPlatformThreads extends JavaPlatformThreads {
    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
