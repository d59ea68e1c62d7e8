/*
 * Three abstract callbacks: errors, fired alerts paired with the rule that triggered them, and
 * geofence status changes identified by rule, numeric id and name.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

/**
 * Geofencing client registered with the service manager, which calls it when an alert fires or a
 * geofence is entered or left.
 */
public abstract class INAOGeofencingClient {
    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void onFireNaoAlert(NaoAlert alert, TALERTRULE rule);

    /**
     * The TALERTRULE says whether the geofence with this id was entered or left.
     */
    public abstract void onGeofenceStatusChange(TALERTRULE rule, int id, String name);
}
