/*
 * Callback contract with one method per event kind. Beyond the listener's three it carries the
 * SDK's raw alert object and an argument-less request to show heading calibration.
 */
package com.pritalia.service.telmeno;

import android.location.Location;

import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/**
 * What NaoServiceProvider hands on from the indoor-location SDK: positions, fix status, the
 * alerts it routes, the compass calibration request and the raw geofence alerts.
 */
public interface INaoServiceProvider {

    void onLocationChanged(Location location);

    void onStatusChanged(TNAOFIXSTATUS status);

    void onAlertChanged(String alert);

    void onDisplayHeadingCalibration();

    void onFireNaoAlert(NaoAlert alert);
}
