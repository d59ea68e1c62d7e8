/*
 * Used with geofence status changes and fired alerts to tell entry apart from exit.
 */
package com.telmeno.naosdk.api.external;

/**
 * Rule of a geofence alert: entering or leaving the geofence.
 */
public enum TALERTRULE {
    ENTERGEOFENCERULE,
    EXITGEOFENCERULE
}
