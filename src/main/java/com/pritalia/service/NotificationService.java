/*
 * Polls two friend-related requests every ten seconds while the service is alive and rebroadcasts
 * their results inside the app. onCreate captures the customer id and the session's bearer token
 * and secret once, then starts a Timer whose task hops onto the Handler. On each tick the task
 * rereads the auth value, checks connectivity and the captured fields, and submits both requests
 * through Datas. A success broadcasts the JSON as a "data" string extra, under an action made of
 * the app scheme plus the request or history suffix. A "401" failure broadcasts the error action
 * with no extras, and onDestroy cancels the timer.
 */
package com.pritalia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;
import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NotificationService extends Service {
    
    /**
     * ACTIONS.
     */
    public static final String SERVICE_NOTIFICATION_REQUEST = ".service.notification.request";
    public static final String SERVICE_NOTIFICATION_HISTORY = ".service.notification.history";
    public static final String SERVICE_NOTIFICATION_ERROR = ".service.notification.error";
    
    /**
     * LOGGER.
     */
    private static final Logger logger = Logger.getLogger(NotificationService.class);
    
    /**
     * Polling interval.
     */
    public static final long SERVICE_INTERVAL = 1000 * 10;
    
    
    /**
     * Bound to the looper of the thread that creates the service, so each Timer tick's work runs
     * on that thread rather than on the Timer's own background thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer     = null;
    // Datas
    private Datas manager;
    /**
     * Read only in onCreate, so if no current user exists at creation it stays null and every tick
     * is skipped for the service's life.
     */
    private String numFid;
    /**
     * Holds "Bearer " plus the session token; it stays null, and polling never happens, when the
     * session was missing or invalid at creation.
     */
    private String token;
    private String secret;
    /**
     * Unlike the other credentials, this is refreshed from ContainerActivity at the start of every
     * tick.
     */
    private String auth;
    private Context mcontext;
    
    
    
    @Override
    public void onCreate() {
        manager = Datas.getInstance();
        mcontext = this;
        if(ContainerActivity.getCurrentUser() != null){
            numFid = ContainerActivity.getCurrentUser().getCustomerId();
        }
        // Token and secret are set together, only from a valid session.
        GSSession session = GSAPI.getInstance().getSession();
        if (session != null && session.isValid()) {
            token = "Bearer " + session.getToken();
            secret = session.getSecret();
        }
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // A zero delay runs the first poll at once, then every SERVICE_INTERVAL (10 000 ms);
        // fixed-rate scheduling makes up for ticks that ran late.
        mTimer.scheduleAtFixedRate(new ActualizeContactRequestTask(), 0, SERVICE_INTERVAL);
        
    }
    
    @Override
    public void onDestroy() {
        // Stops future ticks; a runnable already posted to mHandler can still run after this.
        mTimer.cancel();
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Start-only service: null refuses binding.
        return null;
    }
    
    
    class ActualizeContactRequestTask extends TimerTask {
    
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Refresh the auth token
                    auth = ContainerActivity.getToken();
                    // All four guards must pass; a tick that fails any of them does nothing, and
                    // the next tick ten seconds later tries again.
                    if (Utils.isInternetConnected(NotificationService.this) && numFid != null && token != null && auth != null) {
                        
                        // The two requests are issued back to back, and nothing orders their
                        // callbacks or broadcasts relative to each other.
                        manager.submitGetUserFriendRequests(mcontext, numFid, auth, token, secret, new DataAndErrorCallback<JSONObject>() {
                            @Override
                            public void dataLoadingFailed(final boolean isInternetConnected, final String errorMessage) {
                                logger.e(errorMessage);
                                // Only the exact message "401" sends the error broadcast; every
                                // other failure is only logged.
                                if(errorMessage.equals("401")){
                                    Intent response = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_ERROR);
                                    // Restricting the intent to this package keeps other apps'
                                    // receivers from getting it.
                                    response.setPackage(getPackageName());
                                    sendBroadcast(response);
                                }
                            }
                            
                            @Override
                            public void dataLoaded(final JSONObject data) {
                                Intent response = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_REQUEST);
                                // The JSON is carried as its string form, so receivers must parse
                                // it again.
                                response.putExtra("data", data.toString());
                                response.setPackage(getPackageName());
                                sendBroadcast(response);
                            }
                        });
                    
                        manager.submitGetUserFriendshipHistory(mcontext, numFid, auth, token, secret,new DataAndErrorCallback<JSONObject>() {
                            @Override
                            public void dataLoadingFailed(final boolean isInternetConnected, final String errorMessage) {
                                logger.e(errorMessage);
                                if(errorMessage.equals("401")){
                                    Intent response = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_ERROR);
                                    response.setPackage(getPackageName());
                                    sendBroadcast(response);
                                }
                            }
                            
                            @Override
                            public void dataLoaded(final JSONObject data) {
                                Intent response = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_HISTORY);
                                response.putExtra("data", data.toString());
                                response.setPackage(getPackageName());
                                sendBroadcast(response);
                            }
                        });
                    }
                    
                }
            });
        }
    }
}
