/*
 * Binds the generic service handle to a beacon proximity provider, built from the application
 * context, service class, API key, proximity listener and sensors listener; start, stop, power
 * mode and sync come from the base class.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.naosdk.managers.BeaconProximityProvider;

public final class NAOBeaconProximityHandle extends NAOServiceHandle<BeaconProximityProvider> {
    public NAOBeaconProximityHandle(final Context applicationContext, final java.lang.Class<?> serviceClass, @NonNull final String apiKey, @NonNull final NAOBeaconProximityListener naoBeaconProximityListener, @NonNull final NAOSensorsListener naoSensorsListener) {
        provider = new BeaconProximityProvider(applicationContext, serviceClass, apiKey, naoBeaconProximityListener, naoSensorsListener);
    }
}
