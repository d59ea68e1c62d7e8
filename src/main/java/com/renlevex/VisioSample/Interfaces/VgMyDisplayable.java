package com.renlevex.VisioSample.Interfaces;

/**
 * Dead simple interface to manipulate GUI base components such as Button, TextView, Map overlays...
 * In order to show/hide or enable/disable anything on the map, or on the specific screen parts 
 * of the application.
 */
public interface VgMyDisplayable {
	/**
	 * Makes the component visible; isVisible reports the current state.
	 */
	void show();
	void hide();
	boolean isVisible();	
}
