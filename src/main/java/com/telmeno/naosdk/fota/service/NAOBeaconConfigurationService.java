/*
 * Bound Android service that owns a NAOBeaconConfigurationManager, acts as its sensor and beacon
 * listener, and passes each callback on to every observer added through its binder. Mission
 * lookups read the manager's maps, which stay null until native code supplies its command object;
 * that same moment is when onServiceReady is broadcast. Mission loading, starting and stopping are
 * posted to a main-looper handler. loadConfigurationsByMission gathers the distinct configurations
 * used by a mission's beacons and then notifies observers. Native unregistration happens in
 * onDestroy, not on unbind.
 */
package com.telmeno.naosdk.fota.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.CampaignFota;
import com.telmeno.naosdk.fota.CampaignState;
import com.telmeno.naosdk.fota.listeners.NAOBeaconConfListener;

import java.util.ArrayList;
import java.util.List;

public class NAOBeaconConfigurationService extends Service implements NAOSensorsListener,
        NAOBeaconConfListener {

    private final IBinder mBinder = new BeaconConfigBinder();
    /**
     * Observers are notified in insertion order. Duplicates are allowed, so an observer added
     * twice gets each callback twice, and remove drops only the first copy.
     */
    private ArrayList<BeaconConfServiceListener> listeners = new ArrayList<>();
    public NAOBeaconConfigurationManager configurationManager;
    private Handler handler;
    /**
     * Holds the configs of the mission last loaded; cleared at each load.
     */
    private List<BeaconConfiguration> currentMissionConfigs = new ArrayList<>();

    /**
     * Callback to tell clients when the service is ready or has a message for them
     */
    public interface BeaconConfServiceListener {
        void onSensorMessage(String message);
        void onServiceReady();

        void onBeaconChanged(int id, BeaconState newStatus);
        void onMissionStateChanged(int id, CampaignState newStatus);
        void onConfigsMissionLoaded();
    }

    public class BeaconConfigBinder extends Binder {
        public NAOBeaconConfigurationService getService() {
            return NAOBeaconConfigurationService.this;
        }

        /**
         * Add a listener to the binder
         * @param listener Listener to notify
         */
        public void addObserver(BeaconConfServiceListener listener) {
            listeners.add(listener);
        }

        /**
         * Remove a listener from the binder
         * @param listener Listener to notify
         */
        public void removerObserver(BeaconConfServiceListener listener) {
            // ArrayList.remove(Object) removes the first equal element and does nothing if the
            // listener is absent.
            listeners.remove(listener);
        }
    }

    private void notifyConfigsMissionLoaded() {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onConfigsMissionLoaded();
        }
    }

    private boolean isConfigLoaded(Integer confId) {
        boolean isLoaded = false;
        // Linear scan by configuration id. confId is unboxed for the == comparison with the int
        // id, so it must not be null.
        for (BeaconConfiguration beaconConf : currentMissionConfigs) {
            if (beaconConf.getId() == confId) {
                isLoaded = true;
                break;
            }
        }
        return isLoaded;
    }

    public List<CampaignFota> getAssignedMissions() {
        // Copies the values into a new list, so a caller can change the list without touching the
        // manager's map; the CampaignFota objects themselves are shared.
        List<CampaignFota> campaignList = new ArrayList<>(configurationManager.missions.values());
        return campaignList;
    }

    public List<BeaconConfiguration> getCurrentMissionConfigs() {
        // Returns the live list, which the next loadConfigurationsByMission clears and refills.
        return currentMissionConfigs;
    }

    public CampaignFota getMissionById(int id) {
        return configurationManager.missions.get(id);
    }

    public void loadConfigurationsByMission(int id) {
        // The mission and its beacon ids are read now on the calling thread, while the
        // configuration lookups run later on the main thread. getMissionById returns null for an
        // id that is not in the map.
        final List<Integer> beaconIds = getMissionById(id).getBeaconToProcess();
        Runnable loadConfigs = new Runnable() {
            @Override
            public void run() {
                // Deduplicates by configuration id. For example, beacons with configuration ids
                // 10, 10 and 11 leave two entries, 10 then 11, in the order first seen.
                currentMissionConfigs.clear();
                for (Integer beaconId : beaconIds) {
                    Integer confId = configurationManager.beacons.get(beaconId).getConfId();
                    if(!isConfigLoaded(confId))
                        currentMissionConfigs.add(configurationManager.configs.get(confId));
                }
                // Fires only after the list is fully rebuilt, on the main thread.
                notifyConfigsMissionLoaded();
            }
        };
        handler.post(loadConfigs);
    }

    public void loadMission(final int id) {
        Runnable loadMission = new Runnable() {
            @Override
            public void run() {
                // Posting makes the call run later on the main thread, after messages already
                // queued, rather than inside loadMission; startMission and stopMission do the
                // same.
                configurationManager.loadMission(id);
            }
        };
        handler.post(loadMission);
    }

    @Override
    public void onBeaconConfClientReady() {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onServiceReady();
        }
    }

    @Override
    public void onBeaconStatusChanged(int id, BeaconState newStatus) {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onBeaconChanged(id, newStatus);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes itself as both the sensor listener and the beacon configuration listener, so all
        // manager events come back here to be passed on to observers.
        configurationManager = new NAOBeaconConfigurationManager(getApplicationContext(),
                this, this);
        // Uses the same main looper as the manager's handler, so posts from both run in one queue
        // in the order they were posted.
        handler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        // Only unregisters from native code; the observer list and the manager are left as they
        // are.
        if (configurationManager != null) {
            configurationManager.unregisterClient();
            Log.alwaysWarn(getClass().getSimpleName(), "Service stopped");
        }
    }

    @Override
    public void onError(NAOERRORCODE code, String description) {

    }

    @Override
    public void onMissionStatusChanged(int id, CampaignState newStatus) {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onMissionStateChanged(id, newStatus);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless it is started or bound again.
        return Service.START_NOT_STICKY;
    }

    public void registerClientToNative() {
        configurationManager.registerClient();
    }

    @Override
    public void requiresBLEOn() {
        // Each sensor request becomes one fixed message sent to every observer; the other three
        // requests below do the same.
        for (BeaconConfServiceListener listener : listeners) {
            listener.onSensorMessage("Please turn on Bluetooth");
        }
    }

    @Override
    public void requiresCompassCalibration() {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onSensorMessage("Please calibrate compass ");
        }
    }

    @Override
    public void requiresLocationOn() {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onSensorMessage("Please turn on Location");
        }
    }

    @Override
    public void requiresWifiOn() {
        for (BeaconConfServiceListener listener : listeners) {
            listener.onSensorMessage("Please turn on Wifi");
        }
    }

    public void startMission(final int id, final boolean isForced) {
        Runnable startMission = new Runnable() {
            @Override
            public void run() {
                configurationManager.startMission(id, isForced);
            }
        };
        handler.post(startMission);
    }

    public void stopMission() {
        Runnable stopMission = new Runnable() {
            @Override
            public void run() {
                configurationManager.stopMission();
            }
        };
        handler.post(stopMission);
    }

}
