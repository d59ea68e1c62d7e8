/*
 * Watches activity-recognition and location broadcasts to decide when the user has parked a car,
 * and posts a notification naming the nearest known parking lot. onStartCommand connects a
 * GoogleApiClient for activity recognition and registers SmartParkReceiver once. When the
 * connection succeeds, onConnected asks Play Services to deliver activity updates to
 * ActivityRecognitionService through a PendingIntent. The receiver passes activity types to
 * detectActivitySession and records the first location that arrives after walking starts. A
 * driving session followed within two minutes by at least five seconds of walking triggers the
 * positional notification, which is limited to one per day in PROD builds, and onDestroy
 * disconnects, unregisters and resets the session state.
 */
package com.pritalia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.MapUtils;

/**
 * SmartPark Service.
 *
 */
public class SmartParkService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GeolocationListener {

    private static final Logger LOGGER = Logger.getLogger(SmartParkService.class);

    private GoogleApiClient client;
    private Location lastLocation;
    /**
     * Input to the nearest-lot lookup; null when no location has arrived since walking started,
     * which leads to a notification without a position.
     */
    private Location firstWalkingLocation;
    private SharedPreferences smartparkPreferences;
    /**
     * Loaded from preferences on the first lookup and then kept for the service's life, so later
     * preference changes are not seen.
     */
    private String parkingLots;
    /**
     * Upper bound in ms (two minutes) between the last driving update and a confirmed walking
     * session for the walk to count as leaving the car.
     */
    private static final long BETWEEN_DRIVING_AND_WALKING = 120000;
    /**
     * A vehicle report at least 5000 ms after the first one turns the reports into a driving
     * session.
     */
    private static final long DRIVING_SESSION_DURATION = 5000;
    private static final long WALKING_SESSION_DURATION = 5000;
    /**
     * Zero means no such activity has been seen yet; cleanData returns both timestamps to zero.
     */
    private long lastDrivingTimestamp;
    private long lastWalkingTimestamp;
    /**
     * Once true it stays true until cleanData, and every later vehicle report refreshes
     * lastDrivingTimestamp.
     */
    private boolean inDrivingSession;
    private BroadcastReceiver receiver;

    /**
     * Kept so that removeActivityUpdates cancels the same request that onConnected made.
     */
    private PendingIntent pIntent;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LOGGER.d("SmartPark - SmartParkService onStartCommand");
        LOGGER.papertrail(this, "SmartParkService onStartCommand", "SmartPark");

        // get preferences
        smartparkPreferences = getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);

        // register service to activity recognition service
        registerToActivityRecognitionService();

        // Registers an ActivityRecognitionService listener and the geolocation listener, once
        // for the service's life, however often it is started
        if (receiver == null) {
            receiver = new SmartParkReceiver();
            IntentFilter filters = new IntentFilter();
            // Both actions end with the app scheme, so only broadcasts built with the same suffix
            // match.
            filters.addAction("com.pritalia.service.ACTIVITY_RECOGNITION_DATA." + getString(R.string.app_scheme));
            filters.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA." + getString(R.string.app_scheme));
            registerReceiver(receiver, filters);

            // Register to geolocation service
            GeolocationService.getInstance().registerListener(SmartParkService.this);
        }

        // If the system kills the service it recreates it and calls onStartCommand again, possibly
        // with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LOGGER.d("SmartPark - SmartParkService onDestroy");
        LOGGER.papertrail(this, "SmartParkService onDestroy", "SmartPark");
        // Teardown order: stop recognition and the receiver, drop the geolocation listener, reset
        // session state, then leave NAO SmartPark mode.
        super.onDestroy();
        // UnRegister to activity recognition service
        stopActivityRecognition();
        GeolocationService.getInstance().unregisterListener(this);

        cleanData();

        NaoServiceProvider.getInstance().setSmartParkMode(false);
        NaoServiceProvider.getInstance().disconnectNaoLocation();

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LOGGER.d("SmartPark - SmartParkService task removed by user ");
        LOGGER.papertrail(this, "App killed by user", "SmartPark");
        // Stopping here ends the service when the user removes the task, so onDestroy's cleanup
        // runs.
        stopSelf();
    }

    /**
     * Register to activity recognition service
     */
    private void registerToActivityRecognitionService() {
        // Without Play Services no activity data can arrive, so the user gets the generic
        // notification (subject to the daily limit) and the service stops.
        int resp = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resp == ConnectionResult.SUCCESS) {
            LOGGER.i("SmartPark: Google Play Services available");
            // The client is built once and reused across restarts; it connects only when not
            // already connected, and connect is asynchronous, so updates start later in
            // onConnected.
            if (client == null) {
                client = new GoogleApiClient.Builder(this)
                        .addApi(ActivityRecognition.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            if (!client.isConnected()) {
                client.connect();
                LOGGER.i("SmartPark: Connect to activity recognition service");
            } else {
                LOGGER.i("SmartPark: Activity recognition service already connected");
            }
            LOGGER.papertrail(this, "Resgister to ActivityRecogitionService", "SmartPark");
        } else {
            LOGGER.e("SmartPark: This device doesn't have Google Play Services installed");
            showPushNotification();
            // stop service
            stopSelf();
        }
    }

    /**
     * Unregister to activity recognition service
     */
    private void unregisterToActivityRecognitionService() {
        // Guarded so nothing happens if the client was never built or never connected.
        if (client != null && client.isConnected()) {
            LOGGER.i("SmartPark: Disconnect Google API Activity recognition service...");
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, pIntent);
            client.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The intent which will be triggered when activities are detected
        Intent intent = new Intent(this, ActivityRecognitionService.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated connections reuse the same
        // PendingIntent instead of creating another.
        pIntent = PendingIntent.getService(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Start checking for activity updates
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, 0, pIntent);

        LOGGER.i("SmartPark: Activity recognition service: connection success");
        LOGGER.papertrail(this, "ActivityRecogitionService connected", "SmartPark");

        // Emulation mode: simulate a driving session
        SharedPreferences mPrefs = getSharedPreferences("appPreferences", Context.MODE_MULTI_PROCESS);
        // Emulation pretends driving started now. detectActivitySession(IN_VEHICLE) with a zero
        // timestamp sends the generic notification, and setting inDrivingSession lets a later
        // five-second walk trigger the positional one.
        boolean smartParkEmulation = mPrefs.getBoolean("smartParkEmulation", false);
        if (smartParkEmulation) {
            detectActivitySession(DetectedActivity.IN_VEHICLE);
            inDrivingSession = true;
            lastDrivingTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        LOGGER.i("SmartPark: Activity recognition service: connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.e("SmartPark: Activity recognition service: connection failed");
    }

    /**
     * Detect driving and walking sessions.
     * Send push when we are sure that the user has stopped in the parking lot
     *
     * @param activity : activity type returned by the activity recognition service
     */
    private void detectActivitySession(int activity) {
        long elapsedDrivingTime;
        long elapsedWalkingTime;
        long newTime = System.currentTimeMillis();
        // While a timestamp is still zero, its elapsed value equals the whole epoch time, but each
        // case checks for zero first, so that value is never used.
        elapsedDrivingTime = newTime - lastDrivingTimestamp;
        elapsedWalkingTime = newTime - lastWalkingTimestamp;

        LOGGER.d("IN_VEHICLE:" + String.valueOf(2));
        LOGGER.d("ON_FOOT:" + String.valueOf(2));
        LOGGER.d(String.valueOf(activity));

        // Only vehicle and on-foot types are handled; every other activity, including the
        // receiver's -1 default, is ignored.
        switch (activity) {
            case DetectedActivity.IN_VEHICLE:
                // The first vehicle report only starts the clock and sends the generic
                // notification; it does not yet open a driving session.
                if (lastDrivingTimestamp == 0) {
                    // start driving in parking lot
                    lastDrivingTimestamp = System.currentTimeMillis();
                    LOGGER.d("SmartPark: On rentre dans le centre en voiture");
                    LOGGER.papertrail(this, "Start driving", "SmartPark");
                    showPushNotification();

                } else if (elapsedDrivingTime >= DRIVING_SESSION_DURATION || inDrivingSession) {
                    inDrivingSession = true;
                    lastDrivingTimestamp = System.currentTimeMillis();
                    LOGGER.d("SmartPark: On est dans une session de conduite");
                    LOGGER.papertrail(this, "Driving session", "SmartPark");
                }
                break;

            case DetectedActivity.ON_FOOT:
                // The walking timestamp is set once and never refreshed, so every on-foot report
                // from five seconds after it re-evaluates the condition below.
                if (lastWalkingTimestamp == 0) {
                    // start walking in parking lot
                    lastWalkingTimestamp = System.currentTimeMillis();
                    LOGGER.d("SmartPark: On commence a marcher");
                    LOGGER.papertrail(this, "Start walking", "SmartPark");
                } else if (elapsedWalkingTime >= WALKING_SESSION_DURATION) {
                    LOGGER.d("SmartPark: On marche depuis plus de 5s dans le parking");
                    LOGGER.papertrail(this, "Walking session", "SmartPark");
                    // Example: last driving refresh at 100 000 ms, walking started at 150 000 ms,
                    // on-foot report at 156 000 ms. The walk has lasted 6000 ≥ 5000 and the
                    // driving gap is 56 000 ≤ 120 000, so the positional notification is sent;
                    // with a gap above 120 000 the service stops instead.
                    if (inDrivingSession && newTime - lastDrivingTimestamp <= BETWEEN_DRIVING_AND_WALKING) {
                        // Stop driving
                        String[] notificationInfo = calculateNearestLocation(firstWalkingLocation);
                        showPushNotification(notificationInfo);
                    } else {
                        // no previous driving session
                        stopSelf();
                    }
                }
                break;
        }
    }

    /**
     * Returns null when no location is known, which the caller treats as no position; otherwise
     * the lookup uses the cached parking-lot string.
     */
    private String[] calculateNearestLocation(Location location) {
        String[] infos = null;
        if (location != null) {
            if (parkingLots == null) {
                parkingLots = smartparkPreferences.getString("parkingLots", null);
            }
            infos = MapUtils.calculateNearestLocation(this, parkingLots, location);
        }
        return infos;
    }

    private void showPushNotification() {
        showPushNotification(null);
    }

    /**
     * @param infos nearest parking place information, or null if unknown
     */
    private void showPushNotification(String[] infos) {
        // The daily limit applies only when the build type is PROD; in other builds every call may
        // post.
        boolean alreadyPushedToday = false;

        // If a push has been sent once during the current day, do not send any other push
        if (smartparkPreferences.contains("lastNotificationTime") &&
                DateUtils.isToday(smartparkPreferences.getLong("lastNotificationTime", 0)) && BuildConfig.BUILD_TYPE.equals(Const.BuildType.PROD.toString())) {
            alreadyPushedToday = true;
        }


        // If one or more push has been sent during the current day but none without position,
        // and current push has a position, send it.
        if (alreadyPushedToday &&
                smartparkPreferences.getString("smartparkSuggestedPosition", "").equals("unknown") &&
                infos != null && infos[0] != null && infos[1] != null) {
            // We can override smartpark preferences
        }
        // If an another push has been sent this day or the current push has no position, do not override existing parameters
        else if (alreadyPushedToday) {
            LOGGER.d("SmartPark: another push already today -> no push until tomorrow!");
            LOGGER.papertrail(this, "---- PUSH NOT SHOWN ----", "SmartPark");
            stopSelf();
            return;
        }

        // Create instance of notification builder
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.menu_ico_smartpark_off)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(getString(R.string.android_label_welcome))
                .setAutoCancel(true);

        Intent notifyIntent = new Intent(this, ContainerActivity.class);

        // Index 0 is stored as the suggested position and 1 as the parking name, and index 2 is
        // passed as a spot; both 0 and 1 must be non-null for a positional push.
        if (infos != null && infos[0] != null && infos[1] != null) {

            LOGGER.d("SmartPark: show notification with position");
            LOGGER.papertrail(this, "---- PUSH NOTIFICATION WITH POSITION----", "SmartPark");

            String displayedText = MapUtils.getParkingPlaceName(getApplication(), infos[2], infos[1]);

            notificationBuilder.setContentText(getString(R.string.notifications_your_car_is_located_with_param))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.notifications_your_car_is_located_with_param) + "\n" + displayedText)
                            .setBigContentTitle(getString(R.string.android_label_welcome)));

            // Save notification informations with preferences
            smartparkPreferences.edit()
                    .putString("smartparkSuggestedPosition", infos[0])
                    .putString("parkingName", infos[1])
                    .putString("parkingSpot1", infos[2])
                    .apply();

            GAUtils.sendEvent(((URApplication) getApplication()).getGATrackers(), "Map/Smart_Park", "Sense/Parked", "");
        } else {
            if (alreadyPushedToday) {
                LOGGER.d("SmartPark: another push no position already today -> no push until tomorrow!");
                LOGGER.papertrail(this, "---- PUSH NOT SHOWN ----", "SmartPark");
                stopSelf();
                return;
            }

            LOGGER.d("SmartPark: show generic notification");
            LOGGER.papertrail(this, "---- PUSH NOTIFICATION (NO POSITION)----", "SmartPark");

            notificationBuilder.setContentText(getString(R.string.notifications_your_car_may_be_located))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getString(R.string.notifications_your_car_may_be_located))
                            .setBigContentTitle(getString(R.string.android_label_welcome)));

            // Save notification informations as preferences
            smartparkPreferences.edit()
                    .putString("smartparkSuggestedPosition", "unknown")
                    .apply();

            GAUtils.sendEvent(((URApplication) getApplication()).getGATrackers(), "Map/Smart_Park", "Sense/EnterParking/Notification", "");
        }

        // Set notification to return to the app when clicked
        notifyIntent.putExtra("openFromNotification", true);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK makes the
        // tap open a fresh ContainerActivity task.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(notifyPendingIntent);
        // Create a Notification
        Notification notification = notificationBuilder.build();
        // Default values set sound and vibration
        notification.defaults = Notification.DEFAULT_ALL;
        // Send Notification
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(R.id.smartpark_notification,
                        notification);

        // Sauvegarde de l'heure du déclenchement de la notification
        smartparkPreferences.edit().putLong("lastNotificationTime", System.currentTimeMillis()).apply();

        // After the first push of the day the service keeps running so a positional push can
        // follow; after an upgraded push it stops.
        if (alreadyPushedToday) {
            // Do not schedule.
            stopSelf();
        }
    }

    /**
     * Stop activity recognition activity
     */
    private void stopActivityRecognition() {
        unregisterToActivityRecognitionService();
        try {
            LOGGER.d("SmartPark : unregister broadcast receiver");
            // Unregistering a receiver that was never registered throws; catching the exception
            // lets onDestroy finish its cleanup.
            unregisterReceiver(receiver);
        } catch (RuntimeException e) {
            LOGGER.e("SmartPark : Cannot unregister SmartPark broadcast receiver: " + e.getMessage());
        }
        LOGGER.papertrail(this, "Stop Activity recognition", "SmartPark");
    }

    /**
     * Clean session data
     */
    private void cleanData() {
        // Resets every session marker to its "not seen" value, so the detection rules start over.
        inDrivingSession = false;
        lastWalkingTimestamp = 0;
        lastDrivingTimestamp = 0;
        lastLocation = null;
        firstWalkingLocation = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        LOGGER.d("SmartPark: new location received " + location.toString());
        lastLocation = location;
    }

    @Override
    public void onAlertChanged(String alert) {

    }

    @Override
    public void onStatusChanged(TNAOFIXSTATUS fixStatus) {

    }

    /**
     * Inner class for Broadcast receiver
     */
    private class SmartParkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The two broadcast actions are told apart by their extras, not by the action string.
            if (intent.hasExtra("mostProbableActivity")) {
                LOGGER.d("SmartPark broadcast receiver: new activity from ActivityRecognitionService");

                // most probable activity type
                int activity = intent.getIntExtra("mostProbableActivity", -1);
                detectActivitySession(activity);

                LOGGER.papertrail(SmartParkService.this, "Activity retained: " + ActivityRecognitionService.toString(activity).toUpperCase(), "SmartPark");
            } else if (intent.hasExtra("location")) {
                lastLocation = intent.getParcelableExtra("location");

                // first location received since walking started
                if (firstWalkingLocation == null && lastWalkingTimestamp > 0) {
                    firstWalkingLocation = lastLocation;

                    LOGGER.papertrail(SmartParkService.this, "First walking location : " + String.valueOf(firstWalkingLocation), "SmartPark");
                    LOGGER.d("SmartPark : first walking location " + String.valueOf(firstWalkingLocation));
                }
            }
        }
    }
}
