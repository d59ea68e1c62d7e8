/*
 * Groups static helpers around the shared NaoContext held by NaoServiceManager: wake-up
 * registration kept in preferences and geofences, backend URL and power-mode access, sensor bypass
 * and measurement logging. Calls that need a live context go through getNaoContextOrThrow and fail
 * with NAOException when none exists. getPowerMode and setRootURL instead fall back without
 * throwing.
 */
package com.telmeno.naosdk.api.external;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.helpers.PreferenceUtils;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.controllers.GeofenceGpsController;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

public final class NAOServicesConfig {
    public static final String[] BASIC_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static void disableOnSiteWakeUp(@NonNull final Context context, @NonNull String apiKey, final NAOWakeUpRegistrationListener listener) {
        // Writes null to the notifier preference, which makes isWakeUpNotifierRegistered report
        // false, then unregisters geofences for the key.
        PreferenceUtils.putString(context, "[logger]wake_up_notifier", null);
        GeofenceGpsController controller = new GeofenceGpsController(context);
        controller.setRegistrationListener(listener);
        controller.unregisterGeofencesByKey(apiKey);
    }

    public static void enableOnSiteWakeUp(@NonNull final Context context, @NonNull String apiKey, @NonNull final Class<? extends NAOWakeUpNotifier> notifierClass, NAOWakeUpRegistrationListener listener) {
        // The notifier is stored by class name; isWakeUpNotifierRegistered then reports true.
        PreferenceUtils.putString(context, "[logger]wake_up_notifier", notifierClass.getName());
        GeofenceGpsController controller = new GeofenceGpsController(context);
        controller.setRegistrationListener(listener);
        controller.registerGeofencesByKey(apiKey);
    }

    public static NaoContext getNaoContextOrThrow() throws NAOException {
        if (NaoServiceManager.getService() == null || NaoServiceManager.getService().getNaoContext() == null) {
            throw new NAOException("No NaoContext instance: you must first instantiate a service handle.");
        }
        return NaoServiceManager.getService().getNaoContext();
    }

    public static TPOWERMODE getPowerMode() {
        // Defaults to LOW when there is no service or no context, so callers get a value without a
        // running service.
        TPOWERMODE result = TPOWERMODE.LOW;
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            result = NaoServiceManager.getService().getNaoContext().getPowerMode();
        }
        return result;
    }

    public static String getRootURL() {
        return NaoContext.getRootURL();
    }

    public static String getSoftwareVersion() {
        return NaoContext.getSoftwareVersion();
    }

    public static boolean isWakeUpNotifierRegistered(final Context context) {
        return PreferenceUtils.getString(context, "[logger]wake_up_notifier") != null;
    }

    /**
     * @param rootURL of the SDK backend
     */
    public static void setRootURL(String rootURL) {
        // The static field is written even when no context exists; a live context, if present, is
        // also updated.
        NaoContext.rootURL = rootURL;
        if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            NaoServiceManager.getService().getNaoContext().setRootURL(rootURL);
        }
    }

    public static void setSensorBypass(String sensorType, boolean bypass) throws NAOException {
        // The context lookup runs first, so with no context NAOException is thrown. The string
        // must then match a TSENSORTYPE constant name exactly: "BLE" maps to TSENSORTYPE.BLE,
        // while "ble" makes valueOf throw IllegalArgumentException before any bypass is set.
        getNaoContextOrThrow().serviceManager.setSensorBypass(TSENSORTYPE.valueOf(sensorType), bypass);
    }

    public static void startLoggingMeasurements() throws NAOException {
        getNaoContextOrThrow().serviceManager.startLoggingMeasurements("", true);
    }

    public static void stopLoggingMeasurements() throws NAOException  {
        getNaoContextOrThrow().serviceManager.stopLoggingMeasurements();
    }

    public static void uploadNAOLogInfo(String comment) throws NAOException  {
        getNaoContextOrThrow().serviceManager.uploadNAOLogInfo(comment);
    }
}
