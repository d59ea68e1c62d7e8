/*
 * Entry and exit are each reported with the region's numeric id and name, alongside the alerts it
 * fires.
 */
package com.telmeno.naosdk.api.external;

/**
 * A geofencing listener that is also told when a geofence is entered or left.
 */
public interface NAOGeofenceListener extends NAOGeofencingListener {
    void onEnterGeofence(int regionId, String regionName);

    void onExitGeofence(int regionId, String regionName);
}
