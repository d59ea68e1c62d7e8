/*
 * Android service whose class is passed to every NAO handle built in this package. On creation it
 * builds a location handle from the configured API key, with this instance as both location and
 * sensors listener, and asks it to synchronize data. A successful synchronization enables on-site
 * wake-up, so that URWakeUpNotifier receives beacon and GPS area events. A failed synchronization
 * is only logged. The location, site and sensor callbacks do nothing in this class.
 */
package com.pritalia.service.telmeno;

import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.pritalia.datas.Config;
import com.pritalia.helper.Logger;

/**
 * Telmeno NAO service.
 */
public class MyNaoService extends NaoServiceManager implements NAOSyncListener, NAOSensorsListener, NAOLocationListener {

    private static final Logger LOGGER = Logger.getLogger(MyNaoService.class);

    public MyNaoService() {
        super();
    }

    /**
     * Required by the three listener interfaces; like the other location, site and sensor
     * callbacks below, it is left empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationStatusChanged(TNAOFIXSTATUS tnaofixstatus) {

    }

    @Override
    public void onEnterSite(String s) {

    }

    @Override
    public void onExitSite(String s) {

    }

    @Override
    public void onError(NAOERRORCODE naoerrorcode, String s) {

    }

    @Override
    public void requiresCompassCalibration() {

    }

    @Override
    public void requiresWifiOn() {

    }

    @Override
    public void requiresBLEOn() {

    }

    @Override
    public void requiresLocationOn() {

    }

    @Override
    public void onCreate() {
        // Base service setup runs first, and the handle is then built on the application context
        // rather than on the service itself.
        super.onCreate();
        //Create nao location handle and synchronize its data
        final NAOLocationHandle naoLocationHandle =
                new NAOLocationHandle(getApplicationContext(),
                        MyNaoService.class, Config.getInstance().getGeolocTelmenoApiKey(), this, this);
        // The handle is a local and is not kept; the sync result comes back through
        // onSynchronizationSuccess or onSynchronizationFailure on this instance.
        naoLocationHandle.synchronizeData(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LOGGER.d("onBind");
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSynchronizationSuccess() {
        LOGGER.papertrail(this, "enable", "SmartParkWakeUpNotifier");
        // Wake-up is enabled only after a successful sync and uses the same API key;
        // URWakeUpNotifier is the class given to the SDK for area enter and exit events.
        NAOServicesConfig.enableOnSiteWakeUp(getApplicationContext(), Config.getInstance().getGeolocTelmenoApiKey(), URWakeUpNotifier.class, new NAOWakeUpRegistrationListener() {
            @Override
            public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS tnaowakeup_register_status, String s) {
                // The registration status is only logged, as the enum name, a colon and the SDK
                // message.
                LOGGER.i(tnaowakeup_register_status.name() + ":" + s);
            }
        });
    }

    @Override
    public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String s) {
        // Failure is logged as the error code name and message; no retry is made here.
        LOGGER.e(naoerrorcode.name() + ":" + s);
    }

}
