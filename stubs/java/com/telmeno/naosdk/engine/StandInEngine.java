// Stand-in for the SDK's native engine (libnaojni): keeps the clients registered with it, answers a
// sync, gives the local dirs and its version, and reads the geofence and alert files. It computes no
// locations: fixes come from the SDK's own replay code.
package com.telmeno.naosdk.engine;

import android.util.Log;

import com.telmeno.naosdk.api.CGeofencePolygon;
import com.telmeno.naosdk.api.CRegionData;
import com.telmeno.naosdk.api.DeviceInfo;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOBeaconConfigSynchroClient;
import com.telmeno.naosdk.api.INAOBeaconRegionClient;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.IPlatformThreadFactory;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.ISynchroBroker;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconFota;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.CampaignFota;
import com.telmeno.naosdk.fota.CampaignState;
import com.telmeno.naosdk.fota.INAOBeaconConfCommands;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInEngine extends INAOServiceManager {
    private static final String TAG = "StandInEngine";
    private static final String VERSION = "V1.0.0-0";
    private static final String APP_FILE = "app.json";

    private final String userDataPath;
    /** Registered clients, by client, with the name they registered under. */
    private final Map<Object, String> clients = Collections.synchronizedMap(new LinkedHashMap<Object, String>());
    private final Map<Object, TPOWERMODE> powerModes = Collections.synchronizedMap(new LinkedHashMap<Object, TPOWERMODE>());
    private final Set<TSENSORTYPE> bypassedSensors = Collections.synchronizedSet(EnumSet.noneOf(TSENSORTYPE.class));
    private final List<LocationFix> userLocations = Collections.synchronizedList(new ArrayList<LocationFix>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private IGPSGeofencingManager gpsGeofenceController;
    private String rootURL = getDefaultRootURLOf();
    private boolean started;
    private boolean autoStartStop;
    private boolean memsRecording;
    private String loggingName;
    private int minTimeBetweenSyncs;
    private int mainLoopSleepIntervalMs;

    private final ISensorObserver sensorObserver = new ISensorObserver() {
        @Override
        public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
            if (loggingName != null && !bypassedSensors.contains(type)) {
                log.add("measurement " + type + " " + data.length + " bytes");
            }
        }
    };

    public StandInEngine(ISensorProxyFactory proxyFactory, IPlatformThreadFactory threadFactory,
                         ISynchroBroker broker, DeviceInfo deviceInfo, String userDataPath) {
        this.userDataPath = userDataPath;
    }

    // ---- the static entry points of INAOServiceManager ----

    public static INAOServiceManager createInstanceOf(ISensorProxyFactory proxyFactory, IPlatformThreadFactory threadFactory,
                                                      ISynchroBroker broker, DeviceInfo deviceInfo, String prefsDir) {
        return new StandInEngine(proxyFactory, threadFactory, broker, deviceInfo, prefsDir);
    }

    public static String getSoftwareVersionOf() {
        return VERSION;
    }

    public static String getDefaultRootURLOf() {
        return "http://localhost/";
    }

    public static String getAPIKeyRelDirectoryOf(String apiKey) {
        return apiKey;
    }

    /**
     * The GPS geofences of the site: the "geofences" array of the app file in the key's directory,
     * each with name, lat, lon and radius. No file gives an empty list.
     */
    public static ArrayList<GeofencePDB> getGeofenceGPSOf(String naoDir, String apiKey) {
        ArrayList<GeofencePDB> result = new ArrayList<>();
        File appFile = new File(new File(naoDir, getAPIKeyRelDirectoryOf(apiKey)), APP_FILE);
        if (!appFile.isFile()) {
            return result;
        }
        try {
            JSONArray geofences = new JSONObject(read(appFile)).optJSONArray("geofences");
            for (int i = 0; geofences != null && i < geofences.length(); i++) {
                JSONObject g = geofences.getJSONObject(i);
                result.add(new GeofencePDB(g.getString("name"), g.getDouble("lat"), g.getDouble("lon"),
                        (float) g.getDouble("radius")));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "cannot read " + appFile + ": " + e);
        }
        return result;
    }

    /**
     * Alerts of a JSON array file, each with id, name and optional content, data, start and end.
     *
     * @throws IllegalArgumentException when the file can't be read or isn't such an array
     */
    public static ArrayList<NaoAlert> parseAlertsFromFileOf(String filePath) {
        ArrayList<NaoAlert> alerts = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(read(new File(filePath)));
            for (int i = 0; i < array.length(); i++) {
                JSONObject a = array.getJSONObject(i);
                alerts.add(new NaoAlert(a.getInt("id"), a.getString("name"), a.optString("content", null),
                        a.optString("data", null), a.optLong("start"), a.optLong("end")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("cannot read alerts of " + filePath, e);
        }
        return alerts;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---- the engine instance ----

    /** Whether a client (of any kind) is registered. */
    public boolean isRegistered(Object client) {
        return clients.containsKey(client);
    }

    /** The registered clients, in registration order. */
    public List<Object> getClients() {
        synchronized (clients) {
            return new ArrayList<>(clients.keySet());
        }
    }

    /** The locations given by onNewUserLoc, oldest first. */
    public List<LocationFix> getUserLocations() {
        return new ArrayList<>(userLocations);
    }


    private boolean register(String name, Object client) {
        if (client == null) {
            return false;
        }
        clients.put(client, name);
        powerModes.put(client, TPOWERMODE.HIGH);
        return true;
    }

    private boolean unregister(Object client) {
        powerModes.remove(client);
        return clients.remove(client) != null;
    }

    private boolean setPowerMode(Object client, TPOWERMODE mode) {
        if (!clients.containsKey(client)) {
            return false;
        }
        powerModes.put(client, mode);
        return true;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void stopAndDestroyServices() {
        clients.clear();
        powerModes.clear();
        started = false;
    }

    @Override
    public void resetServices() {
        userLocations.clear();
    }

    @Override
    public void stopServiceLog() {
        log.clear();
    }

    @Override
    public void setAutoStartStop(boolean enable) {
        autoStartStop = enable;
    }

    /** There is no server to fetch from: the key's local directory is made ready and the sync succeeds. */
    @Override
    public void synchronizeData(String apikey, INAOSyncListener listener) {
        File dir = new File(getAppLocalDir(apikey));
        if (dir.isDirectory() || dir.mkdirs()) {
            listener.onSyncSuccess();
        } else {
            listener.onSyncFailure(NAOERRORCODE.GENERIC_ERROR, "cannot create " + dir);
        }
    }

    @Override
    public String getRootURL() {
        return rootURL;
    }

    @Override
    public void setRootURL(String url) {
        rootURL = url;
    }

    @Override
    public void onNewUserLoc(LocationFix newfix, int type) {
        userLocations.add(newfix);
    }

    @Override
    public void writeToLog(String message) {
        log.add(message);
    }

    @Override
    public void setMemsRecording(boolean toggle) {
        memsRecording = toggle;
    }

    @Override
    public void setMainLoopSleepIntervalMs(int interval) {
        mainLoopSleepIntervalMs = interval;
    }

    @Override
    public String getServiceState() {
        return started ? "STARTED" : "STOPPED";
    }

    @Override
    public String getClientServiceStatus() {
        synchronized (clients) {
            return clients.values().toString();
        }
    }

    @Override
    public String getDatabaseVersions() {
        return "none";
    }

    @Override
    public int getMinTimeBetweenSyncs() {
        return minTimeBetweenSyncs;
    }

    @Override
    public void setMinTimeBetweenSyncs(int value) {
        minTimeBetweenSyncs = value;
    }

    @Override
    public void startLoggingMeasurements(String name, boolean par2) {
        loggingName = name;
    }

    @Override
    public void stopLoggingMeasurements() {
        loggingName = null;
    }

    @Override
    public boolean isLoggingMeasurements() {
        return loggingName != null;
    }

    @Override
    public ISensorObserver getSensorObserver() {
        return sensorObserver;
    }

    @Override
    public void setSensorBypass(TSENSORTYPE type, boolean bypass) {
        if (bypass) {
            bypassedSensors.add(type);
        } else {
            bypassedSensors.remove(type);
        }
    }

    @Override
    public boolean hasServiceClients() {
        return !clients.isEmpty();
    }

    @Override
    public void setGPSGeofenceController(IGPSGeofencingManager gpsGeofenceController) {
        this.gpsGeofenceController = gpsGeofenceController;
    }

    @Override
    public boolean hasTriggeredEnterSite() {
        return false;
    }

    /** HIGH while a registered client asks for it, else LOW. */
    @Override
    public TPOWERMODE getPowerMode() {
        return powerModes.containsValue(TPOWERMODE.HIGH) ? TPOWERMODE.HIGH : TPOWERMODE.LOW;
    }

    @Override
    public boolean setLocationClientPowerMode(TPOWERMODE powerMode, INAOLocationClient client) {
        return setPowerMode(client, powerMode);
    }

    @Override
    public boolean setGeofencingClientPowerMode(TPOWERMODE powerMode, INAOGeofencingClient client) {
        return setPowerMode(client, powerMode);
    }

    @Override
    public boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient client) {
        return setPowerMode(client, powerMode);
    }

    @Override
    public boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOBeaconRegionClient client) {
        return setPowerMode(client, powerMode);
    }

    @Override
    public boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient client) {
        return setPowerMode(client, powerMode);
    }

    @Override
    public boolean registerInternalClient(String client_name, INAOInternalClient client, ISensorRequestListener listener) {
        return register(client_name, client);
    }

    @Override
    public boolean unregisterInternalClient(INAOInternalClient client) {
        return unregister(client);
    }

    @Override
    public boolean registerLocationClient(String client_name, INAOLocationClient client, ISensorRequestListener listener) {
        return register(client_name, client);
    }

    @Override
    public boolean unregisterLocationClient(INAOLocationClient client) {
        return unregister(client);
    }

    @Override
    public boolean registerGeofencingClient(String client_name, INAOGeofencingClient client, ISensorRequestListener listener) {
        return register(client_name, client);
    }

    @Override
    public boolean unregisterGeofencingClient(INAOGeofencingClient client) {
        return unregister(client);
    }

    @Override
    public ArrayList<CGeofencePolygon> getGeofencePolygons(String api_key) {
        return new ArrayList<>();
    }

    @Override
    public String getAppLocalDir(String api_key) {
        return new File(userDataPath, getAPIKeyRelDirectoryOf(api_key)).getAbsolutePath();
    }

    @Override
    public String getAppFilePath(String api_key) {
        return new File(getAppLocalDir(api_key), APP_FILE).getAbsolutePath();
    }

    @Override
    public boolean registerBeaconRegionClient(String clientName, INAOBeaconRegionClient client, ISensorRequestListener listener) {
        return register(clientName, client);
    }

    @Override
    public boolean unregisterBeaconRegionClient(INAOBeaconRegionClient client) {
        return unregister(client);
    }

    @Override
    public ArrayList<CRegionData> getRegionsWithAlerts() {
        return new ArrayList<>();
    }

    @Override
    public boolean registerBeaconReportingClient(String client_name, INAOBeaconReportingClient client, ISensorRequestListener listener) {
        return register(client_name, client);
    }

    @Override
    public boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client) {
        return unregister(client);
    }

    /** The client gets its commands at once: this engine has no beacons, missions or configurations. */
    @Override
    public boolean registerBeaconConfSynchroClient(String client_name, String account_name, final INAOBeaconConfigSynchroClient client, ISensorRequestListener listener) {
        if (!register(client_name, client)) {
            return false;
        }
        client.setBeaconConfClient(new INAOBeaconConfCommands() {
            @Override
            public BeaconState getBeaconState(int id, int confId) {
                return BeaconState.NOT_SEEN;
            }

            @Override
            public HashMap<Integer, BeaconFota> getBeacons() {
                return new HashMap<>();
            }

            @Override
            public HashMap<Integer, BeaconConfiguration> getConfigs() {
                return new HashMap<>();
            }

            @Override
            public CampaignFota getMission(int id) {
                return null;
            }

            @Override
            public CampaignState getMissionState(int id) {
                return CampaignState.NON_EXECUTED;
            }

            @Override
            public HashMap<Integer, CampaignFota> getMissions() {
                return new HashMap<>();
            }

            @Override
            public void startMission(int id, boolean forced) {
                client.onError(NAOERRORCODE.GENERIC_ERROR, "no mission " + id);
            }

            @Override
            public void stopMission() {
            }
        });
        return true;
    }

    @Override
    public boolean unregisterBeaconConfSynchroClient(INAOBeaconConfigSynchroClient client) {
        return unregister(client);
    }

    @Override
    public boolean registerAnalyticsClient(String client_name, INAOAnalyticsClient client, ISensorRequestListener listener) {
        return register(client_name, client);
    }

    @Override
    public boolean unregisterAnalyticsClient(INAOAnalyticsClient client) {
        return unregister(client);
    }

    @Override
    public void uploadNAOLogInfo(String url) {
        log.add("log upload requested: " + url);
    }
}
