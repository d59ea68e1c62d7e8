/*
 * Wraps an NAOSyncListener so that sync results, which may arrive on any thread, are handed to it
 * on the application's main thread through a Handler bound to the main looper.
 */
package com.telmeno.sync;

import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;

/**
 * This class is used to call the SyncListener
 * in the main thread of the application
 */
public class MainThreadSyncListener extends INAOSyncListener {

    NAOSyncListener listener;

    Handler handler;

    public MainThreadSyncListener(ContextWrapper contextWrapper, String error, NAOSyncListener listener) {
        super();
        this.listener = listener;
        // Using the application context's main looper means posted callbacks run on the UI thread
        // whatever thread built this object.
        this.handler = new Handler(contextWrapper.getApplicationContext().getMainLooper());
    }

    @Override
    public void onSyncFailure(final NAOERRORCODE errorCode, final String error) {
        Runnable myRunnable = new Runnable() {
            public void run() {
                MainThreadSyncListener.this.listener.onSynchronizationFailure(errorCode, error);
            }
        };
        // post returns at once; the listener runs later, when the main loop reaches this message.
        handler.post(myRunnable);
    }

    @Override
    public void onSyncSuccess() {
        Runnable myRunnable = new Runnable() {
            public void run() {
                MainThreadSyncListener.this.listener.onSynchronizationSuccess();
            }
        };
        handler.post(myRunnable);
    }
}
