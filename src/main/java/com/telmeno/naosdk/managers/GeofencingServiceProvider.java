/*
 * Connects a geofencing listener to the shared NAO service manager: the base provider builds the
 * internal client and the replay service through the two factory methods, and startBackend and
 * stopBackend register and unregister that client with the service manager. Events that the client
 * reports are logged where relevant and re-posted through postToMain, so every call into the
 * external listener goes through that posting path rather than running on the reporting thread.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.replay.AlertReplay;
import com.telmeno.naosdk.replay.ReplayBase;

public class GeofencingServiceProvider extends INAOServiceProvider<NAOGeofencingListener, INAOGeofencingClient> {

	public GeofencingServiceProvider(Context context, Class<?> serviceClass, @NonNull String apiKey, @NonNull NAOGeofencingListener listener, @NonNull NAOSensorsListener sensorsListener) {
		super(context, serviceClass, apiKey, listener, sensorsListener);
	}

	@Override
	protected INAOGeofencingClient createInternalClient() {
		return new GeofencingClient();
	}

	@Override
	protected ReplayBase createLocalService() {
		// Unlike the location provider, the replay here is handed the external listener itself
		// rather than the internal client.
		return new AlertReplay(myExternalListener, myContext);
	}

	@Override
	protected void applyPowerMode(@NonNull TPOWERMODE tpowermode) {
		getServiceManager().setGeofencingClientPowerMode(powerMode, internalClient);
	}

	@Override
	protected boolean startBackend() {
		// Returns the service manager's result, so a failed registration reaches the base provider
		// as false.
		return getServiceManager().registerGeofencingClient(myApiKey, internalClient, myISensorRequestListener);
	}

	@Override
	protected void stopBackend() {
		getServiceManager().unregisterGeofencingClient(internalClient);
	}

	private class GeofencingClient extends INAOGeofencingClient {

		@Override
		public void onError(final NAOERRORCODE code, final String message) {
			Log.writeToLog(getClass().getName(), "onError code=" + code + " msg=" + message);
			postToMain(new Runnable() {
				@Override
				public void run() {
					((NAOGeofencingListener) myExternalListener).onError(code, message);
				}
			});
		}

		@Override
		public void onFireNaoAlert(final NaoAlert alert, TALERTRULE rule) {
            Log.writeToLog(getClass().getName(), "fireAlert : " + alert.getName());
			postToMain(new Runnable() {
				@Override
				public void run() {
					((NAOGeofencingListener) myExternalListener).onFireNaoAlert(alert);
				}
			});
		}

		@Override
		public void onGeofenceStatusChange(TALERTRULE rule, final int id, final String name) {
			// Enter and exit events are delivered only when the external listener also implements
			// NAOGeofenceListener; any other listener gets nothing, and so does any rule other
			// than the two cases below.
			if (myExternalListener instanceof NAOGeofenceListener) {
				switch (rule) {
					case ENTERGEOFENCERULE:
						postToMain(new Runnable() {
							@Override
							public void run() {
								((NAOGeofenceListener) myExternalListener).onEnterGeofence(id, name);
							}
						});
						break;
					case EXITGEOFENCERULE:
						postToMain(new Runnable() {
							@Override
							public void run() {
								((NAOGeofenceListener) myExternalListener).onExitGeofence(id, name);
							}
						});
						break;
				}
			}
		}
	}
}
