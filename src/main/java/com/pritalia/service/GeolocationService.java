/*
 * Relays location-SDK callbacks (status, alert and location, via NaoServiceProvider) from one
 * shared object to every registered GeolocationListener, and rebroadcasts alerts and locations as
 * intents whose action is suffixed with the app scheme. Each new location is also sent over a
 * socket.io websocket when the user is connected and the socket is up. connectService must run
 * first: on the first call it stores context, activity and preferences, picks the API keys and
 * initialises the provider, and later calls only reconnect. Socket callbacks and SDK callbacks all
 * share the fields of this single instance.
 */
package com.pritalia.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;

import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.telmeno.INaoServiceProvider;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.webservice.WebserviceUrlBuilder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Implements the provider's callback interface so NaoServiceProvider can push status, alert and
 * location changes here once initialize has registered it.
 */
public class GeolocationService implements INaoServiceProvider {

    private static final String TAG = "GeolocationService";
    private static final Logger logger = Logger.getLogger(GeolocationService.class);
    // la constante qui va identifier d'une manière unique le broacast intent
    public static final String BROADCAST = "com.pritalia.service.GEOLOCATION_SERVICE_DATA";
    public static final String LOCATION = "location";
    public static final String ALERT = "alert";

    /**
     * Stays empty until an alert listed in NaoServiceProvider.Alert arrives, so getLastAlert
     * returns "" before that.
     */
    private String lastAlert = "";

    /**
     * Created lazily by getInstance; every caller shares this one object, including its context,
     * activity, listeners and socket.
     */
    private static GeolocationService instance = null;
    private Context context;
    private Activity activity;
    private SharedPreferences settings;
    private Location userCurrentLocation;

    private BroadcastReceiver receiver;
    private List<GeolocationListener> listeners;
    /**
     * Guards initialize and the provider's init so both run only on the first connectService call.
     */
    private boolean initialized;
    private Location lastLocation;
    private TNAOFIXSTATUS lastStatus;
    private String microServiceApiKey;
    private String locationServiceApiKey;

    private GeolocationService() {
    }

    public static GeolocationService getInstance() {
        if (instance == null) {
            instance = new GeolocationService();
        }
        return (instance);
    }

    public void initialize(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        settings = context.getSharedPreferences("appPreferences", Activity.MODE_PRIVATE);
        // Get code to activate Emulated Location from preferences
        boolean isDev = Const.BuildType.DEV.toString().equals(BuildConfig.BUILD_TYPE);
        boolean isReal = Const.BuildType.PO.toString().equals(BuildConfig.BUILD_TYPE);
        boolean isRecette = Const.BuildType.RECETTE.toString().equals(BuildConfig.BUILD_TYPE);
        boolean isEmulatedLocation = (isDev || isReal || isRecette ) && context.getSharedPreferences("appPreferences", Activity.MODE_PRIVATE).getBoolean("locationEmulation", false);

        // In emulation the KML track is copied out first and the location key becomes "emulator";
        // this needs a DEV, PO or RECETTE build plus the locationEmulation preference set to true.
        if (isEmulatedLocation) {
            copyKmlFileToExternalStorage();
            locationServiceApiKey = "emulator";
        } else {
            locationServiceApiKey = Centre.getInstance().getConfig().getGeolocTelmenoApiKey();
        }
        // The micro-service key always comes from the centre config, so outside emulation both
        // keys hold the same value.
        microServiceApiKey = Centre.getInstance().getConfig().getGeolocTelmenoApiKey();
        NaoServiceProvider.getInstance().registerServiceListener(this);
        initialized = true;
        logger.d("instanciated with location key and nao micro key");
    }

    // permet d'ajouter un listener
    public void registerListener(GeolocationListener listener) {
        // Duplicates are not checked, so a listener registered twice is notified twice per event.
        if (listeners == null) {
            listeners = new ArrayList<GeolocationListener>();
        }
        listeners.add(listener);
    }

    // permet de supprimer un listener
    public void unregisterListener(GeolocationListener listener) {
        // List.remove drops only the first match, so a listener registered twice needs two
        // unregister calls.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns true in every case; SDK or socket failures are not reported to the caller.
     */
    public boolean connectService(Context context, boolean awakenByRecoveryService) {
        return connectService(context, null, awakenByRecoveryService);
    }

    public boolean connectService(Context context, Activity callerContext, boolean awakenByRecoveryService) {
        if (!initialized) {
            // First connection initializes lazily; with the two-argument overload the activity
            // stays null, disabling fragment updates. The SDK's handles are made once; later
            // calls only start them again.
            initialize(context, callerContext);
            NaoServiceProvider.getInstance().init(this.context, locationServiceApiKey, microServiceApiKey);
        }
        logger.d("connect service GeolocationService");
        // Uses this.context from the first call, so the context passed on later calls is ignored.
        // The provider is reconnected on every call.
        NaoServiceProvider.getInstance().connect(this.context, locationServiceApiKey, microServiceApiKey);

        // Creates the socket on the first eligible call, otherwise reconnects an existing one that
        // dropped.
        initWebSocket();
        return true;
    }

    /**
     * Stops only the SDK services; the websocket stays open until disconnectWebSocket is called.
     */
    public void disconnectService() {
        logger.d("Disconnect service GeolocationService");
        NaoServiceProvider.getInstance().disconnectBothServices();
    }

    /**
     * Reads a separate preference file from the "appPreferences" one held in settings, and needs
     * initialize to have set context.
     */
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("GeolocationService", Context.MODE_PRIVATE);
    }

    private void copyKmlFileToExternalStorage() {
        String naoAssetDir = "nao/";
        String naoStorageDir = ".nao/";
        String kmlFileName = "nao.kml";

        // The SDK's replay reads the track from the app's external files dir.
        String rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        // The path ends with "/", so the track lands at <external files dir>/.nao/nao.kml.
        String kmlPathName = rootDir + "/" + naoStorageDir;
        String kmlPathNameWithFile = kmlPathName + kmlFileName;

        File kmlPath = new File(kmlPathName);
        File kmlPathWithFile = new File(kmlPathNameWithFile);

        InputStream in;
        OutputStream out = null;

        try {
            //create directory for SD Card
            if (!kmlPath.exists()) {
                kmlPath.mkdirs();
            }
            //supprimer le fichier kml s'il existe dejà pour le remplacer par le notre
            if (kmlPathWithFile.exists()) {
                // Deleting first makes the copy replace any older track instead of writing over
                // it.
                kmlPathWithFile.delete();
            }

            //---Copie du fichier kml depuis assets vers la SDcard---
            in = context.getAssets().open(naoAssetDir + kmlFileName);
            out = new FileOutputStream(kmlPathWithFile);

            byte[] buff = new byte[1024];
            int read;

            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            logger.d("fichier kml copié sur la sd " + kmlPathNameWithFile);

        } catch (IOException e) {
            logger.e("erreur lors de la copie du fichier kml de la geoloc", e);
        } finally {
            // The output stream is closed whether the copy succeeded or threw.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.e("erreur lors de la copie du fichier kml de la geoloc", e);
                }
            }
        }
    }

    /**
     * Any other status, including null, yields an empty label.
     */
    public String getStatusLabel(TNAOFIXSTATUS status) {
        String statusLabel = "";
        if (status == TNAOFIXSTATUS.NAO_OUT_OF_SERVICE) {
            statusLabel = "OUT OF SERVICE";
        } else if (status == TNAOFIXSTATUS.NAO_TEMPORARY_UNAVAILABLE) {
            statusLabel = "TEMPORARILY UNAVAILABLE";
        } else if (status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE) {
            statusLabel = "AVAILABLE";
        }
        return statusLabel;
    }

    /**
     * Only setLastLocation writes this field; onLocationChanged stores into userCurrentLocation
     * instead.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Null until the first onStatusChanged call.
     */
    public TNAOFIXSTATUS getLastStatus() {
        return lastStatus;
    }

    public String getLastAlert() {
        return lastAlert;
    }

    @Override
    public void onAlertChanged(String alert) {
        logger.i("onAlertChanged : " + alert);

        // Unknown alerts do not update lastAlert but are still passed to listeners and broadcast.
        if (NaoServiceProvider.Alert.contains(alert)) {
            lastAlert = alert;
        }

        if (listeners != null && listeners.size() > 0) {
            for (GeolocationListener listener : listeners) {
                listener.onAlertChanged(alert);
            }
        } else {
            logger.w("no listener registered to get the alert update");
        }
        // envoi de l'alerte via un broadcast
        Intent i = new Intent(GeolocationService.BROADCAST + "." + context.getString(R.string.app_scheme));
        // The action is BROADCAST plus "." plus the app scheme, the same action used for location
        // broadcasts; receivers tell them apart by the ALERT or LOCATION extra.
        i.putExtra(GeolocationService.ALERT, alert);
        context.sendBroadcast(i);
    }

    @Override
    public void onDisplayHeadingCalibration() {
        // TODO handle event here : display a dialog that needs to be approved by the user to calibrate the heading.
        logger.w("onDisplayHeadingCalibration : need to display alert about heading calbration...");
    }

    /**
     * SDK alerts arriving here are dropped; only onAlertChanged relays alerts.
     */
    @Override
    public void onFireNaoAlert(NaoAlert naoAlert) {
    }

    @Override
    public void onStatusChanged(TNAOFIXSTATUS status) {
        logger.d("onStatusChanged :" + getStatusLabel(status));
        // Stored before notifying, so a listener calling getLastStatus sees the new value.
        lastStatus = status;
        if (listeners != null && listeners.size() > 0) {
            for (GeolocationListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        } else {
            logger.d("no listener registered to get the status update");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before sendUserPosition, which reads this field; the socket emit happens before
        // listeners and the broadcast.
        userCurrentLocation = location;
        sendUserPosition();

        if (listeners != null && listeners.size() > 0) {
            for (GeolocationListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        } else {
            logger.w("no listener registered to get the location update");
        }

        // envoi de la localisation via un broadcast
        Intent i = new Intent(GeolocationService.BROADCAST + "." + context.getString(R.string.app_scheme));
        // Location is Parcelable, so the whole fix travels as an intent extra.
        i.putExtra(GeolocationService.LOCATION, location);
        context.sendBroadcast(i);
    }

    /** *************** Méthode pour Web socket ********* */
    private Handler handler;
    /**
     * Non-null once a socket has been created; disconnectWebSocket resets it so the next
     * initWebSocket builds a new one.
     */
    private Socket mSocket;
    /**
     * Set from socket callbacks; sendUserPosition also checks mSocket.connected() before emitting.
     */
    private boolean isSocketConnected = false;

    /**
     * Registered for both connect error and connect timeout, so either one marks the socket as not
     * connected.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            isSocketConnected = false;
            Thread thread = new Thread() {

                @Override
                public void run() {
                    // The first argument may be an Exception or some other object, so it is
                    // checked before logging with a stack trace.
                    if (args[0] instanceof Exception) {
                        logger.e("onConnectError", (Exception) args[0]);
                    } else {
                        logger.e("onConnectError");
                    }
                }
            };
            thread.start();
        }
    };

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            isSocketConnected = true;
        }
    };

    /**
     * The socket calls back on its own thread, so the fragment update is posted to handler, which
     * is bound to the looper of the thread that ran initWebSocket.
     */
    private Emitter.Listener onContactsPositionReceived = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Payload is expected as a JSONObject; it is dropped unless the
                            // current fragment is MeetMeFragment.
                            JSONObject message = (JSONObject) args[0];

                            if (activity != null && activity instanceof ContainerActivity
                                    && ((ContainerActivity) activity).getCurrentFragment() instanceof MeetMeFragment) {
                                ((MeetMeFragment) ((ContainerActivity) activity).getCurrentFragment()).onContactsPositionReceived(message);
                            }
                        }
                    });
                }
            };
            thread.start();
        }
    };

    private void initWebSocket() {
        // A new socket needs a signed-in user and both preferences accepted; if those fail and no
        // socket exists, nothing happens.
        if (mSocket == null && ContainerActivity.isUserConnected() && settings.getBoolean("mmDisclaimerAccepted", false) && settings.getBoolean("mmLocalisationAccepted", false)) {
            handler = new Handler();

            try {
                logger.i("Init web socket");
                IO.Options opts = new IO.Options();
                // Only the websocket transport is allowed, with no polling fallback.
                opts.transports = new String[]{"websocket"};

                //Recuperer l'url du web socket
                String webSocketUrl = WebserviceUrlBuilder.getInstance(context).getWebSocketUrl(ContainerActivity.getCurrentUser().getCustomerId());

                logger.i("webSocketUrl -> " + webSocketUrl);

                if (webSocketUrl != null && webSocketUrl.startsWith("https")) {
                    logger.i("configure https");
                    // Utilise les gestionnaires de confiance par défaut du système
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // Null arguments make the context use the platform's default key and trust
                    // managers.
                    sc.init(null, null, null);

                    opts.secure = true;
                    opts.sslContext = sc;

                    SSLSocketFactory sslSocketFactory = sc.getSocketFactory();

                    // This replaces the default socket factory for every HttpsURLConnection in the
                    // process, not just this socket.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
                }

                mSocket = IO.socket(webSocketUrl, opts);

                // Connection events
                mSocket.on(io.socket.client.Socket.EVENT_CONNECT_ERROR, onConnectError);
                // Timeouts reuse onConnectError, so both clear isSocketConnected.
                mSocket.on(io.socket.client.Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.on(io.socket.client.Socket.EVENT_CONNECT, onConnect);

                // Custom event
                mSocket.on("contact-positions", onContactsPositionReceived);

                // Connection is asynchronous; positions are sent only after onConnect has set
                // isSocketConnected.
                mSocket.connect();

            } catch (Exception e) {
                // If the failure comes before IO.socket returns, mSocket stays null and the next
                // connectService tries again.
                logger.e("impossible d'initialiser la websocket", e);
            }
        } else if (mSocket != null && !mSocket.connected()) {
            mSocket.connect();
        }
    }

    public void disconnectWebSocket() {
        logger.d("Disconnect web socket");
        if (mSocket != null) {
            // off takes the same listener objects used with on, which is why the listeners are
            // kept in fields.
            mSocket.disconnect();
            // Connection events
            mSocket.off(io.socket.client.Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.off(io.socket.client.Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.off(io.socket.client.Socket.EVENT_CONNECT, onConnect);

            // Custom event
            mSocket.off("contact-positions", onContactsPositionReceived);

            // Resetting to null lets the next initWebSocket build a fresh socket, subject to the
            // same checks.
            mSocket = null;
        }
    }

    private void sendUserPosition() {
        try {
            // Needs a known location, a signed-in user and a connected socket; any exception here,
            // including from JSONObject.put, is only logged.
            if (userCurrentLocation != null && ContainerActivity.isUserConnected() && isSocketConnected && mSocket.connected()) {
                // Visibility comes from the mmVisibilityAuto preference and defaults to false.
                boolean active = settings != null && settings.getBoolean("mmVisibilityAuto", false);

                boolean onSocialMap = activity != null && activity instanceof ContainerActivity && (((ContainerActivity) activity).getCurrentFragment() instanceof MeetMeFragment);

                // TODO je pense que je dois mettre le paramètre active = true si on est dans la page map
                JSONObject position = new JSONObject();
                // Longitude maps to x and latitude to y, while altitude and accuracy in metres
                // fill z and precision.
                position.put("x", userCurrentLocation.getLongitude());
                position.put("y", userCurrentLocation.getLatitude());
                position.put("z", userCurrentLocation.getAltitude());
                position.put("precision", userCurrentLocation.getAccuracy());
                position.put("active", active);
                position.put("onSocialMap", onSocialMap);

                // Sent under the "position" event; afterwards, if the plan screen is showing, its
                // user is switched to active status.
                mSocket.emit("position", position);
                logger.i("emit position : " + position);

                // Update PLan
                if (activity != null && activity instanceof ContainerActivity
                        && ((ContainerActivity) activity).getCurrentFragment() instanceof PlanFragment) {
                    ((PlanFragment) ((ContainerActivity) activity).getCurrentFragment()).toggleUserActiveStatus(true);
                }
            }
        } catch (Exception e) {
            logger.e("error on emit position : ", e);
        }
    }
}
