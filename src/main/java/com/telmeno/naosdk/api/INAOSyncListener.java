/*
 * Success takes no arguments; failure carries an NAOERRORCODE and a message saying what went
 * wrong.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

/**
 * Result of a data synchronization, given by the service manager.
 */
public abstract class INAOSyncListener {
    public abstract void onSyncSuccess();

    public abstract void onSyncFailure(NAOERRORCODE errorCode, String message);
}
