/*
 * Binds the generic service handle to a beacon reporting provider, built from the application
 * context, service class, API key, reporting listener and sensors listener; start, stop, power
 * mode and sync come from the base class.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.naosdk.managers.BeaconReportingProvider;

public final class NAOBeaconReportingHandle extends NAOServiceHandle<BeaconReportingProvider> {
    public NAOBeaconReportingHandle(final Context applicationContext, final java.lang.Class<?> serviceClass, @NonNull final String apiKey, @NonNull final NAOBeaconReportingListener naoBeaconReportingListener, @NonNull final NAOSensorsListener naoSensorsListener) {
        provider = new BeaconReportingProvider(applicationContext, serviceClass, apiKey, naoBeaconReportingListener, naoSensorsListener);
    }
}
