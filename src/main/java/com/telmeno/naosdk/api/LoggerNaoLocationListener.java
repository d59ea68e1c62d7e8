/*
 * Declares callbacks for BLE beacon and Wi-Fi access point counts, errors, BLE packets, replay
 * completion, limited accuracy and unrecoverable errors.
 */
package com.telmeno.naosdk.api;

import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.external.NAOERRORCODE;

public interface LoggerNaoLocationListener {

	void NotifyBleBeaconsNumberUpdate(int dh);

	void NotifyWifiAPsNumberUpdate(int dh);

	void deviceHasLimitedAccuracy();
	
	void onError(NAOERRORCODE errorcode, String explanation);

	void onNewNativeBleListArray(WifiPacket packet);

	void onReplayComplete();

	void onUnrecoverableError();
}
