/*
 * NAO wake-up notifier given to the SDK by MyNaoService: entering a beacon area starts
 * SmartParkService and leaving one stops it, and GPS area changes are only logged. Each event is
 * logged before anything else happens. Every callback except onEnterBeaconArea then calls its
 * base-class method.
 */
package com.pritalia.service.telmeno;

import android.content.Intent;

import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.pritalia.helper.Logger;
import com.pritalia.service.SmartParkService;

public class URWakeUpNotifier extends NAOWakeUpNotifier {

	private static final Logger LOGGER = Logger.getLogger(URWakeUpNotifier.class);
	
	public URWakeUpNotifier() {
		super();
	}

	@Override
	public void onExitBeaconArea() {
		LOGGER.papertrail(getContext(), "onExitBeaconArea", "SmartPark");
		// getContext may be null here; the check skips the service stop in that case, while the
		// base handler still runs.
		if (getContext() != null) {
			// stop parking service
			LOGGER.i("SmartPark: stop SmartParkService");
	    	getContext().stopService(new Intent(getContext(), SmartParkService.class));
	    	LOGGER.papertrail(getContext(), "Unregister from SmartParkService", "SmartParkWakeUpNotifier");
		}

		// The base handler runs after the service has been stopped.
		super.onExitBeaconArea();
	}

	@Override
	public void onEnterGPSArea() {
		LOGGER.papertrail(getContext(), "onEnterGPSArea", "SmartPark");
		super.onEnterGPSArea();
	}

	@Override
	public void onExitGPSArea() {
		LOGGER.papertrail(getContext(), "onExitGPSArea", "SmartPark");
		super.onExitGPSArea();
	}

	@Override
	public void onEnterBeaconArea() {
		  LOGGER.papertrail(getContext(), "onEnterBeaconArea", "SmartPark");
		  if (getContext() != null) {
			// start parking service
	    	LOGGER.i("SmartPark: register to SmartParkService");
	    	getContext().startService(new Intent(getContext(), SmartParkService.class));
	    	LOGGER.papertrail(getContext(), "Register to SmartParkService", "SmartParkWakeUpNotifier");
		  }
	}
}
