package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPosition;

/**
 * This interface is used to handle layer and camera switches. This interface most of the time includes
 * various implementations depending the kind of 3D map that you are loading (one map with one floor; 
 * one map with multiple floors; multiple map with one floor each; multiple map with multiple floors each...).
 * Layer and camera control is a non trivial functionality. That is to handle among other things:
 * - layer switches (floor switches if you use an indoor map)
 * - focus / defocus (opacification) / hider (hide) / shower (show) layers in a synchronous manner accross all the layers
 * - immediate 3D camera pitch / heading / zoom change
 * - animated camera pitch / heading / zoom change
 * ...
 */
public interface VgMyLayerAndCameraHandler {
	void 				release();
	
	/**
	 * The simulated location provider reports this name as the floor on each tick.
	 */
	String				getFocusedLayerName();
	
	/**
	 * A layer can be selected by id or by name. pAnimated chooses an animated switch over an
	 * immediate one.
	 */
	void 				gotoLayer(long pLayerId, boolean pAnimated);
	void 				gotoLayer(String pLayerName, boolean pAnimated);
	
	/**
	 * pLayerName gives the layer the camera should move to along with the position or viewpoint.
	 */
	void 				gotoLookAtPosition(VgPosition pLookAtPosition, String pLayerName, boolean pAnimated);			
	void 				gotoViewpoint(VgIViewPoint pViewPoint, String pLayerName, boolean pAnimated);
	void 				animateCameraToViewPoint(VgIViewPoint pViewPoint, float pDuration, boolean pAnimated);
	
	VgIViewPoint 		getCameraStartViewPoint();
	
	/**
	 * Switches between the detailed and the global view. isGlobalView reports which one is
	 * current.
	 */
	void 				switchToDetailedView(boolean pAnimated);
	void 				switchToGlobalView(boolean pAnimated);
	/**
	 * When this is true, the simulated provider stops reporting location.
	 */
	boolean 			isGlobalView();
	
	/**
	 * Takes the view size. getWidth and getHeight return width and height.
	 */
	void 				refreshParameters(long pWidth, long pHeight);
	long				getWidth();
	long				getHeight();
}
