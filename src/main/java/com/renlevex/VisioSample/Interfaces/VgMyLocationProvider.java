package com.renlevex.VisioSample.Interfaces;

/**
 * Interface describing a location provider. In the example application, these location providers
 * are managed by the VgMyLocationManager.
 */
public interface VgMyLocationProvider {
	/**
	 * The simulated provider sends the enabled and disabled notifications from enable and disable.
	 */
	void  				enable();
	void				disable();
	boolean				isEnabled();
	String 				getName();

	/**
	 * Reports which kinds of notification this provider can send.
	 */
	boolean 			supportsPosition();
	boolean				supportsAccuracy();
	boolean				supportsFloor();
	boolean				supportsHeading();
	boolean 			supportsContext();
	
	enum Status {
		AVAILABLE,
		OUT_OF_SERVICE,
		TEMPORARILY_UNAVAILABLE
	}	
}
