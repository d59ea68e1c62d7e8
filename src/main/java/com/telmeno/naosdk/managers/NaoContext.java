/*
 * Builds and owns the native service manager that the SDK runs on. The static block loads the
 * naojni library when the class is loaded. The constructor gathers device details, creates the
 * sensor factory, builds the INAOServiceManager, applies any preset root URL and installs a GPS
 * geofence controller. It marks itself started only once all of that is done. shutdown reverses
 * this by stopping services and sensors, then unbinding the hosting service.
 */
package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.ContextWrapper;

import com.telmeno.helpers.DeviceInfo2;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.AndroidPlatformThreads;
import com.telmeno.naosdk.api.DeviceInfo;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TMOBILETYPE;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.GeofenceGpsController;
import com.telmeno.sync.MainThreadSyncListener;
import com.telmeno.sync.S3SynchroBroker;

import java.util.ArrayList;

public class NaoContext {
    static {
        try {
            System.loadLibrary("naojni");
        } catch( UnsatisfiedLinkError e ) {
            // A missing library is only logged, so the class still loads. Native calls made later
            // would then fail with UnsatisfiedLinkError.
            Log.alwaysError( "NaoContext", "naojni : library not found! -- "  +  e.toString() );
        }
    }

    /**
     * Static and shared: a value set before construction is applied to every NaoContext created
     * afterward, and setRootURL on any instance changes it for all of them.
     */
    public static String rootURL;

    private Service service;
    private SensorProxyFactory sensorsManager;
    public INAOServiceManager serviceManager;
    private boolean started = false;

    @Override
    protected void finalize() {}

    public NaoContext(Service service) {
        this((ContextWrapper) service);
        // Set only by this constructor, so getContext returns null for a NaoContext built from a
        // plain ContextWrapper.
        this.service = service;
    }

    public NaoContext(ContextWrapper context) {
        DeviceInfo2 deviceInfo2 = new DeviceInfo2(context);
        sensorsManager = new SensorProxyFactory(context);

        String userDataPath = context.getExternalFilesDir(".nao").getAbsolutePath();
        // The model and IMEI suffix are joined with no separator, and the suffix is also passed on
        // its own as a separate DeviceInfo field.
        String brand = deviceInfo2.getDeviceModel() + deviceInfo2.getImeiSuffix();
        DeviceInfo deviceInfo = new DeviceInfo(TMOBILETYPE.MOBILE_ANDROID, brand,
                deviceInfo2.getImeiSuffix(), System.getProperty("http.agent"),
                deviceInfo2.getOsVersion(), context.getApplicationContext().getPackageName());

        serviceManager = INAOServiceManager.createInstance(sensorsManager, new AndroidPlatformThreads(), new S3SynchroBroker(context),
                deviceInfo, userDataPath);

        // Without a preset value, the service manager's own root URL is left unchanged.
        if ( rootURL != null ) {
            serviceManager.setRootURL(rootURL);
        }

        GeofenceGpsController gpsGeofence = new GeofenceGpsController(context);
        serviceManager.setGPSGeofenceController(gpsGeofence);

        // Reached only if every earlier step succeeds; an exception above means no instance is
        // created at all.
        started = true;
    }

    public static String getSoftwareVersion() {
        return INAOServiceManager.getSoftwareVersion();
    }

    public static ArrayList<GeofencePDB> getGeofenceGPS(String src, String tmId) {
        return INAOServiceManager.getGeofenceGPS(src, tmId);
    }

    public static String getRootURL() {
        return INAOServiceManager.getDefaultRootURL();
    }

    public boolean isStarted() {
        return started;
    }

    public SensorProxyFactory getSensorsManager() {
        return sensorsManager;
    }

    public void shutdown() {
        // Services are stopped before sensors, and the hosting service is unbound last through the
        // static NaoServiceManager.stopService.
        serviceManager.stopAndDestroyServices();
        sensorsManager.stopSensors();
        started = false;
        NaoServiceManager.stopService();
    }

    public void registerLoggerListener( LoggerNaoLocationListener listener ) {
        sensorsManager.setLoggerListener(listener);
    }

    public void synchronizeData(String filename, NAOSyncListener syncListener) {
        // The caller's listener is wrapped with the context and filename before being handed to
        // the service manager; the wrapper receives the sync results, not the caller's listener
        // directly.
        MainThreadSyncListener mainThreadSyncListener = new MainThreadSyncListener(getContext(), filename, syncListener);
        serviceManager.synchronizeData(filename, mainThreadSyncListener);
    }

    public void writeToLog(String tag, String message) {
        Log.alwaysWarn(tag, message);
        // The same text goes to the Android log with its tag, and to the service manager's log as
        // "tag : message".
        serviceManager.writeToLog(tag + " : " + message);
    }

    public TPOWERMODE getPowerMode() {
        return serviceManager.getPowerMode();
    }

    public ContextWrapper getContext() {
        return service;
    }

    public void setRootURL(String rootURL) {
        this.rootURL = rootURL;
        this.serviceManager.setRootURL(rootURL);
    }
}
