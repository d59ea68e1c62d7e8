/*
 * Wraps the Android LocationManager so network and GPS fixes reach the sink and observer. The
 * constructor only starts OSLOC_Thread. Its run method creates the LocationManager, the shared
 * handler and the reusable LocationPacket on that thread's Looper. initSensor and shutdownSensor
 * post messages 1 and 2 to that handler, so startUpdates and stopUpdates run on the looper thread,
 * and location callbacks are delivered there too. sensorType is 0 until run finishes setup, 1 when
 * ready or stopped, and 2 while updates are active.
 */
package com.telmeno.sensors;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.models.LocationPacket;
import com.telmeno.models.SensorDataListener;
import com.telmeno.models.SensorThread;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;

public class OsLocationSensor extends SensorThread implements LocationListener {
	private SensorDataListener sink;
	private LocationPacket locationSample;
	private LocationManager locationManager;

	/**
	 * Guards against asking for updates twice while they are already requested.
	 */
	boolean updatesRequested = false;
	/**
	 * 0 ms asks providers for updates as often as they can give them.
	 */
	private long minUpdateInterval = 0;

	/**
	 * Starts as OUT_OF_SERVICE, so a first report of that same status makes no sink call.
	 */
	private int providerState = LocationProvider.OUT_OF_SERVICE;

	/**
	 * Static, so one handler serves all instances; each run replaces it with one bound to its own
	 * instance and thread.
	 */
	protected static LocationHandler handler = null;

	protected static class LocationHandler extends Handler {
		/**
		 * Weak, so the handler does not keep a discarded sensor alive; messages then are dropped.
		 */
		protected WeakReference<OsLocationSensor> owner;

		public LocationHandler(OsLocationSensor owner) {
			this.owner = new WeakReference<OsLocationSensor>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			OsLocationSensor obj = owner.get();
			if (msg == null || obj == null)
				return;

			switch (msg.what) {
			case 1:
				obj.startUpdates();
				break;
			case 2:
				obj.stopUpdates();
				break;
			default:
				Log.alwaysError(getClass().getName(), "Unexpected message!");
			}
		}
	}
	
	/**
	 * 
	 * @return true if the network or GPS provider is enabled
	 * */
	public static boolean isLocationEnabled(ContextWrapper context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean nwk = false, gps = false;
		try {
			nwk = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// GPS is asked about only when the network provider is off. An exception from either
			// query yields false.
			if (!nwk)
				gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (nwk || gps) {
				return true;
			}

		} catch (Exception ex) {
			Log.alwaysError("OSLocSensor", "Exception in OSLocSensor: checkLocationProviders Enabled  > "
					+ ex.getMessage());
		}

		return false;
	}

	private void stopUpdates() {
		// Only a running sensor with a manager stops; any other state ignores the message.
		if (sensorType == 2 && locationManager != null) {		
			locationManager.removeUpdates(this);
			updatesRequested = false;
			sensorType = 1;
			state = 1;
		}
	}
	
	private boolean startUpdates() {
		if (sensorType == 1 && locationManager != null) {
			try {
				// Requests network first, then GPS, both with no minimum distance, and this
				// listener gets fixes from both.
				if (!updatesRequested) {
					Log.restricted(getClass().getName(), "requestLocationUpdates...Network");

					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							minUpdateInterval,
							0, this);

					Log.restricted(getClass().getName(), "requestLocationUpdates...GPS");

					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							minUpdateInterval,
							0, this);

					updatesRequested = true;
				}
				sensorType = 2;
				state = 0;
			} catch (SecurityException ex) {
				Log.alwaysError(
						getClass().getName(),
						"SecurityException in startSensor() > "
								+ ex.getMessage());

			} catch (IllegalArgumentException ex) {
				Log.alwaysError(
						getClass().getName(),
						"IllegalArgumentException in startSensor() > "
								+ ex.getMessage());

			} catch (RuntimeException ex) {
				Log.alwaysError(
						getClass().getName(),
						"RuntimeException in startSensor(): "
								+ ex.getMessage());
			}
			// Undoes a partial request, such as network registered before the GPS request threw,
			// so a failed start leaves no listener active.
			if (sensorType != 2)
				locationManager.removeUpdates(this);
		} else {
			Log.alwaysWarn(
					getClass().getName(),
					"Cannot start Network Listener because previous status = "+sensorType);

		
		}
		return (sensorType == 2);
	}
	
	@Override
	public void shutdownSensor(){
		// Before run has created the handler, this does nothing.
		if(handler!=null)
			handler.sendEmptyMessage(2);
	}
	
	public void updateState(int status) {
		// The sink hears only about changes. AVAILABLE reports active; OUT_OF_SERVICE,
		// TEMPORARILY_UNAVAILABLE and any other status report inactive.
		if (status != providerState) {
			switch (status) {
			case LocationProvider.AVAILABLE:
				if (sink != null)
					sink.setProviderActive(true);
				break;
			default:
				if (sink != null)
					sink.setProviderActive(false);
			}
			providerState = status;
		}
	}

	public OsLocationSensor(ContextWrapper context, ISensorObserver observer) {
		super();

		this.setObserver(observer);
		
		// sensor is initialized in android Handler thread
		thread = new Thread(this);
		thread.setName("OSLOC_Thread");

		this.context = context;
		// 0 keeps startUpdates from acting until run has obtained the LocationManager and set 1.
		this.sensorType = 0;
		thread.start();
	}

	@Override
	public boolean initSensor() {
		// Returns false if run has not yet created the handler. true means only that the start
		// message was posted, not that updates began.
		if (handler != null) {
			handler.sendEmptyMessage(1);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 
	 * @return true if the network or GPS provider is enabled
	 * */
	public boolean checkProviders() {
		boolean nwk = false, gps = false;
		try
		{
			nwk = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!nwk)
				gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (nwk || gps) {
				return true;
			}

		}
		catch(Exception ex)
		{
			Log.alwaysError(getClass().getName(), "Exception in OSLocSensor: checkLocationProviders Enabled  > " + ex.getMessage());
		}

		return false;
	}

	@Override
	protected void finalize() {
	}

	//-----------------------request methods implimentation-----------------------------------------------------------------------------------
	@Override
	public void reset() {
		// Stores the state before the stop call changes it, so the start call is made only when
		// updates were running.
		int temp = sensorType;
		
		switchMode(1, 0);
		if(temp == 2) 
			switchMode(0, 0);
	}
	
	@Override
	public boolean isActive(){
		return checkProviders();
	}
	
	@Override
	public boolean isRunning(){
		return sensorType == 2;
	}
	
	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting OSLoc sensors from native .....");
		switchMode(0, 0);
	}
	
	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping OSLoc sensors from native .....");
		switchMode(1, 0);
		
	}
	
	//-----------------------ISensor methods implimentation end-----------------------------------------------------------------------------------

	@Override
	public void onLocationChanged(Location location) {
		// a fix with an accuracy marks the provider as available
		if (location.hasAccuracy()) {
			updateState(LocationProvider.AVAILABLE);
		}

		// Uses the wall clock at receipt, not the fix's own time.
		long timestamp = System.currentTimeMillis();

		// The single LocationPacket is updated in place for every fix and handed to the sink each
		// time.
		locationSample.update(timestamp, location);
		Log.restricted(getClass().getName(), "OS location update; accuracy : " + location.getAccuracy() + " meters");

		if (sink != null)
			sink.onLocationPacket(locationSample);

		if(observer != null)
			observer.notifyOfNewData(TSENSORTYPE.LOCOS, locationSample.serialize());
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.alwaysWarn(this.getClass().toString(), "[" + provider+ "] Provider is disabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.alwaysWarn(this.getClass().toString(), "[" + provider+  "] Provider is enabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		updateState(status);
	}

	@Override
	public void run() {
		Looper.prepare();
		looper = Looper.myLooper();
		
		if (context != null)
		{
			// Getting the manager here ties it to the looper thread, where requestLocationUpdates
			// later registers the callbacks.
			locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		}

		if (locationManager == null) {
			Log.alwaysError(getClass().getName(), "Error : Cannot initialize OS Location Service");
		}
		else
		{
			this.sensorType = 1;
			checkProviders();
		}

		// The handler is created with this thread's Looper, so posted start and stop messages run
		// here.
		handler = new LocationHandler(this);
		locationSample = new LocationPacket();
		
		// state 1 is set only after the handler and packet exist, just before the loop starts.
		state = 1;
		Looper.loop();
	}


	
}
