/*
 * Bridges the location engine to an app's NAOLocationListener through the shared service manager.
 * LocationClient receives engine callbacks and converts each LocationFix into an
 * android.location.Location. It posts every listener call through postToMain and checks that
 * myExternalListener is still set when the Runnable runs. The accuracy warning counter and the
 * first-fix flag live on the provider, so they cover its whole lifetime and stopBackend does not
 * reset them.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.replay.LocationReplay;
import com.telmeno.naosdk.replay.ReplayBase;

public class LocationServiceProvider extends INAOServiceProvider<NAOLocationListener, INAOLocationClient> {

	private int accuracyWarningCount = 0;
	private boolean firstLocationReceived = false;
	private LoggerNaoLocationListener loggerListener;

	public LocationServiceProvider(Context context, Class<?> serviceClass, @NonNull String apiKey, @NonNull NAOLocationListener listener, @NonNull NAOSensorsListener sensorsListener) {
		super(context, serviceClass, apiKey, listener, sensorsListener);
	}

	@Override
	public ReplayBase createLocalService() {
		// Unlike the geofencing provider, the replay here is handed the internal client rather
		// than the external listener.
		return new LocationReplay(internalClient, myContext);
	}

    @Override
    protected INAOLocationClient createInternalClient() {
        return new LocationClient();
    }

    public String copyAssets() {
	    // Returns the service manager's database versions string, or "Unknown" while the service
	    // has no NaoContext.
	    return (NaoServiceManager.getService().getNaoContext() != null) ? NaoServiceManager.getService().getNaoContext().serviceManager.getDatabaseVersions() : "Unknown";
    }

	@Override
	protected void applyPowerMode(@NonNull TPOWERMODE tpowermode) {
		getServiceManager().setLocationClientPowerMode(powerMode, internalClient);
	}

	@Override
	protected boolean startBackend() {
		return getServiceManager().registerLocationClient(myApiKey, internalClient, myISensorRequestListener);
	}

	@Override
	public void stopBackend() {
		getServiceManager().unregisterLocationClient(internalClient);
	}

	private class LocationClient extends INAOLocationClient
	{
		@Override
		public void onEnterSite(final String site) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (myExternalListener != null) {
						((NAOLocationListener) myExternalListener).onEnterSite(site);
					}
				}
			});
		}

		@Override
		public void onError(final NAOERRORCODE code, final String message) {
			Log.writeToLog(getClass().getName(), "onError code=" + code + " msg=" + message);
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (myExternalListener != null) {
						((NAOLocationListener) myExternalListener).onError(code, message);
					}
				}
			});
		}

		@Override
		public void onExitSite(final String site) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (myExternalListener != null) {
						((NAOLocationListener) myExternalListener).onExitSite(site);
					}
				}
			});
		}

		@Override
		public void onNewLocation(LocationFix fix) {
			// Only the first fix in this provider's lifetime is logged.
			if (!firstLocationReceived) {
				firstLocationReceived = true;
				Log.writeToLog(getClass().getName(), "First location received : " + fix.getX() + ", " + fix.getY() + ", " + fix.getZ());
			}

			final Location location = new Location("NAOSDK");
			location.setTime(fix.getTime());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				// The elapsed-realtime stamp is the moment of conversion, not fix.getTime(); it is
				// only set on API 17 and above, where this setter exists.
				location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			}

			location.setLongitude(fix.getX());
			location.setLatitude(fix.getY());
			location.setAltitude(fix.getZ());
			// Fixes that are not on the graph drop their altitude, so hasAltitude() reports false
			// for them.
			if (!fix.getIsOnGraph()) {
				location.removeAltitude();
			}

			double accuracy = fix.getHrzAccuracy();
			// A zero or negative accuracy leaves the Location without any accuracy value.
			if (accuracy > 0)
			{
				if (accuracy > 1000)
				{
					// Example: 1012.5 becomes 12.5 and adds one to the count of limited-accuracy
					// fixes.
					accuracy = (float) (accuracy - 1000.0); // an offset of 1000 marks a fix from a device with limited accuracy
					accuracyWarningCount++;

					// Because the test is for equality, the warning goes out at most once, on the
					// tenth limited-accuracy fix.
					if (loggerListener != null && accuracyWarningCount == 10)
					{
						loggerListener.deviceHasLimitedAccuracy();
					}
				}
				location.setAccuracy((float) accuracy);
			}

			float heading = (float) fix.getHeading();
			// Folds headings from -720 up to, but not including, 720 into the range 0 to 360. For
			// example, -90 gives 270, -450 gives 270 and 400 gives 40; any heading outside that
			// range leaves the bearing unset.
			if (heading >= 0 && heading < 360) {
				location.setBearing(heading);
			} else if (heading < 0 && heading >= -360) {
				location.setBearing(heading + 360);
			} else if (heading < -360 && heading >= -720) {
				location.setBearing(heading + 720);
			} else if (heading < 720 && heading >= 360) {
				location.setBearing(heading - 360);
			}

			Bundle bundle = new Bundle();
			bundle.putFloat("heading_accuracy", heading);
			location.setExtras(bundle);

			// The Location is fully built before it is posted, so the main-thread Runnable only
			// reads it.
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (myExternalListener != null) {
						((NAOLocationListener) myExternalListener).onLocationChanged(location);
					}
				}
			});
		}

		@Override
		public void onStatusChanged(final TNAOFIXSTATUS status) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (myExternalListener != null) {
						((NAOLocationListener) myExternalListener).onLocationStatusChanged(status);
					}
				}
			});
		}
	}
}
