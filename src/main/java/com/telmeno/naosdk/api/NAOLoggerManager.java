/*
 * Sits between a logging client and an app listener. Commands such as sensor switching, marker
 * recording, and logging start and stop go straight to the client, while the client's callbacks
 * come back through this class. Each callback is wrapped in a Runnable and posted to a Handler on
 * the context's main looper, so the listener runs on the main thread whatever thread reported the
 * event. The client is built with this object as its callback target and with that same handler.
 */
package com.telmeno.naosdk.api;

import android.content.Context;
import android.os.Handler;

import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.managers.NaoInternalClient;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.List;

public class NAOLoggerManager implements LoggerNaoLocationListener{
   	
	/** Logging manager **/
    private NaoInternalClient loggingManager;
    Handler mainHandler;
    
    private NAOInternalListener listener;
    
   /**
    * Create logging manager
    * @param context
    * @param serviceClass
    * @param listener
    * @param sensorsListener
    */
    public NAOLoggerManager(Context context, final Class<?> serviceClass, final NAOInternalListener listener , final NAOSensorsListener sensorsListener) {
        // Bound to the main looper so posted callbacks run on the UI thread; it is created before
        // the client because the client receives it too.
        mainHandler = new Handler(context.getMainLooper());
    	
    	loggingManager =  new NaoInternalClient(context, serviceClass, this, mainHandler, sensorsListener);
        this.listener = listener;
    }
    
    /**
     * switch sensors on/off
     * @param wifi
     * @param ble
     * @param gps
     * @param accelerometer
     */
	public void switchSensors(boolean wifi, boolean ble, boolean gps, boolean accelerometer) {
		// Note the argument order: setSensorsEnabled takes accelerometer before gps, the reverse
		// of this method's parameters.
		loggingManager.setSensorsEnabled(wifi, ble, accelerometer, gps);
	}
    
	/**
	 * Return geofence polygons of all active alerts
	 * @param id
	 * @return
	 */
	public List<CGeofencePolygon> regionsOfAllActiveAlerts(String id) {
		// Assumes NaoServiceManager already holds a service with a context, since both are
		// dereferenced without a null check.
		return NaoServiceManager.getService().getNaoContext().serviceManager.getGeofencePolygons(id);
	}
	
	/**
	 * Start marker measurements
	 * @param timestamp
	 * @param longitude
	 * @param latitude
	 * @param altitude
	 * @param type
	 */
    public void recordMarker(long timestamp,
    		  double longitude, double latitude, double altitude, int type) {
    	loggingManager.onNewUserLocation(timestamp, longitude, latitude, altitude, type);
	}	
	
	/**
	 * start logging 
	 * @param regionId
	 * @param timeoutInMinutes
	 */
	public void startLogging(String regionId, int timeoutInMinutes) {
		loggingManager.startMeasurementLogging(regionId, timeoutInMinutes);
	}
	
	/**
	 * stop logging
	 */
	public void stopLogging() {
		loggingManager.stopLogging();
	}
	
	/**
	 * Stop listening for position
	 */
	public void stopListening() {
		loggingManager.stop();
	}
	
	/**
	 * Start listening sensors
	 * @param mBackendAddress
	 * @param DISABLE_WIFI_FOR_DEBUG
	 * @param PUSH_WIFISCAN_TO_SERVER
	 */
	public void startListeningSensors(String mBackendAddress, boolean DISABLE_WIFI_FOR_DEBUG, boolean PUSH_WIFISCAN_TO_SERVER) {
		// Passes this object again as the callback target, together with the backend address and
		// the two flags.
		loggingManager.configureLogging(this, mBackendAddress, DISABLE_WIFI_FOR_DEBUG, PUSH_WIFISCAN_TO_SERVER);
	}
	
	
	/**
	 * Start  measurement loop
	 */
	public void startMeasurementLoop() {
		loggingManager.start();
	}

	@Override
	public void onNewNativeBleListArray(final WifiPacket packet) {
        // Checked twice, here to skip posting and again on the main thread, so a null listener
        // drops the event instead of throwing.
        if(listener != null){
            Runnable r = new Runnable(){
                public void run() {
                    if(listener != null) listener.onBleListChanged(packet);
                }};
            mainHandler.post(r);
        }		
	}
    @Override
    public void NotifyWifiAPsNumberUpdate(final int num){
    	if(listener != null){
    		Runnable r = new Runnable(){
    			public void run() {
    				if(listener != null) listener.onWifiAPsNumberChanged(num);
    			}};
    			mainHandler.post(r);
    	}
    }

	@Override
	public void NotifyBleBeaconsNumberUpdate(final int num) {
      if(listener != null){
          Runnable r = new Runnable(){
              public void run() {
                  if(listener != null) listener.onBleBeaconsNumberChanged(num);
              }};
          mainHandler.post(r);
      }			
	}

	@Override
	public void onError(final NAOERRORCODE errorcode, final String explanation) {
        if(listener != null){
            Runnable r = new Runnable(){
                public void run() {
                    if(listener != null) listener.onError(errorcode, explanation);
                }};
            mainHandler.post(r);
        }		
	}

	@Override
	public void onUnrecoverableError() {
	}
    
	@Override
	public void deviceHasLimitedAccuracy(){
		if(listener != null){
			Runnable r = new Runnable(){
				public void run() {
					if(listener != null) listener.deviceHasLimitedAccuracy();
				}};
				mainHandler.post(r);
		}
	}

	@Override
	public void onReplayComplete() {
        if(listener != null){
        	Runnable r = new Runnable(){
        		public void run() {
        			if(listener != null) listener.onReplayComplete();
        		}};
        	mainHandler.post(r);
        }			
	}
}
