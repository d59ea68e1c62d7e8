/*
 * Reacts to a broadcast by re-registering GPS geofences: when location is on and the controller
 * reports the geofencing service both declared and registered, it registers the geofences for the
 * key stored in preferences.
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PreferenceUtils;
import com.telmeno.naosdk.controllers.GeofenceGpsController;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.telmeno.sensors.OsLocationSensor;

public class RegisterGeofenceGPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (OsLocationSensor.isLocationEnabled(new ContextWrapper(context))){
            GeofenceGpsController geofenceController = new GeofenceGpsController(context);
            final boolean isEnabled = geofenceController.isServiceDeclared();
            final boolean isRegistered = geofenceController.isRegistered(context);
            if (isEnabled && isRegistered){
                Log.writeToLog(this.getClass().getName(), "RegisterGeofenceGPSReceiver >> register GPS geo-fences");
                // The node key comes from the "[logger]logs_app_key" preference and is null if it
                // was never stored.
                final String nodeId = PreferenceUtils.getString(context, "[logger]logs_app_key");
                geofenceController.registerGeofencesByKey(nodeId);
            }else{
                Log.writeToLog(this.getClass().getName(), "RegisterGeofenceGPSReceiver >> no GPS geofence to register. GPS geofences isEnabled " + isEnabled + " isRegistered " + isRegistered);
            }
        }else{
            // With location off nothing is registered and the NAO wake lock is released instead.
            NaoServiceManager.releaseWakeLock();
        }
    }
}
