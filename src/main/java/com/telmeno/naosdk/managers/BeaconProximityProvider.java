/*
 * Connects beacon proximity monitoring to the generic INAOServiceProvider lifecycle. It creates an
 * internal client, registers it with the service manager under the API key together with the
 * sensor request listener, and unregisters it on stop. The client relays three kinds of backend
 * events to the external NAOBeaconProximityListener, each deferred through postToMain: errors,
 * proximity state changes and ranges. Power mode changes go to the service manager's beacon
 * proximity setting.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOBeaconRegionClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class BeaconProximityProvider extends INAOServiceProvider< NAOBeaconProximityListener , INAOBeaconRegionClient > {
    public BeaconProximityProvider(Context context, Class<?> clss, @NonNull String myApiKey, @NonNull NAOBeaconProximityListener myExternalListener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, clss, myApiKey, myExternalListener, sensorsListener);
    }

    private class BeaconRegionCallback extends INAOBeaconRegionClient {

        @Override
        public void onError(final NAOERRORCODE code, final String message ) {
            // Errors are logged immediately, before posting, so the log entry exists even if the
            // posted delivery runs later.
            Log.writeToLog(this.getClass().getName(), "onError code=" + code + " msg=" + message);
            postToMain( new Runnable() {
                @Override
                public void run() {
                    myExternalListener.onError( code, message );
                }
            } );
        }

        @Override
        public void onProximityChange( final TBEACONSTATE beacontState, final String beaconId ) {
            // The state and beacon id are captured as final, so the listener receives exactly the
            // values reported, later, through postToMain.
            postToMain(new Runnable() {
               @Override
               public void run() {
                   myExternalListener.onProximityChange( beacontState, beaconId );
               }
            });
        }

        @Override
        public void onBeaconRange(final int range, final String beaconId ) {
            // The range value is passed through unchanged; this code does not check or convert it.
            postToMain( new Runnable() {
                @Override
                public void run() {
                    myExternalListener.onBeaconRange( range, beaconId );
                }
            } );
        }
    }

    @Override
    protected INAOBeaconRegionClient createInternalClient() {
        return new BeaconRegionCallback();
    }

    @Override
    protected boolean startBackend() {
        // Returns the registration result from the service manager, and the sensor request
        // listener is registered with the client.
        return getServiceManager().registerBeaconRegionClient( myApiKey, internalClient, myISensorRequestListener );
    }

    @Override
    protected void applyPowerMode(@NonNull TPOWERMODE newMode ) {
        getServiceManager().setBeaconProximityClientPowerMode( powerMode, internalClient );
    }

    @Override
    public void stopBackend() {
        // Unregisters the same internal client that startBackend registered.
        getServiceManager().unregisterBeaconRegionClient(internalClient);
    }

}
