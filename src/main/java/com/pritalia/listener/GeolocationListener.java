/*
 * Callback contract with one independent method per kind of event: positions, alert strings and
 * fix status.
 */
package com.pritalia.listener;

import android.location.Location;

import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/**
 * Receives what GeolocationService relays to the app: positions, alerts and the fix status.
 */
public interface GeolocationListener {

    void onLocationChanged(Location location);

    void onAlertChanged(String alert);

    void onStatusChanged(TNAOFIXSTATUS status);
}
