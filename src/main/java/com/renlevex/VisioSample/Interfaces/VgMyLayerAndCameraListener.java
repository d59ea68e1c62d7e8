/*
 * Layer and camera event callbacks: before and after a layer switch, with target and source names,
 * and before and after a global or detailed view change.
 */
package com.renlevex.VisioSample.Interfaces;

/**
 * Interface for layer and camera event monitoring.
 */
public interface VgMyLayerAndCameraListener {
	void	layerWillChangeFrom(VgMyLayerAndCameraHandler pLayerAndCameraHandler, String pLayerNameTo, String pLayerNameFrom);
	void	layerChangedTo(VgMyLayerAndCameraHandler pLayerAndCameraHandler, String pLayerNameTo, String pLayerNameFrom);
	void	viewWillChange(VgMyLayerAndCameraHandler pLayerAndCameraHandler, boolean pSwappingToGlobal);
	void	viewDidChange(VgMyLayerAndCameraHandler pLayerAndCameraHandler, boolean pSwappingToGlobal);
}
