/*
 * Declares the events NAOLoggerManager delivers on the main thread: access point and beacon
 * counts, BLE packets, replay completion, errors with a message, and limited accuracy.
 */
package com.telmeno.naosdk.api;

import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.external.NAOERRORCODE;

public interface NAOInternalListener {
    public void onWifiAPsNumberChanged(int num);
    public void onBleBeaconsNumberChanged(int num);
    public void onBleListChanged(WifiPacket packet);
    public void onReplayComplete();
    // Error events
    public void onError(NAOERRORCODE type, String message) ;
    public void deviceHasLimitedAccuracy();
}
