/*
 * Receives location updates keyed by the provider name: position, accuracy, status, heading, floor
 * and context, and provider enable and disable events.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * Interface for the listening of device position, floor specific update.
 */
public interface VgMyLocationListener {
	void notifyPositionDidChange(String pProviderName, VgPosition pPosition);
	void notifyAccuracyDidChange(String pProviderName, double pAccuracy);
	void notifyStatusDidChange(String pProviderName,int pStatus);
	void notifyHeadingDidChange(String pProviderName, double pHeading);
	void notifyFloorDidChange(String pProviderName, String pFloor);
	void notifyContextDidChange(String pProviderName, int pContext);
	void notifyLocationProviderEnabled(String pProviderName);
	void notifyLocationProviderDisabled(String pProviderName);
}
