/*
 * Declares the service manager contract used by the SDK's Java side, along with static helpers
 * that need no manager instance. Every static method, createInstance included, hands its arguments
 * straight to the matching StandInEngine method and returns the result unchanged. The nested
 * CppProxy implements every abstract method the same way: it asserts that it has not been
 * destroyed, then passes its stored native handle and the arguments to a private native method of
 * the same name. One AtomicBoolean governs its lifecycle. A direct destroy call, or the finalizer,
 * releases the native object at most once, and any instance call after that trips the assertion
 * when assertions are enabled.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.engine.StandInEngine;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Once bound by CppProxy, each abstract method below becomes one native call with the same
 * arguments. The Java layer keeps no state of its own beyond the handle and the destroyed flag,
 * and adds no caching or argument checks.
 */
@SuppressWarnings("unused")
public abstract class INAOServiceManager {

    /**
     * In CppProxy, start and stop only forward to the native handle. Java therefore enforces no
     * order between them, and calling either one twice simply makes two native calls.
     */
    public abstract void start();

    public abstract void stop();

    /**
     * This differs from CppProxy.destroy. It forwards a native call but leaves the destroyed flag
     * unset and never calls nativeDestroy, so the proxy stays usable for further calls afterwards.
     */
    public abstract void stopAndDestroyServices();

    public abstract void resetServices();

    public abstract void stopServiceLog();

    public abstract void setAutoStartStop(boolean enable);

    /**
     * The listener reaches the native side as given. INAOServiceProvider.synchronizeData wraps its
     * caller's listener in a MainThreadSyncListener before passing it here.
     */
    public abstract void synchronizeData(String apikey, INAOSyncListener listener);

    /**
     * Instance getter and setter for the root URL. getDefaultRootURL further down is the static
     * counterpart and needs no manager.
     */
    public abstract String getRootURL();

    public abstract void setRootURL(String url);

    /**
     * The int type is forwarded unchanged, and Java does not range-check it. A null fix is also
     * passed on as is.
     */
    public abstract void onNewUserLoc(LocationFix newfix, int type);

    public abstract void writeToLog(String message);

    public abstract void setMemsRecording(boolean toggle);

    /**
     * The interval is not checked in Java, so zero or negative values reach the native side
     * exactly as given.
     */
    public abstract void setMainLoopSleepIntervalMs(int interval);

    public abstract String getServiceState();

    public abstract String getClientServiceStatus();

    public abstract String getDatabaseVersions();

    /**
     * The getter and setter move a plain int in each direction with no conversion or bounds check,
     * so the value read back comes from the native call each time.
     */
    public abstract int getMinTimeBetweenSyncs();

    public abstract void setMinTimeBetweenSyncs(int value);

    /**
     * Both name and par2 are passed through unchanged. isLoggingMeasurements reads the state back
     * through a native call, not from any Java field, so it reflects the native side.
     */
    public abstract void startLoggingMeasurements(String name, boolean par2);

    public abstract void stopLoggingMeasurements();

    public abstract boolean isLoggingMeasurements();

    public abstract ISensorObserver getSensorObserver();

    /**
     * Bypass is set per TSENSORTYPE, so covering several sensor types takes one call per type.
     */
    public abstract void setSensorBypass(TSENSORTYPE TYPE, boolean bypass);

    public abstract boolean hasServiceClients();

    public abstract void setGPSGeofenceController(IGPSGeofencingManager gpsGeofenceController);

    public abstract boolean hasTriggeredEnterSite();

    /**
     * getPowerMode returns one manager-wide mode. Each of the five setters below takes a mode
     * together with one specific client object and returns the native boolean result.
     */
    public abstract TPOWERMODE getPowerMode();

    public abstract boolean setLocationClientPowerMode(TPOWERMODE powerMode, INAOLocationClient location_client_id);

    public abstract boolean setGeofencingClientPowerMode(TPOWERMODE powerMode, INAOGeofencingClient geofencing_client_id);

    public abstract boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient reporting_client_id);

    public abstract boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOBeaconRegionClient proximity_client_id);

    public abstract boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient analytics_client_id);

    /**
     * Each client kind has a register/unregister pair. Register takes a name, the client and an
     * ISensorRequestListener, while unregister takes only the client; both return the native
     * boolean. Duplicate registrations are not filtered on the Java side.
     */
    public abstract boolean registerInternalClient(String client_name, INAOInternalClient client, ISensorRequestListener listener);

    public abstract boolean unregisterInternalClient(INAOInternalClient client);

    public abstract boolean registerLocationClient(String client_name, INAOLocationClient client,
                                                   ISensorRequestListener listener);

    public abstract boolean unregisterLocationClient(INAOLocationClient client);

    public abstract boolean registerGeofencingClient(String client_name, INAOGeofencingClient client, ISensorRequestListener listener);

    public abstract boolean unregisterGeofencingClient(INAOGeofencingClient client);

    /**
     * Instance-side geofence lookup keyed by API key. getGeofenceGPS below is the static variant,
     * which also takes a file name and works without an instance.
     */
    public abstract ArrayList<CGeofencePolygon> getGeofencePolygons(String api_key);

    /**
     * Static engine helpers need no instance, so they can be called before createInstance or after
     * the manager is destroyed. The engine here is its stand-in, StandInEngine (stubs/java).
     */
    public static ArrayList<GeofencePDB> getGeofenceGPS(String api_key, String file) {
        return StandInEngine.getGeofenceGPSOf(api_key, file);
    }

    /**
     * INAOServiceProvider.copyAssets calls this with its API key and uses the result as the target
     * directory for the bundled pdbs assets.
     */
    public abstract String getAppLocalDir(String api_key);

    /**
     * INAOServiceProvider.copyAssets calls this with the API key and checks whether the returned
     * path already exists before copying the file of that name from assets.
     */
    public abstract String getAppFilePath(String filename);

    public abstract boolean registerBeaconRegionClient(String clientName, INAOBeaconRegionClient client, ISensorRequestListener listener);

    public abstract boolean unregisterBeaconRegionClient(INAOBeaconRegionClient client);

    public abstract ArrayList<CRegionData> getRegionsWithAlerts();

    public abstract boolean registerBeaconReportingClient(String client_name, INAOBeaconReportingClient client, ISensorRequestListener listener);

    public abstract boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client);

    /**
     * The only register call that takes an account name; it is forwarded next to the client name.
     */
    public abstract boolean registerBeaconConfSynchroClient(String client_name, String account_name, INAOBeaconConfigSynchroClient client, ISensorRequestListener listener);

    public abstract boolean unregisterBeaconConfSynchroClient(INAOBeaconConfigSynchroClient client);

    public abstract boolean registerAnalyticsClient(String client_name, INAOAnalyticsClient client, ISensorRequestListener listener);

    public abstract boolean unregisterAnalyticsClient(INAOAnalyticsClient client);

    /**
     * Asks StandInEngine.getSoftwareVersionOf on every call; nothing is cached here.
     */
    public static String getSoftwareVersion() {
        return StandInEngine.getSoftwareVersionOf();
    }

    /**
     * The destination URL arrives as an argument. The Java side does not combine it with
     * getRootURL.
     */
    public abstract void uploadNAOLogInfo(String url);

    /**
     * The path is handed to StandInEngine.parseAlertsFromFileOf without any existence check here.
     * A missing or unreadable file is therefore handled entirely by that call.
     */
    public static ArrayList<NaoAlert> parseAlertsFromFile(String filePath) {
        return StandInEngine.parseAlertsFromFileOf(filePath);
    }

    /**
     * Static companion to the instance getRootURL, readable before any manager exists.
     */
    public static String getDefaultRootURL() {
        return StandInEngine.getDefaultRootURLOf();
    }

    /**
     * The key is forwarded unchanged, including its case. Any mapping from key to directory
     * happens in StandInEngine.getAPIKeyRelDirectoryOf.
     */
    public static String getAPIKeyRelDirectory(String API_KEY) {
        return StandInEngine.getAPIKeyRelDirectoryOf(API_KEY);
    }

    /**
     * Factory for the engine's manager. The factories, broker and device info are handed to the
     * engine, and prefsDir names the directory used for stored preferences.
     */
    public static
    INAOServiceManager createInstance(ISensorProxyFactory proxyFactory,
                                      IPlatformThreadFactory threadFactory,
                                      ISynchroBroker broker,
                                      DeviceInfo deviceInfo,
                                      String prefsDir) {
        // No argument is null-checked here. Whatever StandInEngine.createInstanceOf returns, or
        // throws, reaches the caller directly.
        return StandInEngine.createInstanceOf(proxyFactory, threadFactory, broker, deviceInfo, prefsDir);
    }


    /**
     * Wraps a native object identified by nativeRef. The handle is fixed at construction, and
     * destroyed starts false and can only ever move to true.
     */
    private static final class CppProxy extends INAOServiceManager {
        /**
         * Opaque handle passed as the first argument of every native call. The constructor rejects
         * zero.
         */
        private final long nativeRef;
        /**
         * Shared by destroy, the finalizer and every assertion. It is atomic so that concurrent
         * destroy calls agree on which one releases the handle.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is refused up front, so every native method on a constructed proxy
            // receives a non-zero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Frees the native object. Only destroy calls it, and only once per proxy.
         */
        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // getAndSet returns the previous value, so only the first caller sees false and
            // releases the handle; later or concurrent callers see true and do nothing. For
            // example, if two threads call destroy together, one gets false and calls
            // nativeDestroy, and the other gets true and returns.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            // Releases the native object when the proxy is collected, even if destroy was never
            // called. After an explicit destroy, the flag makes this a no-op.
            destroy();
            // The superclass finalizer still runs after the release.
            super.finalize();
        }

        @Override
        public void start() {
            // The assertion runs only when the JVM has assertions enabled. Without them the check
            // is skipped, and native_start receives the handle even after destroy.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef);
        }

        private native void native_start(long nativeRef);

        @Override
        public void stop() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }

        private native void native_stop(long nativeRef);

        @Override
        public void resetServices() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Forwards with the handle only. The destroyed flag is not touched, so a reset is not
            // a release.
            native_resetServices(this.nativeRef);
        }

        private native void native_resetServices(long nativeRef);

        @Override
        public void stopServiceLog() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopServiceLog(this.nativeRef);
        }

        private native void native_stopServiceLog(long nativeRef);

        @Override
        public void setAutoStartStop(boolean enable) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The boolean goes through as given, and Java keeps no record of the last value set.
            native_setAutoStartStop(this.nativeRef, enable);
        }

        private native void native_setAutoStartStop(long nativeRef, boolean enable);

        @Override
        public void synchronizeData(String apikey, INAOSyncListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The API key and listener are passed with the handle. This method does not switch
            // threads or wrap the listener.
            native_synchronizeData(this.nativeRef, apikey, listener);
        }

        private native void native_synchronizeData(long nativeRef, String apikey, INAOSyncListener listener);

        @Override
        public void stopAndDestroyServices() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Neither sets the destroyed flag nor calls nativeDestroy, so destroy is still needed
            // to free the native object.
            native_stopAndDestroyServices(this.nativeRef);
        }

        private native void native_stopAndDestroyServices(long nativeRef);

        @Override
        public String getRootURL() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The string comes from the native call on each request; the proxy holds no copy.
            return native_getRootURL(this.nativeRef);
        }

        private native String native_getRootURL(long nativeRef);

        @Override
        public void setRootURL(String url) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The URL is forwarded unchanged, with no format or null check in Java.
            native_setRootURL(this.nativeRef, url);
        }

        private native void native_setRootURL(long nativeRef, String url);

        @Override
        public void onNewUserLoc(LocationFix newfix, int type) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The fix object and type go to the native side in the same call. The proxy keeps
            // neither.
            native_onNewUserLoc(this.nativeRef, newfix, type);
        }

        private native void native_onNewUserLoc(long nativeRef, LocationFix newfix, int type);

        @Override
        public void writeToLog(String message) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The message is passed unchanged; no formatting or filtering happens here.
            native_writeToLog(this.nativeRef, message);
        }

        private native void native_writeToLog(long nativeRef, String message);

        @Override
        public void setMemsRecording(boolean toggle) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMemsRecording(this.nativeRef, toggle);
        }

        private native void native_setMemsRecording(long nativeRef, boolean toggle);

        @Override
        public void setMainLoopSleepIntervalMs(int interval) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The int is forwarded as is, so validating it is left to the native call.
            native_setMainLoopSleepIntervalMs(this.nativeRef, interval);
        }

        private native void native_setMainLoopSleepIntervalMs(long nativeRef, int interval);

        @Override
        public String getServiceState() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getServiceState(this.nativeRef);
        }

        private native String native_getServiceState(long nativeRef);

        @Override
        public String getClientServiceStatus() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getClientServiceStatus(this.nativeRef);
        }

        private native String native_getClientServiceStatus(long nativeRef);

        @Override
        public String getDatabaseVersions() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDatabaseVersions(this.nativeRef);
        }

        private native String native_getDatabaseVersions(long nativeRef);

        @Override
        public int getMinTimeBetweenSyncs() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The result is the native int, returned without change.
            return native_getMinTimeBetweenSyncs(this.nativeRef);
        }

        private native int native_getMinTimeBetweenSyncs(long nativeRef);

        @Override
        public void setMinTimeBetweenSyncs(int value) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMinTimeBetweenSyncs(this.nativeRef, value);
        }

        private native void native_setMinTimeBetweenSyncs(long nativeRef, int value);

        @Override
        public void startLoggingMeasurements(String name, boolean par2) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The name string and flag are forwarded together in one native call.
            native_startLoggingMeasurements(this.nativeRef, name, par2);
        }

        private native void native_startLoggingMeasurements(long nativeRef, String name, boolean par2);

        @Override
        public void stopLoggingMeasurements() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopLoggingMeasurements(this.nativeRef);
        }

        private native void native_stopLoggingMeasurements(long nativeRef);

        @Override
        public boolean isLoggingMeasurements() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Answered by the native side on each call, so it reflects the current native state.
            return native_isLoggingMeasurements(this.nativeRef);
        }

        private native boolean native_isLoggingMeasurements(long nativeRef);

        @Override
        public ISensorObserver getSensorObserver() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the object that native_getSensorObserver produces on each call; the proxy
            // caches nothing.
            return native_getSensorObserver(this.nativeRef);
        }

        private native ISensorObserver native_getSensorObserver(long nativeRef);

        @Override
        public void setSensorBypass(TSENSORTYPE TYPE, boolean bypass) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The sensor type and flag are passed together, so one call affects only that type.
            native_setSensorBypass(this.nativeRef, TYPE, bypass);
        }

        private native void native_setSensorBypass(long nativeRef, TSENSORTYPE TYPE, boolean bypass);

        @Override
        public boolean hasServiceClients() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Queried natively each time, since the proxy keeps no list of clients.
            return native_hasServiceClients(this.nativeRef);
        }

        private native boolean native_hasServiceClients(long nativeRef);

        @Override
        public void setGPSGeofenceController(IGPSGeofencingManager gpsGeofenceController) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setGPSGeofenceController(this.nativeRef, gpsGeofenceController);
        }

        private native void native_setGPSGeofenceController(long nativeRef, IGPSGeofencingManager gpsGeofenceController);

        @Override
        public boolean hasTriggeredEnterSite() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasTriggeredEnterSite(this.nativeRef);
        }

        private native boolean native_hasTriggeredEnterSite(long nativeRef);

        @Override
        public TPOWERMODE getPowerMode() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The mode object comes from the native call. Java stores no copy, so repeated calls
            // query again.
            return native_getPowerMode(this.nativeRef);
        }

        private native TPOWERMODE native_getPowerMode(long nativeRef);

        @Override
        public boolean setLocationClientPowerMode(TPOWERMODE powerMode, INAOLocationClient location_client_id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The client object identifies which client the mode applies to, and the native
            // boolean is returned unchanged.
            return native_setLocationClientPowerMode(this.nativeRef, powerMode, location_client_id);
        }

        private native boolean native_setLocationClientPowerMode(long nativeRef, TPOWERMODE powerMode, INAOLocationClient location_client_id);

        @Override
        public boolean setGeofencingClientPowerMode(TPOWERMODE powerMode, INAOGeofencingClient geofencing_client_id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setGeofencingClientPowerMode(this.nativeRef, powerMode, geofencing_client_id);
        }

        private native boolean native_setGeofencingClientPowerMode(long nativeRef, TPOWERMODE powerMode, INAOGeofencingClient geofencing_client_id);

        @Override
        public boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient reporting_client_id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setBeaconReportingClientPowerMode(this.nativeRef, powerMode, reporting_client_id);
        }

        private native boolean native_setBeaconReportingClientPowerMode(long nativeRef, TPOWERMODE powerMode, INAOBeaconReportingClient reporting_client_id);

        @Override
        public boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOBeaconRegionClient proximity_client_id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setBeaconProximityClientPowerMode(this.nativeRef, powerMode, proximity_client_id);
        }

        private native boolean native_setBeaconProximityClientPowerMode(long nativeRef, TPOWERMODE powerMode, INAOBeaconRegionClient proximity_client_id);

        @Override
        public boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient analytics_client_id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAnalyticsClientPowerMode(this.nativeRef, powerMode, analytics_client_id);
        }

        private native boolean native_setAnalyticsClientPowerMode(long nativeRef, TPOWERMODE powerMode, INAOAnalyticsClient analytics_client_id);

        @Override
        public boolean registerInternalClient(String client_name, INAOInternalClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The name, client and listener go to the native call together. The boolean result is
            // returned as is.
            return native_registerInternalClient(this.nativeRef, client_name, client, listener);
        }

        private native boolean native_registerInternalClient(long nativeRef, String client_name, INAOInternalClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterInternalClient(INAOInternalClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Only the client object is needed to unregister; the name given at registration is
            // not passed.
            return native_unregisterInternalClient(this.nativeRef, client);
        }

        private native boolean native_unregisterInternalClient(long nativeRef, INAOInternalClient client);

        @Override
        public boolean registerLocationClient(String client_name, INAOLocationClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerLocationClient(this.nativeRef, client_name, client, listener);
        }

        private native boolean native_registerLocationClient(long nativeRef, String client_name, INAOLocationClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterLocationClient(INAOLocationClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterLocationClient(this.nativeRef, client);
        }

        private native boolean native_unregisterLocationClient(long nativeRef, INAOLocationClient client);

        @Override
        public boolean registerGeofencingClient(String client_name, INAOGeofencingClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerGeofencingClient(this.nativeRef, client_name, client, listener);
        }

        private native boolean native_registerGeofencingClient(long nativeRef, String client_name, INAOGeofencingClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterGeofencingClient(INAOGeofencingClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterGeofencingClient(this.nativeRef, client);
        }

        private native boolean native_unregisterGeofencingClient(long nativeRef, INAOGeofencingClient client);

        @Override
        public ArrayList<CGeofencePolygon> getGeofencePolygons(String api_key) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list from native_getGeofencePolygons is returned directly, with no filtering in
            // Java.
            return native_getGeofencePolygons(this.nativeRef, api_key);
        }

        private native ArrayList<CGeofencePolygon> native_getGeofencePolygons(long nativeRef, String api_key);

        @Override
        public String getAppLocalDir(String api_key) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the path string built by the native call for this key.
            return native_getAppLocalDir(this.nativeRef, api_key);
        }

        private native String native_getAppLocalDir(long nativeRef, String api_key);

        @Override
        public String getAppFilePath(String api_key) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAppFilePath(this.nativeRef, api_key);
        }

        private native String native_getAppFilePath(long nativeRef, String api_key);

        @Override
        public boolean registerBeaconRegionClient(String clientName, INAOBeaconRegionClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerBeaconRegionClient(this.nativeRef, clientName, client, listener);
        }

        private native boolean native_registerBeaconRegionClient(long nativeRef, String clientName, INAOBeaconRegionClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterBeaconRegionClient(INAOBeaconRegionClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterBeaconRegionClient(this.nativeRef, client);
        }

        private native boolean native_unregisterBeaconRegionClient(long nativeRef, INAOBeaconRegionClient client);

        @Override
        public ArrayList<CRegionData> getRegionsWithAlerts() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The regions list produced by the native call is returned unchanged.
            return native_getRegionsWithAlerts(this.nativeRef);
        }

        private native ArrayList<CRegionData> native_getRegionsWithAlerts(long nativeRef);

        @Override
        public boolean registerBeaconReportingClient(String client_name, INAOBeaconReportingClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerBeaconReportingClient(this.nativeRef, client_name, client, listener);
        }

        private native boolean native_registerBeaconReportingClient(long nativeRef, String client_name, INAOBeaconReportingClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterBeaconReportingClient(this.nativeRef, client);
        }

        private native boolean native_unregisterBeaconReportingClient(long nativeRef, INAOBeaconReportingClient client);

        @Override
        public boolean registerBeaconConfSynchroClient(String client_name, String account_name, INAOBeaconConfigSynchroClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The account name travels next to the client name, the client and the listener in a
            // single native call.
            return native_registerBeaconConfSynchroClient(this.nativeRef, client_name, account_name, client, listener);
        }

        private native boolean native_registerBeaconConfSynchroClient(long nativeRef, String client_name, String account_name, INAOBeaconConfigSynchroClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterBeaconConfSynchroClient(INAOBeaconConfigSynchroClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterBeaconConfSynchroClient(this.nativeRef, client);
        }

        private native boolean native_unregisterBeaconConfSynchroClient(long nativeRef, INAOBeaconConfigSynchroClient client);

        @Override
        public boolean registerAnalyticsClient(String client_name, INAOAnalyticsClient client, ISensorRequestListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerAnalyticsClient(this.nativeRef, client_name, client, listener);
        }

        private native boolean native_registerAnalyticsClient(long nativeRef, String client_name, INAOAnalyticsClient client, ISensorRequestListener listener);

        @Override
        public boolean unregisterAnalyticsClient(INAOAnalyticsClient client) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterAnalyticsClient(this.nativeRef, client);
        }

        private native boolean native_unregisterAnalyticsClient(long nativeRef, INAOAnalyticsClient client);

        @Override
        public void uploadNAOLogInfo(String url) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The URL is forwarded unchanged, and nothing is returned to report the outcome.
            native_uploadNAOLogInfo(this.nativeRef, url);
        }

        private native void native_uploadNAOLogInfo(long nativeRef, String url);
    }
}
