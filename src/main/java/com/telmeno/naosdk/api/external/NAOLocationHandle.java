/*
 * Binds the generic service handle to a location provider built from the context, service class,
 * API key and both listeners, and adds a call that exposes the provider's asset copy result.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.naosdk.managers.LocationServiceProvider;

public final class NAOLocationHandle extends NAOServiceHandle<LocationServiceProvider> {
    public NAOLocationHandle(final Context applicationContext, final java.lang.Class<?> serviceClass, @NonNull final String apiKey, @NonNull final NAOLocationListener naoLocationListener, @NonNull final NAOSensorsListener naoSensorsListener) {
        provider = new LocationServiceProvider(applicationContext, serviceClass, apiKey, naoLocationListener, naoSensorsListener);
    }

    /**
     * Returns the string produced by the provider's copyAssets, unchanged.
     */
    public String getDatabaseVersions() {
        return provider.copyAssets();
    }
}
