/*
 * Receives Play Services geofencing intents on the IntentService worker thread and turns each
 * transition into a start of AndroidGeofencingService carrying an "event" extra of "enter" or
 * "exit". onHandleIntent decodes the event, routes errors to onError, collects the triggering
 * geofence ids and dispatches to onEnter or onExit.
 */
package com.telmeno.models;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

public class GeofenceTransition extends IntentService {
    /**
     * The name passed to super only names the worker thread.
     */
    public GeofenceTransition() {
        super("ReceiveGeofenceTransitionIntentService");
    }

    protected void onError(int code) {
        Log.alwaysError(getClass().getName(), "Error: " + code);
        Log.writeToLog(getClass().getName(), "AndroidGeofencingService >> onError with code " + code);
    }

    /**
     * The ids are not forwarded; the started service receives only the event string.
     */
    protected void onEnter(String[] geofenceIds) {
        Log.alwaysWarn(getClass().getName(), "GeofenceTransition >> onEnter");
        Intent serviceIntent = new Intent(this, AndroidGeofencingService.class);
        serviceIntent.putExtra("event", "enter");
        startService(serviceIntent);
    }

    protected void onExit(String[] arr) {
        Log.alwaysWarn(getClass().getName(), "GeofenceTransition >> onExit");
        Intent serviceIntent = new Intent(this, AndroidGeofencingService.class);
        serviceIntent.putExtra("event", "exit");
        startService(serviceIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent");
        // A null event is logged by the final else branch and nothing is started.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                onError(geofencingEvent.getErrorCode());
            } else {
                int transition = geofencingEvent.getGeofenceTransition();
                // Dwell is treated as enter; any other transition value is only logged.
                if (transition != Geofence.GEOFENCE_TRANSITION_ENTER
                        && transition != Geofence.GEOFENCE_TRANSITION_DWELL
                        && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
                    Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent unsupported geofence type");
                } else {
                    // Triggering geofences are copied to their request ids in order;
                    // getTriggeringGeofences is called again on each loop step.
                    String[] geofenceIds = new String[geofencingEvent.getTriggeringGeofences().size()];
                    for (int i = 0; i < geofencingEvent.getTriggeringGeofences().size(); i++) {
                        geofenceIds[i] = geofencingEvent.getTriggeringGeofences().get(i).getRequestId();
                    }
                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                            || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onEnter(geofenceIds);
                    } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExit(geofenceIds);
                    }
                }
            }
        } else {
            Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent without event");
        }
    }
}
