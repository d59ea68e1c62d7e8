/*
 * Displays a route: builds display objects for it and reports success, clears them, and releases.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgIRouteConstRefPtr;

/**
 * Interface for route display
 */
public	interface	VgMyRouteDisplay extends VgMyDisplayable
{
	boolean	createRouteObjects(VgIRouteConstRefPtr pRoute);

	void	release();
	
	void clear();
}
