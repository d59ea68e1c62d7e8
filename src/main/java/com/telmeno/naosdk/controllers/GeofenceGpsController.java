/*
 * Registers and removes circular GPS geofences with Google Play services for the SDK. Definitions
 * arrive either as a list or from files under the app's external ".nao" directory, selected by a
 * key. Each is turned into a Geofence and appended to one shared list. A GoogleApiClient is then
 * built and connected, and its connected callback adds or removes the whole list, with a
 * PendingIntent that targets the GeofenceTransition service. isConnecting blocks a second register
 * or unregister while a connection is pending. Outcomes go to the optional registration listener
 * and to the "android_geofencing_registered" preference.
 */
package com.telmeno.naosdk.controllers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.telmeno.helpers.DeviceInfo2;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.helpers.PreferenceUtils;
import com.telmeno.models.GeofenceTransition;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.List;

public class GeofenceGpsController extends IGPSGeofencingManager {

    /**
     * The application context is kept, so the controller never holds an Activity.
     */
    private Context context;
    /**
     * Accumulates across register calls and is read by both connection callbacks. It is cleared
     * after a successful removal and before unregisterGeofencesByKey rebuilds it.
     */
    private List<Geofence> geofences;
    /**
     * Replaced on every connect; the result callbacks disconnect whichever client the field holds
     * at that moment.
     */
    private GoogleApiClient apiClient;
    /**
     * True from connect() until onConnected or onConnectionFailed; onConnectionSuspended leaves it
     * unchanged.
     */
    private boolean isConnecting = false;
    /**
     * May be null; notifyStatus then reports nothing.
     */
    NAOWakeUpRegistrationListener registrationListener;

    public GeofenceGpsController(Context context) {
        this.context = context.getApplicationContext();
        this.geofences = new ArrayList<Geofence>();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so
     * Play services delivers all transitions to the GeofenceTransition service.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, GeofenceTransition.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Return a Geofence built from the given definition, or null if its radius is not positive
     */
    public static Geofence toGeofence(GeofencePDB geofencePDB) {
        // A radius of 0 or less gives null, which addGeofences drops. The name becomes the request
        // id, which removal later matches, so two definitions with one name share an id. For
        // example, radius 150 gives a 150 m circle that never expires and fires on both enter and
        // exit.
        return geofencePDB.getRadius() > 0 ?
                new Geofence.Builder()
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setRequestId(geofencePDB.getName())
                        .setCircularRegion(geofencePDB.getLat(), geofencePDB.getLon(), geofencePDB.getRadius())
                        .build() : null;
    }

    /**
     * @param idKey nao context key
     * @return the list of GPS geofences read from the .nao directory for idKey
     */
    private List<GeofencePDB> loadGeofences(String idKey) {
        // Keys of two characters or fewer give an empty list without reading files; for example,
        // "ab" is skipped while "abc" is looked up.
        List<GeofencePDB> geofences = new ArrayList<GeofencePDB>();
        if (idKey != null && idKey.length() > 2){
            geofences.addAll(NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").
                    getAbsolutePath(), idKey));
        }
        return geofences;
    }

    /**
     * Checks run in order: a pending connection, the fine-location permission, the manifest
     * declaration, then a non-empty list. Only when all pass does a connection start; each failure
     * reports REGISTER_ERROR instead.
     */
    private void startRegistration() {
        if (isConnecting) {
            Log.alwaysWarn(this.getClass().getName(),
                    "Already trying to connect to Google API client. Abort geofences registering...");
        } else {
            Log.alwaysWarn(this.getClass().getName(),
                    "registering Geofences:\n enabled: " + isServiceDeclared());
            if (!hasLocationPermission()) {
                Log.alwaysWarn(this.getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                        "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            }
            else if (!isServiceDeclared()) {
                Log.alwaysWarn(this.getClass().getName(),
                        "AndroidGeofencingService must be declared in the application Manifest.xml");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                        "AndroidGeofencingService must be declared in the application Manifest.xml");
            } else {
                Log.alwaysWarn(this.getClass().getName(), "Registering Android Geofences .....");
                // The list holds every geofence appended by addGeofences across calls since the
                // last unregistration, not only those from the latest call.
                if (!geofences.isEmpty()) {
                    connectApiClient(registerCallbacks);
                } else {
                    notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                            "No GPS Geofences to register ...");
                    Log.alwaysWarn(this.getClass().getName(), "No GPS Geofences to register ...");
                }
            }
        }
    }

    /**
     * A new client is built for each attempt. Connection callbacks select register or unregister,
     * while failures share one listener.
     */
    private void connectApiClient(GoogleApiClient.ConnectionCallbacks callbacks) {
        apiClient = new GoogleApiClient.Builder(context).
                addApi(LocationServices.API).
                addConnectionCallbacks(callbacks).
                addOnConnectionFailedListener(connectionFailedListener).build();
        apiClient.connect();
        isConnecting = true;
    }

    /**
     * The permission is checked again because it can be revoked between the request and the
     * connection.
     */
    private GoogleApiClient.ConnectionCallbacks registerCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            isConnecting = false;
            if (!hasLocationPermission()) {
                Log.alwaysWarn(this.getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                        "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            } else {
                PendingIntent pendingIntent = createPendingIntent();
                // Sends the whole accumulated list, including geofences appended by earlier calls.
                GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();
                LocationServices.GeofencingApi.addGeofences(apiClient, request, pendingIntent).
                        setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(Result result) {
                                // The raw ResultCallback hands back a Result, which is cast to the
                                // Status returned by the geofencing call.
                                handleStatus((Status) result);
                            }
                            public void handleStatus(Status status) {
                                if (status.isSuccess()) {
                                    // The flag records the last successful outcome; isRegistered
                                    // reads it back later.
                                    PreferenceUtils.putBoolean(context, "android_geofencing_registered", true);
                                    notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, "Android geofencing registered!");
                                    Log.alwaysWarn(this.getClass().getName(), "Android geofencing registered!");
                                    Log.restricted(this.getClass().getName(), "ApiClient -- REGISTER SUCCESSFUL");
                                } else {
                                    String errorMessage = "Registering failed: " + status.getStatusMessage();
                                    notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, errorMessage);
                                    Log.alwaysError(this.getClass().getName(), errorMessage);
                                }
                                // Runs on both success and failure, so every answered request
                                // releases its connection.
                                apiClient.disconnect();
                            }
                        });
            }
        }
        @Override
        public void onConnectionSuspended(int i) {
            // Reports REGISTER_ERROR with the suspension cause code.
            String msg = "onConnectionSuspended: " + i;
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, msg);
            Log.alwaysError(this.getClass().getName(), msg);
            Log.restricted(this.getClass().getName(), "ApiClient -- FAILED");
        }
    };

    /**
     * Shared by the register and unregister flows; either way it clears isConnecting and reports
     * REGISTER_ERROR.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            isConnecting = false;
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "GoogleApiClient -- FAILED");
            Log.restricted(this.getClass().getName(), "GoogleApiClient -- FAILED");
        }
    };

    private void notifyStatus(TNAOWAKEUP_REGISTER_STATUS status, String msg) {
        if (registrationListener != null) registrationListener.onStatusChanged(status, msg);
    }

    /**
     * Needs the same permission as registration. There is no empty-list check here; the connected
     * callback handles that case.
     */
    private void unregisterGeofences() {
        if (isConnecting) {
            Log.alwaysWarn(this.getClass().getName(),
                    "Already trying to connect to Google API client. Abort geofences unregistering...");
        } else {
            if (!hasLocationPermission()) {
                Log.alwaysWarn(this.getClass().getName(), "Geofencing unregistration needs ACCESS_FINE_LOCATION permission ");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR,
                        "Geofencing unregistration needs ACCESS_FINE_LOCATION permission ");
            } else {
                connectApiClient(unregisterCallbacks);
            }
        }
    }

    /**
     * Removes by request id, so only the names in the current list are removed from Play services.
     */
    private GoogleApiClient.ConnectionCallbacks unregisterCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            isConnecting = false;
            if (!hasLocationPermission()) {
                Log.alwaysWarn(this.getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                        "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            } else {
                List<String> geofenceNames = new ArrayList<String>();
                for (Geofence geofence : geofences) {
                    geofenceNames.add(geofence.getRequestId());
                }
                // With an empty list nothing is removed and no status is reported.
                if (geofenceNames.size() > 0) {
                    LocationServices.GeofencingApi.removeGeofences(apiClient, geofenceNames).
                            setResultCallback(new ResultCallback() {
                                @Override
                                public void onResult(Result result) {
                                    handleStatus((Status) result);
                                }
                                public void handleStatus(Status status) {
                                    if (status.isSuccess()) {
                                        // After success the flag is false and the list is emptied,
                                        // so the next registration starts fresh.
                                        PreferenceUtils.putBoolean(context, "android_geofencing_registered", false);
                                        geofences.clear();
                                        notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTERED, "Geofences removed");
                                        Log.alwaysWarn(this.getClass().getName(), "Geofences removed");
                                    } else {
                                        notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR,
                                                "Removing geofencesGPS failed !");
                                        Log.alwaysError(this.getClass().getName(), "Removing geofencesGPS failed !");
                                    }
                                    apiClient.disconnect();
                                }
                            });
                }
            }
        }
        @Override
        public void onConnectionSuspended(int i) {
            String msg = "onConnectionSuspended: " + i;
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, msg);
            Log.alwaysError(this.getClass().getName(), msg);
            Log.restricted(this.getClass().getName(), "ApiClient -- FAILED");
        }
    };

    /**
     * Appends without removing duplicates and skips null conversions; for example, three
     * definitions with one radius 0 append two geofences.
     */
    private void addGeofences(List<GeofencePDB> geofencings) {
        Geofence geofence;
        for (GeofencePDB geofencePDB : geofencings) {
            geofence = toGeofence(geofencePDB);
            if (geofence != null)
                this.geofences.add(geofence);
        }
    }

    private boolean hasLocationPermission() {
        // Fine location is required both before connecting and again once connected.
        return DeviceInfo2.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
    }

    public void setRegistrationListener(NAOWakeUpRegistrationListener listener) {
        this.registrationListener = listener;
    }

    /**
     * A null key or one of two characters or fewer does nothing and reports no status. Otherwise
     * definitions are loaded from files, appended to the list, and the whole list is registered.
     */
    public void registerGeofencesByKey(String locationPrivacy) {
        if (locationPrivacy!= null && locationPrivacy.length() > 2) {
            List<GeofencePDB> geofences = loadGeofences(locationPrivacy);
            if (!geofences.isEmpty()) {
                addGeofences(geofences);
                startRegistration();
            } else {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                        "No GPS geofences to add found, app.json might be missing");
                Log.alwaysWarn(this.getClass().getName(),
                        "No GPS geofences to add found, app.json might be missing");
            }
        }
    }


    public void registerGeofences(List<GeofencePDB> geofencings) {
        // The argument must be non-null. Because the geofences are appended, geofences from
        // earlier calls are registered again along with the new ones.
        if (!geofencings.isEmpty()) {
            addGeofences(geofencings);
            startRegistration();
        } else {
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR,
                    "No GPS Geofences to register ...");
            Log.alwaysWarn(this.getClass().getName(),
                    "No GPS Geofences to register ...");
        }
    }

    public boolean isServiceDeclared() {
        // Matches the manifest entry by fully qualified name, so renaming or moving
        // AndroidGeofencingService also requires changing this string.
        return NaoUtils.isServiceRegistered(context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
    }

    public boolean isRegistered(Context context) {
        // Reads the persisted flag through the given context, so it shows the last successful
        // register or unregister result, not the live state in Play services.
        return PreferenceUtils.getBoolean(context, "android_geofencing_registered");
    }

    public void unregisterGeofencesByKey(String locationPrivacy) {
        if (locationPrivacy!= null && locationPrivacy.length() > 2) {
            List<GeofencePDB> geofenceSources = loadGeofences(locationPrivacy);
            if (!geofenceSources.isEmpty()) {
                // The list is replaced by the key's definitions, so only those names are sent for
                // removal.
                geofences.clear();
                addGeofences(geofenceSources);
                unregisterGeofences();
            } else {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR,
                        "No GPS geofences to delete found , app.json might be missing");
                Log.alwaysWarn(this.getClass().getName(),
                        "No GPS geofences to delete found , app.json might be missing");
            }
        }
    }

    @Override
    public void registerGPSGeofences(ArrayList<GeofencePDB> geofences) {
        Log.alwaysWarn(this.getClass().getName(), "Registering GPS Geofence from native...");
        registerGeofences(geofences);
    }
}
