/*
 * Connects the analytics service to the generic INAOServiceProvider lifecycle. It creates an
 * internal callback client, registers that client with the service manager using the API key and
 * sensor request listener, and unregisters it on stop. Backend errors are logged, then delivered
 * to the external NAOAnalyticsListener through postToMain.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOAnalyticsListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class AnalyticsProvider extends INAOServiceProvider< NAOAnalyticsListener , INAOAnalyticsClient > {
    public AnalyticsProvider(Context context, Class<?> clss, @NonNull String myApiKey, @NonNull NAOAnalyticsListener myExternalListener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, clss, myApiKey, myExternalListener, sensorsListener);
    }

    private class AnalyticsCallback extends INAOAnalyticsClient {
        @Override
        public void onError( final NAOERRORCODE code, final String message ) {
            Log.writeToLog( this.getClass().getName(), "onError code=" + code + " msg=" + message  );
            // The code and message are captured as final locals so the Runnable can deliver them
            // later, on whatever thread postToMain uses instead of the caller's thread.
            postToMain( new Runnable() {
                @Override
                public void run() {
                    myExternalListener.onError( code, message);
                }
            } );
        }
    }

    @Override
    protected INAOAnalyticsClient createInternalClient() {
        return new AnalyticsCallback();
    }

    @Override
    protected boolean startBackend() {
        // Returns the service manager's registration result. The sensor request listener is
        // registered together with the client, so the backend can ask for sensors on this client's
        // behalf.
        return getServiceManager().registerAnalyticsClient( myApiKey, internalClient, myISensorRequestListener );
    }

    @Override
    public void applyPowerMode(@NonNull TPOWERMODE newMode ) {
        getServiceManager().setAnalyticsClientPowerMode( powerMode, internalClient );
    }

    @Override
    public void stopBackend() {
        // Unregisters the same internal client object that startBackend registered.
        getServiceManager().unregisterAnalyticsClient(internalClient);
    }

}
