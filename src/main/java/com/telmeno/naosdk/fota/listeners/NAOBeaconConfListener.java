/*
 * Callbacks for a beacon configuration client: readiness, beacon state changes and mission state
 * changes, plus the error callback inherited from NAOErrorListener.
 */
package com.telmeno.naosdk.fota.listeners;

import com.telmeno.naosdk.api.external.NAOErrorListener;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.CampaignState;

/**
 * Listener for FOTA beacon configuration updates.
 */
public interface NAOBeaconConfListener extends NAOErrorListener {
    void onBeaconConfClientReady();
    void onBeaconStatusChanged(int id, BeaconState newStatus);
    void onMissionStatusChanged(int id, CampaignState newStatus);
}
