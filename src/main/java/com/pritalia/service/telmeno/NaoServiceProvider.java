/*
 * Process-wide singleton that links NAO SDK callbacks to app listeners and to the SmartPark and
 * SmartArt features. init must run before connect: it stores the context, injects DataManager, and
 * creates the location, geofencing and beacon proximity handles on one API key, then syncs them;
 * connect starts all three. Location updates, fix status and compass-calibration requests are
 * passed on to every registered INaoServiceProvider. Geofence alerts are routed by name: site exit
 * stops location and SmartPark, park entry starts SmartParkService, and art entry fetches a piece
 * of art and posts a notification, subject to limits kept in shared preferences and memory.
 */
package com.pritalia.service.telmeno;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telmeno.naosdk.api.external.NAOBeaconProximityHandle;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.Logger;
import com.pritalia.service.SmartParkService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.webservice.event.EventSmartArt;
import com.pritalia.webservice.service.ServiceBase;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;

public class NaoServiceProvider implements NAOLocationListener, NAOGeofencingListener, NAOBeaconProximityListener, NAOSensorsListener, NAOSyncListener {

    private static final Logger logger = Logger.getLogger(NaoServiceProvider.class);

    /**
     * Alert kinds, matched against SDK alert names by substring rather than by equality.
     */
    public enum Alert{ENTER_SITE("ENTER_SITE"), EXIT_SITE("EXIT_SITE"), ENTER_PARK("ENTER_PARK"), ENTER_ART("ENTER_ART");

        private String name;
        Alert(String name){
            this.name = name;
        }

        /**
         * Case-sensitive substring test against each constant's name(); for example
         * "MALL_ENTER_PARK_3" gives true and "enter_park" gives false. A null name throws
         * NullPointerException.
         */
        public static boolean contains(String name){
            boolean found = false;
            for(Alert a : Alert.values()){
                if (name.contains(a.name())) {
                    found = true;
                    break;
                }
            }
            return found;
        }

        /**
         * Overloads equals with a String argument and does not override equals(Object). It is true
         * when alertName, lowercased, contains this constant's label lowercased, so "my_exit_site"
         * equals EXIT_SITE.
         */
        public boolean equals(String alertName){
            return alertName.toLowerCase().contains(name.toLowerCase());
        }
    }

    /**
     * Appended by registerServiceListener with no duplicate check and never removed in this class,
     * so a listener registered twice is called twice for each event.
     */
    private List<INaoServiceProvider> naoServiceListeners = new ArrayList<>();;

    /**
     * Eager singleton created when the class loads; its constructor also registers it on the
     * ServiceBase bus at that moment.
     */
    private static NaoServiceProvider instance = new NaoServiceProvider();

    /**
     * Alert names notified while the smartArtAllPush key exists. It is held only in memory, so it
     * starts empty in each new process, unlike the per-alert keys kept in preferences.
     */
    private List<String> smartArtAlertList = new ArrayList<>();

    /**
     * Set by init and replaced by connect. The alert, SmartPark and SmartArt paths all read
     * preferences and system services through it, so they need it set.
     */
    private Context mContext;

    private NAOLocationHandle mLocationHandle;
    private NAOGeofencingHandle mGeofencingHandle;
    private NAOBeaconProximityHandle mBeaconProximityHandle;

    /**
     * Holds the most recent code from onError. It is not cleared, so it is logged again on every
     * later status change until another error replaces it.
     */
    private NAOERRORCODE mLastErrorCode;

    /**
     * Filled through the application's Dagger component in init; retrievePieceOfArt skips fetching
     * while it is null.
     */
    @Inject
    DataManager mDataManager;

    /**
     * Chooses HIGH over LOW power when a fix becomes available. ENTER_PARK alerts set it, and only
     * setSmartParkMode can clear it.
     */
    private boolean smartParkMode;


    /**
     * Private, so getInstance is the only way in; registering on the bus here subscribes the
     * singleton as soon as the class loads.
     */
    private NaoServiceProvider() {
        ServiceBase.getBus().register(this);
    }

    @Override
    public void onError(final NAOERRORCODE naocode, final String s) {
        // Only records the code; onLocationStatusChanged logs it later.
        this.mLastErrorCode = naocode;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Each location goes to every registered listener in registration order.
        if (naoServiceListeners != null) {
            for (INaoServiceProvider mNaoListener : naoServiceListeners) {
                mNaoListener.onLocationChanged(location);
            }
        }
    }

    @Override
    public void onLocationStatusChanged(TNAOFIXSTATUS status) {
        logger.d("naoLocation onStatusChanged " + status.name());

        // A fix applies HIGH power in SmartPark mode and LOW otherwise, through
        // setPowerRequirement on all three handles; every other status is only logged.
        if (status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE) {
            // FIXED: you are on site
            if (smartParkMode) setPowerRequirement(TPOWERMODE.HIGH);
            else setPowerRequirement(TPOWERMODE.LOW);
        } else if (status == TNAOFIXSTATUS.NAO_TEMPORARY_UNAVAILABLE) {
            // position temporarily unavailable
            logger.w("TEMPORARILY_UNAVAILABLE !");
        } else if (status == TNAOFIXSTATUS.NAO_OUT_OF_SERVICE) {
            logger.w("OUT_OF_SERVICE !");
        } else {
            logger.w("unexpected Service status!");
        }
        // Listeners are told of every status, including unexpected ones, after any power change.
        if (naoServiceListeners != null) {
            for (INaoServiceProvider mNaoListener : naoServiceListeners) {
                mNaoListener.onStatusChanged(status);
            }
        }

        NAOERRORCODE naoErrorCode = getLastErrorCode();

        if (naoErrorCode == null) {
            logger.d("no error occurred");
        } else {

            String naoErrorMeaning = naoErrorCode.name();

            if (naoErrorMeaning != null) {
                logger.e("error code: " + naoErrorCode + " meaning " + naoErrorMeaning);
            } else {
                logger.e("error code: " + naoErrorCode + " unknown meaning, check your client switch case statement.");
            }
        }

    }

    @Override
    public void onEnterSite(String s) {

    }

    @Override
    public void onExitSite(String s) {

    }

    @Override
    public void onFireNaoAlert(NaoAlert naoAlert) {
        // Every alert reaches each listener's onAlertChanged first. After that, only one branch
        // below runs, chosen by substring in this order, so a name containing both ENTER_SITE and
        // ENTER_PARK is handled only as ENTER_SITE.
        if (naoServiceListeners != null) {
            for (INaoServiceProvider mNaoListener : naoServiceListeners) {
                mNaoListener.onAlertChanged(naoAlert.getName());
            }
        }
        logger.d("ON_FIRE_ALERT : " + naoAlert.getName());
        logger.papertrail(mContext, "Nao alert " + naoAlert.getName(), "SmartPark");

        // Matching uses the constant names case-sensitively, unlike Alert.equals; for example
        // "MALL_EXIT_SITE" takes the EXIT_SITE branch and "mall_exit_site" falls to the last
        // branch.
        if (naoAlert.getName().contains(Alert.ENTER_SITE.name())) {
            logger.d("ENTER_SITE");
            reconnect();
        } else if(naoAlert.getName().contains(Alert.EXIT_SITE.name())) {
            logger.d("EXIT_SITE");
            // Leaving the site stops only the location handle; the geofencing and beacon proximity
            // handles are left running.
            disconnectNaoLocation();
            // When the centre has SmartPark, the service is stopped and its notification with id
            // smartpark_notification is removed.
            if (Centre.getInstance().getConfig().getHasSmartpark()) {
                unregisterFromSmartParkService(mContext);
                ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.id.smartpark_notification);
            }
        } else if (naoAlert.getName().contains(Alert.ENTER_PARK.name())) {
            logger.d("ENTER_PARK");
            // When the centre has SmartPark, the flag makes the next fix choose HIGH power, the
            // service is started, and the entry time in epoch milliseconds is stored as
            // parkedTime.
            if (Centre.getInstance().getConfig().getHasSmartpark()) {
                smartParkMode = true;
                registerToSmartParkSerivce(mContext);
                SharedPreferences sharedPref = mContext.getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
                sharedPref.edit().putLong("parkedTime", System.currentTimeMillis()).apply();
            }
        } else if (naoAlert.getName().contains(Alert.ENTER_ART.name())) {
            logger.d("ENTER_ART");
            // Gated on the global Config flag, not on the centre config used for SmartPark; the
            // full alert name is the lookup key.
            if (Config.getInstance().getHasSmartart()) {
                retrievePieceOfArt(naoAlert.getName());
            }
        } else {
            // Alerts matching none of the four kinds are also passed whole to each listener's
            // onFireNaoAlert.
            logger.d("ELSE!!");
            if (naoServiceListeners != null) {
                for (INaoServiceProvider mNaoListener : naoServiceListeners) {
                    mNaoListener.onFireNaoAlert(naoAlert);
                }
            }
        }

    }

    @Override
    public void onProximityChange(TBEACONSTATE tbeaconstate, String s) {

    }

    @Override
    public void onBeaconRange(int i, String s) {

    }

    @Override
    public void requiresCompassCalibration() {
        if (naoServiceListeners != null) {
            for (INaoServiceProvider mNaoListener : naoServiceListeners) {
                mNaoListener.onDisplayHeadingCalibration();
            }
        }
    }

    @Override
    public void requiresWifiOn() {

    }

    @Override
    public void requiresBLEOn() {

    }

    @Override
    public void requiresLocationOn() {
        logger.w("onLocOsOff : Loc OS sensor is off !!!");
    }

    @Override
    public void onSynchronizationSuccess() {

    }

    @Override
    public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String s) {

    }

    public static NaoServiceProvider getInstance() {
        return instance;
    }

    /**
     * There is no null or duplicate check, and this class has no way to remove a listener.
     */
    public void registerServiceListener(INaoServiceProvider naoMicroListener) {
        naoServiceListeners.add(naoMicroListener);
    }

    /**
     * Creates the handles that connect, setPowerRequirement and the disconnect methods act on. All
     * three use apiKeyLocationService, MyNaoService as service class and this singleton as
     * listeners.
     */
    public void init(Context ctx, String apiKeyLocationService, String apiKeyMicroService) {

        logger.d("init with locationApiKey and microApiKey");

        this.mContext = ctx;

        ((URApplication)mContext.getApplicationContext()).getComponent().inject(this);

        mLocationHandle = new NAOLocationHandle(ctx, MyNaoService.class, apiKeyLocationService, this, this);
        mGeofencingHandle = new NAOGeofencingHandle(ctx, MyNaoService.class, apiKeyLocationService, this, this);
        mBeaconProximityHandle = new NAOBeaconProximityHandle(ctx, MyNaoService.class, apiKeyLocationService, this, this);

        // The sync callbacks in this class do nothing, so nothing waits for the syncs, and connect
        // may run before they finish.
        mLocationHandle.synchronizeData(this);
        mGeofencingHandle.synchronizeData(this);
        mBeaconProximityHandle.synchronizeData(this);
    }

    /**
     * Dereferences the handles without null checks, so calling it before init throws
     * NullPointerException; it also replaces the stored context.
     */
    public void connect(Context ctx, String apiKeyLocationService, String apiKeyMicroService) {

        logger.d("connect with locationApiKey and microApiKey");

        this.mContext = ctx;

        mLocationHandle.start();
        mGeofencingHandle.start();
        mBeaconProximityHandle.start();
    }

    /**
     * Stops only the location handle; before init the null check makes it do nothing.
     */
    public void disconnectNaoLocation() {
        logger.d("Disconnect Nao Location");
        if (mLocationHandle != null) {
            mLocationHandle.stop();
        }
    }

    /**
     * Each handle is checked for null separately, so calling this before init throws nothing.
     */
    public void disconnectBothServices() {
        logger.d("Disconnect Nao Location and Nao Micro");
        if (mLocationHandle != null) {
            mLocationHandle.stop();
        }
        if(mGeofencingHandle != null){
            mGeofencingHandle.stop();
        }
        if(mBeaconProximityHandle != null){
            mBeaconProximityHandle.stop();
        }
    }

    private void reconnect() {
        logger.d("Connect Nao Location");
    }


    /**
     * Only mLocationHandle is checked for null; the other two are used directly, which works after
     * init because init creates all three together. Exceptions from the SDK calls are logged and
     * not rethrown.
     */
    public void setPowerRequirement(TPOWERMODE powerMode) {
        logger.d("setPowerRequirement : " + powerMode);

        try {
            if (mLocationHandle != null) {
                mLocationHandle.setPowerMode(powerMode);
                mGeofencingHandle.setPowerMode(powerMode);
                mBeaconProximityHandle.setPowerMode(powerMode);
                logger.papertrail(mContext, "Set power requirement " + powerMode, "SmartPark");
            } else {
                logger.e("Error set power requirement (" + powerMode + ") : naoLocationService null");
            }

        } catch (Exception e) {
            logger.e("Error set power requirement (" + powerMode + ")", e);
        }
    }

    private NAOERRORCODE getLastErrorCode() {
        return mLastErrorCode;
    }

    /**
     * Fire an alert
     * @param alertName name of alert
     */
    public void sendAlert(String alertName) {
        // Wraps just the name in a NaoAlert, with zero numbers and null fields, and sends it
        // through onFireNaoAlert, so it follows the same dispatch as an SDK alert, listener calls
        // included.
        onFireNaoAlert(new NaoAlert(0, alertName, null, null, 0L, 0L));
    }

    /**
     * A null ctx makes this do nothing; starting a service that is already running does not create
     * a second instance. The log call uses mContext, not ctx.
     */
    public void registerToSmartParkSerivce(Context ctx) {
        if (ctx != null) {
            logger.i("SmartPark: register to SmartParkService");
            ctx.startService(new Intent(ctx, SmartParkService.class));
            logger.papertrail(mContext, "Register to SmartParkService", "SmartPark");
        }
    }

    /**
     * A null ctx makes this do nothing; stopping a service that is not running has no effect.
     */
    public void unregisterFromSmartParkService(Context ctx) {
        if (ctx != null) {
            logger.i("SmartPark: stop SmartParkService");
            ctx.stopService(new Intent(ctx, SmartParkService.class));
            logger.papertrail(mContext, "Unregister from SmartParkService", "SmartPark");
        }
    }

    /**
     * SMART ART
     */

    private void retrievePieceOfArt(String alertName) {
        // Limits are checked before fetching and again in pieceOfArtLoaded once the result
        // arrives, so a notification posted while the fetch was running is counted too.
        if (canShowSmartArtNotification(alertName)) {
            if (mDataManager != null) {
                mDataManager.getSmartArtByAlertName(alertName).subscribe(new Subscriber<PieceOfArt>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The Throwable is wrapped in a new Exception, and pieceOfArtLoaded then
                        // only logs it.
                        pieceOfArtLoaded(new EventSmartArt(new Exception(e), null, EventSmartArt.TYPE_PUSH));
                    }

                    @Override
                    public void onNext(PieceOfArt pieceOfArt) {
                        // TYPE_PUSH is the type that pieceOfArtLoaded requires before showing
                        // anything.
                        pieceOfArtLoaded(new EventSmartArt(null, pieceOfArt, EventSmartArt.TYPE_PUSH));
                    }
                });
            }
        }
    }

    /**
     * Check if we can show a smart art notification
     * IF the parcours d'art mode hasn't been clicked :
     *  IF there was already a smartArt notification today, we don't show
     *  IF there was already a smartArt notification for THIS alert, we don't show
     * IF the parcours d'art mode has been clicked :
     *  IF there is a smartArt notification for THIS alert already, we don't show
     * @param alertName name of the alert
     * @return boolean
     */
    private boolean canShowSmartArtNotification(String alertName) {
        boolean showSmartArt = true;

        SharedPreferences sharedPref = mContext.getSharedPreferences("smartartPreferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences sharedPrefApp = mContext.getSharedPreferences("appPreferences", Context.MODE_MULTI_PROCESS);

        // smartArtAllPush defaults to false when absent, which selects the daily-limit branch.
        boolean isMultipleSmartArt = sharedPrefApp.getBoolean("smartArtAllPush", false);

        // IF the parcours d'art mode hasn't been clicked
        if (!isMultipleSmartArt) {
            // The stored timestamp defaults to 0 when no push has been recorded. Per-alert keys
            // are never removed in this class, so in this mode an alert notified once is not
            // notified again on a later day, while a new alert name can still be notified once per
            // day.
            if (!DateUtils.isToday(sharedPref.getLong("smartArtPushTimestamp", 0))) {
                // check if there isn't smartart notification for this alert
                if (sharedPref.contains(alertName)) {
                    showSmartArt = false;
                    logger.papertrail(mContext, "NO PUSH SMARTART : another push for this alert already, " +
                            "no push for " + alertName, "SmartPark");
                }
            } else {
                showSmartArt = false;
                logger.papertrail(mContext, "NO PUSH SMARTART : another push already today, " +
                        "no show push for " + alertName, "SmartPark");
            }
        } else {
            // check if there isn't smartart notification for this alert
            if (smartArtAlertList.contains(alertName)) {
                showSmartArt = false;
                logger.papertrail(mContext, "NO PUSH SMARTART : (Parcours d'art) another push for this alert already, " +
                        "no push for " + alertName, "SmartPark");
            }
        }

        return  showSmartArt;
    }

    /**
     * Non-push events and failed loads never notify; a loaded piece is checked against the limits
     * using its own alert name.
     */
    public void pieceOfArtLoaded(EventSmartArt event) {
        if (event.getError() == null) {
            // only push events show a notification
            if (event.getType() == EventSmartArt.TYPE_PUSH) {
                if (canShowSmartArtNotification(event.getResult().getAlertName())) {
                    showSmartArtNotification(event.getResult());
                    logger.papertrail(mContext, "---- PUSH SMARTART (" + event.getResult()
                            .getAlertName() + ") ----", "SmartPark");
                }
            }
        } else {
            // Fetch errors arrive wrapped by new Exception(e), whose message is the cause's
            // toString().
            logger.papertrail(mContext, "NO PUSH SMARTART : problem retrieving art with " +
                    "alert : " + event.getError().getMessage(), "SmartPark");
        }
    }

    /**
     * The piece's order and title are formatted into smartart_notification_content, and the same
     * text serves the collapsed and the expanded views.
     */
    private void showSmartArtNotification(PieceOfArt result) {

        // build notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon))
                        .setSmallIcon(R.drawable.menu_ico_smartart_off)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentTitle(mContext.getString(R.string.pritalia_app_name))
                        .setContentText(mContext.getString(R.string.smartart_notification_content, result.getOrder(), result.getTitle()))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.smartart_notification_content, result.getOrder(), result.getTitle()))
                                .setBigContentTitle(mContext.getString(R.string.pritalia_app_name)))
                        .setAutoCancel(true);

        // ContainerActivity for detail
        Intent notifyIntent = new Intent(mContext, ContainerActivity.class);

        SharedPreferences sharedPrefApp = mContext.getSharedPreferences("appPreferences", Context.MODE_MULTI_PROCESS);

        // If the continuous mode is set, come back to the existing activity, else start a fresh task
        if (sharedPrefApp.getBoolean("smartArtAllPush", false)) notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        else notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(mContext.getString(R.string.app_scheme));
        builder.authority("detail");
        builder.appendQueryParameter("target", "smartArt");
        builder.appendQueryParameter("smartartId", result.getId());

        notifyIntent.setData(builder.build());

        // Request code 0 with FLAG_UPDATE_CURRENT: an existing PendingIntent for an equal intent
        // is reused and its extras are updated.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(notifyPendingIntent);

        Notification n = mBuilder.build();
        // DEFAULT_ALL turns on the default sound, vibration and lights on the built notification.
        n.defaults = Notification.DEFAULT_ALL;

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // With a fixed id, each new SmartArt notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(R.id.smartart_notification, n);

        SharedPreferences sharedPref = mContext.getSharedPreferences("smartartPreferences", Context.MODE_MULTI_PROCESS);

        // Writes both the daily timestamp and a per-alert key, with the alert name itself as the
        // key; canShowSmartArtNotification reads both when continuous mode is off.
        sharedPref.edit()
                .putLong("smartArtPushTimestamp", System.currentTimeMillis())
                .putLong(result.getAlertName(), System.currentTimeMillis())
                .apply();

        // This checks that the key exists, not its value, so the list also grows when
        // smartArtAllPush was stored as false.
        if (sharedPrefApp.contains("smartArtAllPush")) {
            smartArtAlertList.add(result.getAlertName());
        }
    }

    /**
     * The new value takes effect at the next NAO_FIX_AVAILABLE status, not immediately.
     */
    public void setSmartParkMode(boolean smartParkMode) {
        this.smartParkMode = smartParkMode;
    }

    /**
     * Returns the live list, so changes made by callers alter the continuous-mode duplicate check.
     */
    public List<String> getSmartArtAlertList() {
        return smartArtAlertList;
    }

}
