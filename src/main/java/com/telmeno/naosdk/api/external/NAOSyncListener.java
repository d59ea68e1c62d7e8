/*
 * Reports that a synchronization succeeded, or that it failed, with an error code and a message.
 */
package com.telmeno.naosdk.api.external;

public interface NAOSyncListener {
    void onSynchronizationSuccess();

    void onSynchronizationFailure(NAOERRORCODE errorCode, String message);
}
