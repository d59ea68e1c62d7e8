/*
 * Implementations receive every geofence in one list, through a single call.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;

/**
 * Registers the OS (GPS) geofences that the service manager hands over.
 */
public abstract class IGPSGeofencingManager {
    public abstract void registerGPSGeofences(ArrayList<GeofencePDB> geofences);
}
