package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgIGeometryCallback;

/**
 * This interface is used in order to set geometry callbacks. These callbacks
 * are used by the native 3D engine in order to customize geometries loaded within the 3D map such 
 * as POI (or "points of interest") or, for instance, other non POI geometries.
 */
public interface VgMyPoiConfigurationSetter {
	/**
	 * Registers the engine callback used to customise geometries of the given POI category.
	 */
	void setPoiCallback(String pPoiCategory, VgIGeometryCallback pPoiCallback);
}
