/*
 * Binds the generic service handle to a geofencing provider, built from the application context,
 * service class, API key, geofencing listener and sensors listener; lifecycle and sync calls come
 * from the base class.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.naosdk.managers.GeofencingServiceProvider;

public final class NAOGeofencingHandle extends NAOServiceHandle<GeofencingServiceProvider> {
    public NAOGeofencingHandle(final Context applicationContext, final java.lang.Class<?> serviceClass, @NonNull final String apiKey, @NonNull final NAOGeofencingListener naoGeofencingListener, @NonNull final NAOSensorsListener naoSensorsListener) {
        provider = new GeofencingServiceProvider(applicationContext, serviceClass, apiKey, naoGeofencingListener, naoSensorsListener);
    }
}
