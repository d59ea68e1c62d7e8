/*
 * The callbacks pair up per sensor: onRequested… says who needs the sensor, and the matching
 * on…Activated method, or onCompassCalibrated for the compass, reports that it came on.
 */
package com.telmeno.naosdk.api;

/**
 * Told by the service manager when a client needs a sensor that is off, and when it came on.
 */
public abstract class ISensorRequestListener {
    public abstract void onLocationActivated();

    public abstract void onWifiActivated();

    public abstract void onBleActivated();

    public abstract void onCompassCalibrated();

    public abstract void onRequestedWifi(String who);

    public abstract void onRequestedBle(String who);

    public abstract void onRequestedLocation(String who);

    public abstract void onRequestedCompassCalibration(String who);
}
