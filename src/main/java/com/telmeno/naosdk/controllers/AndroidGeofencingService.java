/*
 * Runs as an Android service started by OS geofence transitions, which arrive as an "event" extra
 * of "enter" or "exit". On enter it notifies a wake-up notifier and starts a low-power location
 * request through a NAO service class. Both class names are read from preferences and loaded by
 * reflection. The service receives the site and location callbacks itself. On exit it stops itself
 * if no beacon site was entered; otherwise it starts a listener-less location request and a
 * background thread that polls every 10 seconds until the site is left or the device re-enters the
 * geofence.
 */
package com.telmeno.naosdk.controllers;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.helpers.PreferenceUtils;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;

public class AndroidGeofencingService extends Service implements NAOSensorsListener, NAOLocationListener {

	/**
	 * Static, so the polling thread, isInsideOSGeofence callers and later instances of this
	 * service in the process all see the same value.
	 */
	private static boolean insideGeofence = false;
	private NAOWakeUpNotifier wakeUpNotifier;
	private NAOLocationHandle locationHandle;
	/**
	 * Set by onEnterSite, cleared by onExitSite and by the polling thread; while true, onEnter
	 * does not start another location request.
	 */
	private boolean insideSite = false;


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only through onStartCommand.
		return null;
	}

	/**
	 * Lazily creates the notifier once; newInstance needs a public no-argument constructor. If the
	 * preference is absent or reflection fails, the field stays null, the next call tries again,
	 * and every caller must handle null.
	 */
	private NAOWakeUpNotifier getWakeUpNotifier () {
		if (wakeUpNotifier == null) {
			try {
				String className = PreferenceUtils.getString(getApplicationContext(),
						"[logger]wake_up_notifier");
				if (className != null) {
					wakeUpNotifier = (NAOWakeUpNotifier) Class.forName(className).newInstance();
					wakeUpNotifier.setContext(this);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return wakeUpNotifier;
	}

	/**
	 * Starts a low power location request through the configured NAO service class.
	 */
	private void startRecoveryLocation(NAOLocationListener locationListener, NAOSensorsListener sensorsListener)  {
		String serviceName = PreferenceUtils.getString(getApplicationContext(),
				"[logger]service_name");
		Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> startRecoveryLocation : " +
				serviceName + " (client -> " + (locationListener != null) + ")");
		// With no configured service name nothing starts and locationHandle keeps its previous
		// value.
		if(serviceName != null) try {
			Class<?> naoServiceClass = Class.forName(serviceName);
			// Keeps the handle so stopRecoveryLocation can stop it; the listeners may be null, as
			// onExit passes them.
			locationHandle = new NAOLocationHandle(this, naoServiceClass,
					PreferenceUtils.getString(getApplicationContext(), "[logger]logs_app_key"),
					locationListener,
					sensorsListener);
				locationHandle.setPowerMode(TPOWERMODE.LOW);
				locationHandle.start();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the current recovery location request, if any.
	 */
	private void stopRecoveryLocation () {
		if (locationHandle != null) {
			locationHandle.stop();
            // Clearing the handle lets onExit's null check start a fresh request later.
            locationHandle = null;
			Log.writeToLog(this.getClass().getName(), "Recovery location stopped ...");
		}
        else
			Log.alwaysWarn(this.getClass().getName(), "Cannot stop recovery location because not instantiated");
	}

	@Override
	public void onDestroy() {
		Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Values are matched case-insensitively; any other value, or a missing extra, is ignored.
		String type = intent.getStringExtra("event");
		if (type != null) {
			if (type.equalsIgnoreCase("enter")) {
				// Repeated enter events while already inside are dropped, so onEnter runs once per
				// entry.
				if (!insideGeofence) {
					onEnter();
					insideGeofence = true;
				}
			} else if (type.equalsIgnoreCase("exit")) {
				// Cleared before onExit so the polling loop and onExitSite already see the device
				// as outside.
				insideGeofence = false;
				onExit();
			}
		}
		return START_NOT_STICKY;
	}

	public static boolean isInsideOSGeofence() {
		return insideGeofence;
	}

	/**
	 * Spawns a thread; once the NAO service is up, it loops while outside the geofence. Each pass
	 * sleeps 10 s as long as a site entry is still reported. Once none is reported, it stops the
	 * service and leaves the loop. A re-entry ends the loop and only the recovery location is
	 * stopped.
	 */
	private void waitForNaoServiceToBeStarted () {
		new Thread (new Runnable() {
			@Override
			public void run () {
				// Inside the anonymous Runnable, getClass() names the Runnable's class, not the
				// service.
				Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> waitForNaoServiceToBeStarted");
				if (NaoUtils.waitForNaoService()) {
					Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> wait for exit site");
					while (!insideGeofence) {
						if (hasTriggeredEnterSite())
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						else {
							Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> onExitCoverage");
							insideSite = false;
							stopService();
							break;
						}
					}
					if (insideGeofence) {
						Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> isInsideOSGeofence now");
						stopRecoveryLocation();
					}
				} else {
					onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
				}
			}
		}).start();
	}

	/**
	 * @return True if we have clients bound to the service. False otherwise.
	 */
	private boolean hasServiceClients() {
		// Reports false whenever the NAO service or its context is not available yet.
		if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null)
			return NaoServiceManager.getService().getNaoContext().serviceManager.hasServiceClients();
		else
			return false;
	}
	/**
	 * @return True if onEnterSite is triggered. False otherwise.
	 */
	private boolean hasTriggeredEnterSite() {
		if (NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null)
			return NaoServiceManager.getService().getNaoContext().serviceManager.hasTriggeredEnterSite();
		else
			return false;
	}

	/**
	 * Enter geofence action
	 */
	protected void onEnter () {
		Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> onEnter");
		// The wake lock is taken only while clients are bound and is released in stopService.
		if (hasServiceClients()) {
			NaoServiceManager.acquireWakeLock(getApplicationContext());
		}
		NAOWakeUpNotifier wakeUpNotifier = getWakeUpNotifier();
		if (wakeUpNotifier != null) {
			wakeUpNotifier.onEnterGPSArea();
			if (!insideSite)
				startRecoveryLocation(this, this);
		}
	}

	/**
	 * Exit geofence action.
	 * If "enter beacon site" was never triggered, the service is stopped.
	 * Otherwise a recovery location is started and a background thread waits
	 * for the site to be exited before stopping the service.
	 */
	protected void onExit () {
		Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> onExit");
		NAOWakeUpNotifier wakeUpNotifier = getWakeUpNotifier();
		if (wakeUpNotifier != null) {
			wakeUpNotifier.onExitGPSArea();
		}
		// With no site ever entered there is nothing to watch, so the service ends. If a request
		// is already running, it is left as is and no new poller starts.
		if (!hasTriggeredEnterSite()) {
			stopService();
		} else if (locationHandle == null) {
			Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> checkExitCoverage");
			startRecoveryLocation(null, null);
			waitForNaoServiceToBeStarted();
		}
	}

	/**
	 * Release the wakelock, stop the recovery location request and stop the service
	 */
	private void stopService () {
		// Notifies coverage exit first, then releases the wake lock and stops location, before
		// stopSelf ends the service.
		NAOWakeUpNotifier wakeUpNotifier = getWakeUpNotifier();
		if (wakeUpNotifier != null) {
			wakeUpNotifier.onExitCoverage();
		}
		NaoServiceManager.releaseWakeLock();
		stopRecoveryLocation();
		Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> stopSelf");
		stopSelf();
	}


    @Override
	public void onEnterSite(String site) {
		insideSite = true;
		Log.restricted(this.getClass().getName(), "onEnterSite: Stop location and wake the app up");
		// Stop location and wake the app up
		NAOWakeUpNotifier wakeUpNotifier = getWakeUpNotifier();
		if (wakeUpNotifier != null) {
			wakeUpNotifier.onEnterBeaconArea();
			// Location is stopped only when a notifier exists, because the request is started only
			// in that case too.
			this.stopRecoveryLocation();
		}
	}

	@Override
	public void onExitSite(String site) {
		insideSite = false;
		NAOWakeUpNotifier wakeUpNotifier = getWakeUpNotifier();
		if (wakeUpNotifier != null) {
			wakeUpNotifier.onExitBeaconArea();
		}
		// The service stops only when the device is outside both the beacon site and the OS
		// geofence.
		if (!insideGeofence) {
			stopService();
		}
	}

	@Override
	public void requiresLocationOn() {}

	@Override
	public void requiresCompassCalibration() {}

	@Override
	public void requiresBLEOn() {}

	@Override
	public void requiresWifiOn() {}

	@Override
	public void onError(NAOERRORCODE code, String msg) {
		Log.alwaysError(AndroidGeofencingService.class.getName(), "Error: "+code+" "+msg);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only logs the recovery fix; positions are not used here.
		Log.alwaysWarn(this.getClass().getName(), "Recovery Service Loc " +
				location.getLongitude() + ", " + location.getLatitude());
	}

	@Override
	public void onLocationStatusChanged(TNAOFIXSTATUS status) {
		Log.restricted(this.getClass().getName(), "Recovery Service Loc Status " + status.toString());
	}

}
