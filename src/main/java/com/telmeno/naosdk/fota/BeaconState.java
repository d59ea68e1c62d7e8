/*
 * States a beacon moves through, from not seen to processed or errored.
 */
package com.telmeno.naosdk.fota;

public enum BeaconState {
    NOT_SEEN,
    SEEN,
    CONNECTING,
    CONNECTED,
    AUTHENTICATING,
    AUTHENTICATED,
    PROCESSING,
    PROCESSED,
    DISCONNECTED,
    ERRORED
}
