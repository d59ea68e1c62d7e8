/*
 * Connects beacon reporting to the generic INAOServiceProvider lifecycle. It creates an internal
 * client that only reports errors, registers it with the service manager using the API key and
 * sensor request listener, and unregisters it on stop. Errors are logged and then delivered to the
 * external NAOBeaconReportingListener through postToMain.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconReportingListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class BeaconReportingProvider extends INAOServiceProvider< NAOBeaconReportingListener , INAOBeaconReportingClient > {
    public BeaconReportingProvider(Context context, Class<?> clss, @NonNull String myApiKey, @NonNull NAOBeaconReportingListener myExternalListener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, clss, myApiKey, myExternalListener, sensorsListener);
    }

    private class BeaconReportingCallback extends INAOBeaconReportingClient {
        @Override
        public void onError( final NAOERRORCODE code, final String message ) {
            Log.writeToLog( this.getClass().getName(), "onError code=" + code + " msg=" + message  );
            // The code and message are captured as final so the Runnable can pass them to the
            // external listener after the callback returns.
            postToMain( new Runnable() {
                @Override
                public void run() {
                    myExternalListener.onError( code, message );
                }
            } );
        }
    }

    @Override
    protected INAOBeaconReportingClient createInternalClient() {
        return new BeaconReportingCallback();
    }

    @Override
    protected boolean startBackend() {
        // Returns the service manager's registration result; the sensor request listener is
        // registered together with the client.
        return getServiceManager().registerBeaconReportingClient( myApiKey, internalClient, myISensorRequestListener );
    }

    @Override
    public void applyPowerMode(@NonNull TPOWERMODE newMode ) {
        // Power modes are ignored for this client: the new mode is neither stored nor sent to the
        // service manager, and the call is only logged.
        Log.restricted ( getClass().getName(), "set Power Mode has no effect for Beacon Reporting client");
    }

    @Override
    public void stopBackend() {
        getServiceManager().unregisterBeaconReportingClient(internalClient);
    }

}
