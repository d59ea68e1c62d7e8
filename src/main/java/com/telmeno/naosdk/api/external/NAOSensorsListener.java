/*
 * Four callbacks without arguments, one each for compass calibration, Wi-Fi, Bluetooth LE and
 * location services.
 */
package com.telmeno.naosdk.api.external;

/**
 * Asks the app to have the user switch on what the engine needs.
 */
public interface NAOSensorsListener {
    void requiresCompassCalibration();

    void requiresWifiOn();

    void requiresBLEOn();

    void requiresLocationOn();
}
