/*
 * Tracks device location while real-time reporting is enabled and posts each newer fix to the
 * rtloc endpoint through its own NetworkMonitor. refreshLocationUpdates chooses which providers
 * run, based on the configuration, manifest metadata, granted permissions and the foreground flag
 * that enterForeground and exitForeground toggle. Network fixes reach EngagementService through a
 * PendingIntent, while GPS fixes come to this listener's onLocationChanged, and both end in
 * reportLocation. An authorization, not-found, gone or missing-permission reply stops every update
 * through reset.
 */
package com.microsoft.azure.engagement.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.microsoft.azure.engagement.EngagementConfiguration;
import com.microsoft.azure.engagement.utils.EngagementUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeLocator implements LocationListener {
	
	/**
	 * Eager singleton built on class load; it reads the application context and loads the
	 * configuration at that moment.
	 */
	private static final RealTimeLocator instance = new RealTimeLocator();
	
	private final Context context = AppContextHolder.getContext();
	private final EngagementLogger logger = new EngagementLogger();
	/**
	 * Declared after context because field initializers run in order and this one uses it.
	 */
	private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
	private EngagementConfiguration configuration = ConfigurationLoader.load();
	private final NetworkMonitor requester = new NetworkMonitor();

	/**
	 * Targets EngagementService with the real-time action, so network fixes arrive as service
	 * intents rather than listener calls.
	 */
	private final PendingIntent pendingIntent;
	
	private boolean foreground;
	private boolean networkUpdating;
	private boolean gpsUpdating;
	
	private Location lastLocation;
	
	public static RealTimeLocator getInstance() {
		return instance;
	}
	
	private RealTimeLocator() {
		String appId = configuration.getDeviceId();
		// The configuration's device id is preferred, with DeviceIdProvider as the fallback.
		requester.setAppId(appId != null ? appId : DeviceIdProvider.getDeviceId());
		requester.setConfiguration(new ServiceConfig(configuration.getConnectionString()));

		Intent intent = new Intent(context, EngagementService.class);
		intent.setAction("com.microsoft.azure.engagement.intent.action.LOCATION_REAL_TIME_CHANGED");
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	}
	
	private boolean isGpsAvailable() {
		return context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				&& locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
	}
	
	private boolean isNetworkAvailable() {
		return (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) &&
				locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
	}
	
	/**
	 * True only when real-time and background reporting are both switched on, each by the
	 * configuration or by a manifest metadata flag.
	 */
	private boolean isRealtimeReportEnabled() {
		Bundle metaData = EngagementUtils.getMetaData(context);
		boolean realTime = configuration.isRealtimeLocationReport() || metaData.getBoolean("engagement:locationReport:realTime");
		boolean background = configuration.isBackgroundRealtimeLocationReport() || metaData.getBoolean("engagement:locationReport:realTime:background");
        return realTime && background;
	}
	
	private void startNetworkUpdates() {
		if (!networkUpdating) {
			// Network fixes are requested at least a minute and 50 meters apart.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 50, pendingIntent);
			networkUpdating = true;
			
			ServiceLog.info("engagement-rtloc", "Real time location report started for provider=" + LocationManager.NETWORK_PROVIDER);
			logger.debug("Real time location report started for provider=" + LocationManager.NETWORK_PROVIDER);
		}
	}
	
	private void stopNetworkUpdates() {
		if (networkUpdating) {
			// Removes only the PendingIntent registration; the GPS listener is removed separately.
			locationManager.removeUpdates(pendingIntent);
			networkUpdating = false;
			
            ServiceLog.info("engagement-rtloc", "Real time location report stopped for provider=" + LocationManager.NETWORK_PROVIDER);
            logger.debug("Real time location report stopped for provider=" + LocationManager.NETWORK_PROVIDER);
		}
	}
	
	private void startGpsUpdates() {
		if (!gpsUpdating) {
			// GPS fixes come to this listener at least 10 seconds and 10 meters apart.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 10, 10, this);
			gpsUpdating = true;
			
			ServiceLog.info("engagement-rtloc", "Real time location report started for provider=" + LocationManager.GPS_PROVIDER);
			logger.debug("Real time location report started for provider=" + LocationManager.GPS_PROVIDER);
		}
	}
	
	private void stopGpsUpdates() {
		if (gpsUpdating) {
			locationManager.removeUpdates(this);
			gpsUpdating = false;
			
            ServiceLog.info("engagement-rtloc", "Real time location report stopped for provider=" + LocationManager.GPS_PROVIDER);
            logger.debug("Real time location report stopped for provider=" + LocationManager.GPS_PROVIDER);
		}
	}
    
    /**
     * In background, only use the network.
     * In foreground, enable both GPS and network.
     */
	private void refreshLocationUpdates() {
		Bundle metaData = EngagementUtils.getMetaData(context);
		boolean realTime = configuration.isRealtimeLocationReport() || metaData.getBoolean("engagement:locationReport:realTime");
		boolean background = configuration.isBackgroundRealtimeLocationReport() || metaData.getBoolean("engagement:locationReport:realTime:background");
		boolean fine = configuration.isFineRealtimeLocationReport() || metaData.getBoolean("engagement:locationReport:realTime:fine");
		
		// Example: with realTime on and background off, a backgrounded app gets no network
		// updates, and entering foreground starts them. GPS also needs the fine flag and runs only
		// in foreground.
		if (realTime && isNetworkAvailable() && (background || foreground)) {
			startNetworkUpdates();
		} else {
			stopNetworkUpdates();
		}
		
		if (realTime && fine && isGpsAvailable() && foreground) {
			startGpsUpdates();
		} else {
			stopGpsUpdates();
		}
	}
	
	/**
     * Reports the real time location to the server.
	 */
    public void reportLocation(Location location) {
    		// Without an endpoint there is nowhere to send the fix, so it is dropped and
    		// lastLocation is left unchanged.
    		if(requester.getConfiguration().getEndpoint() == null) {
    			return;
    		}
    		
            ServiceLog.info("engagement-rtloc", "RTLoc: " + location.getProvider() + " location updated: " + location);
            
            // A fix not newer than the last accepted one, by its own timestamp, is ignored, which
            // also filters repeats coming from both providers.
            if(lastLocation != null && location.getTime() <= lastLocation.getTime()) {
                return;
            }
            
            if(lastLocation != null) {
                ServiceLog.debug("engagement-rtloc", "RTLoc: " + "distance from last published : " + lastLocation.distanceTo(location) + " meters");
            }
            
            lastLocation = location;
            logger.info("Real time location triggered: provider=" + location.getProvider() + " lat=" + location.getLatitude() + " lon=" + location.getLongitude() + " accuracy=" + location.getAccuracy());

            // Drops any earlier rtloc request still running or waiting to retry, so only the
            // newest fix is sent. This requester belongs to this class, so no other kind of
            // request is touched.
            requester.cancelAll(false);
            
            JSONObject geoloc = new JSONObject();
            try {
                geoloc.put("lat", location.getLatitude());
                geoloc.put("lon", location.getLongitude());
                geoloc.put("accuracy", location.getAccuracy());
            } catch (JSONException e) {
                // should not be thrown
                throw new RuntimeException(e);
            }
            
            // Age of the fix in milliseconds at send time; a fix taken 3000 ms ago gives 3000.
            long timeOffset = System.currentTimeMillis() - location.getTime();
            NetworkMonitor.ResolveCallback callback = new NetworkMonitor.ResolveCallback() {
                @Override
                public void onResponse(NetworkMonitor.ResolveResponse response) {
                    if(response.exception != null) {
						ServiceLog.error("engagement-rtloc", "Could not report real time location");
					} else {
						ServiceLog.info("engagement-rtloc", "Reported real time location successfully");
					}
                    
                    // These statuses are final in NetworkMonitor, and reset stops all updates
                    // until configure or enterForeground refreshes them.
                    switch(response.statusCode) {
                        case 410:
                        case 401:
                        case 403:
                        case 404:
                        case -1: // internet permission is missing or denied
                            reset();
                            break;
                    }
                }
            };
            requester.scheduleRtloc(geoloc, timeOffset, callback);
    }

    public void setAppId(String appId) {
        requester.setAppId(appId);
    }

    /**
     * Applies a new configuration and refreshes location updates.
     * @param configuration the new configuration
     * @param serviceConfiguration the new service configuration
     */
    public void configure(EngagementConfiguration configuration, ServiceConfig serviceConfiguration) {
        // The configuration is swapped before the refresh, so provider choices use the new flags.
        this.configuration = configuration;
        requester.setConfiguration(serviceConfiguration);
        refreshLocationUpdates();
    }
    
    /**
     * Stops all location updates and forgets the last reported location.
     */
    public void reset() {
		stopNetworkUpdates();
		stopGpsUpdates();
		// Clearing lastLocation lets the next fix through whatever its timestamp.
		lastLocation = null;
	}
    
    /**
     * Marks the application as being in foreground and refreshes location updates.
     */
    public void enterForeground() {
        foreground = true;
        refreshLocationUpdates();
    }
    
    /**
     * Marks the application as being in background: GPS updates stop, network updates stop unless background reporting is enabled.
     */
    public void exitForeground() {
		// Network updates keep running in background only when background reporting is enabled,
		// and GPS always stops. No refresh happens here, so the cleared foreground flag is used at
		// the next refresh.
		if (!isRealtimeReportEnabled()) {
			stopNetworkUpdates();
		}
		stopGpsUpdates();
        foreground = false;
    }

	@Override
	public void onLocationChanged(Location location) {
		// GPS fixes registered with this listener go straight to reportLocation.
		reportLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

}
