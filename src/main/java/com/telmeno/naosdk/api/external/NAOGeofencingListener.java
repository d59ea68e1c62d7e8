/*
 * Adds a callback for each fired NaoAlert on top of error reporting.
 */
package com.telmeno.naosdk.api.external;

public interface NAOGeofencingListener extends NAOErrorListener {
    void onFireNaoAlert(NaoAlert alert);
}
