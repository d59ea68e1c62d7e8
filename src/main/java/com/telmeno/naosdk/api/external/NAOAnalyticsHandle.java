/*
 * Binds the generic service handle to an analytics provider, built from the application context,
 * service class, API key, analytics listener and sensors listener; start, stop, power mode and
 * sync come from the base class.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.naosdk.managers.AnalyticsProvider;

public final class NAOAnalyticsHandle extends NAOServiceHandle<AnalyticsProvider> {
    public NAOAnalyticsHandle(final Context applicationContext, final java.lang.Class<?> serviceClass, @NonNull final String apiKey, @NonNull final NAOAnalyticsListener naoAnalyticsListener, @NonNull final NAOSensorsListener naoSensorsListener) {
        provider = new AnalyticsProvider(applicationContext, serviceClass, apiKey, naoAnalyticsListener, naoSensorsListener);
    }
}
