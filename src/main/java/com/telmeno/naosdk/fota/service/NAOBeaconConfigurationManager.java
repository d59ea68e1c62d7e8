/*
 * Connects the native beacon configuration service to Android. The constructor builds a
 * main-looper handler, the GATT manager, the sensor relay and a synchro client, and copies bundled
 * assets; registerClient then gives that synchro client to the native service manager. Native code
 * calls back on the client to supply the command object and the GATT listener, to ask for GATT
 * actions and to report status changes and errors. loadMission, startMission and stopMission call
 * the command object directly, so they need setBeaconConfClient to have run first.
 */
package com.telmeno.naosdk.fota.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;

import com.telmeno.helpers.AssetCopier;
import com.telmeno.naosdk.api.INAOBeaconConfigSynchroClient;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconFota;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.CampaignFota;
import com.telmeno.naosdk.fota.CampaignState;
import com.telmeno.naosdk.fota.INAOBeaconConfCommands;
import com.telmeno.naosdk.fota.listeners.NAOBeaconConfListener;
import com.telmeno.naosdk.gatt.GattAction;
import com.telmeno.naosdk.gatt.GattManager;
import com.telmeno.naosdk.gatt.INAOGattListener;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.SensorRequestRelay;

import java.io.File;
import java.util.HashMap;

public class NAOBeaconConfigurationManager {

    private INAOBeaconConfCommands commands;
    private INAOBeaconConfigSynchroClient synchroClient;
    private ContextWrapper contextWrapper;
    private NAOBeaconConfListener confListener;
    private GattManager gattManager;
    private SensorRequestRelay sensorManager;
    private Handler handler;
    private NaoContext naoContext;

    /**
     * Null until native code sets the command object; each call to setBeaconConfClient refills
     * them from it. The service reads them directly.
     */
    public HashMap<Integer, BeaconFota> beacons;
    public HashMap<Integer, CampaignFota> missions;
    public HashMap<Integer, BeaconConfiguration> configs;

    public NAOBeaconConfigurationManager(Context context, NAOSensorsListener sensorsListener, NAOBeaconConfListener beaconListener) {
        contextWrapper = new ContextWrapper(context);
        confListener = beaconListener;
        // Every listener callback is posted through this handler, so the listener runs on the main
        // thread whichever thread native code calls from.
        handler = new Handler(contextWrapper.getApplicationContext().getMainLooper());
        gattManager = new GattManager(contextWrapper);
        sensorManager = new SensorRequestRelay(handler, sensorsListener, contextWrapper);
        synchroClient = new ConfigSynchroClient();
        naoContext = new NaoContext(contextWrapper);

        copySiteIdAssets();
    }

    private void copySiteIdAssets() {
        AssetCopier assetCopier = new AssetCopier(contextWrapper);
        // The copy is skipped once a siteid directory exists under the external .nao directory, so
        // it happens only while that directory is absent. testSiteIdDir.getName() yields "siteid",
        // which is passed to the copier as the asset directory name.
        String assetDir = contextWrapper.getExternalFilesDir(".nao").getAbsolutePath();
        File testSiteIdDir = new File(contextWrapper.getExternalFilesDir(".nao").getAbsolutePath() + "/siteid/");
        if (!testSiteIdDir.exists()) {
            assetCopier.copyAssetDirectory(testSiteIdDir.getName(), assetDir, true);
        }
    }

    private void notifyClientReady() {
        // gattManager is set in the constructor, so only the command object decides whether
        // readiness is posted. Both native setters call this method, so the listener gets
        // readiness once for each such call made after the command object is set.
        if (gattManager != null && commands != null) {
            Runnable clientReady = new Runnable() {
                @Override
                public void run() {
                    // Checked at delivery time on the main thread, not when the runnable is
                    // posted.
                    if (confListener != null)
                        confListener.onBeaconConfClientReady();
                }
            };
            handler.post(clientReady);
        }
    }

    public void loadMission(int confId) {
        commands.getMission(confId);
    }

    public void registerClient() {
        Log.d(getClass().getSimpleName(), "Register to native service");
        // Registers the synchro client and the sensor relay under the fixed strings "siteid" and
        // "userid".
        naoContext.serviceManager.registerBeaconConfSynchroClient("siteid", "userid", synchroClient, sensorManager);
    }

    public void startMission(int confId, boolean isForced) {
        commands.startMission(confId, isForced);
    }

    public void stopMission() {
        commands.stopMission();
    }

    public void unregisterClient() {
        // Must pass the same instance that was registered; synchroClient is created once in the
        // constructor, so it is.
        naoContext.serviceManager.unregisterBeaconConfSynchroClient(synchroClient);
    }

    /**
     * Callback set from the native service: provides the beacons, missions and configurations commands,
     * asks for GATT actions on beacons and notifies beacon and mission status changes.
     */
    private class ConfigSynchroClient extends INAOBeaconConfigSynchroClient {

        @Override
        public void onActionToExecute(GattAction action) {
            // Runs on the calling thread, unlike the status callbacks, which are posted. Only
            // WRITE carries a value, and any type not listed is ignored.
            switch (action.getType()) {
                case WRITE:
                    gattManager.writeAttribute(action.getDeviceId(), action.getCharacteristicUUID(), action.getValue());
                    break;
                case READ:
                    gattManager.readAttribute(action.getDeviceId(), action.getCharacteristicUUID());
                    break;
                case CONNECT:
                    gattManager.connectDevice(action.getDeviceId());
                    break;
                case DISCONNECT:
                    gattManager.disconnectDevice(action.getDeviceId());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBeaconStatusChanged(final int id, final BeaconState state) {
            // id and state are final so the anonymous runnable can capture them for later delivery
            // on the main thread.
            Runnable beaconListener = new Runnable() {
                @Override
                public void run() {
                    if (confListener != null)
                        confListener.onBeaconStatusChanged(id, state);
                }
            };
            handler.post(beaconListener);
        }

        @Override
        public void onError(final NAOERRORCODE code, final String description) {
            Runnable errorListener = new Runnable() {
                @Override
                public void run() {
                    if (confListener != null)
                        confListener.onError(code, description);
                }
            };
            handler.post(errorListener);
        }

        @Override
        public void onMissionStatusChanged(final int id, final CampaignState state) {
            Runnable missionListener = new Runnable() {
                @Override
                public void run() {
                    if (confListener != null)
                        confListener.onMissionStatusChanged(id, state);
                }
            };
            handler.post(missionListener);
        }

        @Override
        public void setBeaconConfClient(INAOBeaconConfCommands client) {
            Log.d(getClass().getSimpleName(), "BeaconConfCommands set from native.");
            // The command object is stored first, then the three maps are filled from it, and only
            // then is readiness signalled, so a listener reacting to readiness finds the maps
            // filled.
            commands = client;
            beacons = commands.getBeacons();
            missions = commands.getMissions();
            configs = commands.getConfigs();

            notifyClientReady();
        }

        @Override
        public void setGattListener(INAOGattListener client) {
            Log.d(getClass().getSimpleName(), "Gatt listener set from native.");
            // notifyClientReady posts here only if the command object has already been set.
            gattManager.setNaoGattListener(client);

            notifyClientReady();
        }
    }
}
