/*
 * Pairs a mission with a state snapshot. Both fields are final, so recording a new state takes a
 * new instance.
 */
package com.telmeno.naosdk.fota.models;

import com.telmeno.naosdk.fota.CampaignFota;
import com.telmeno.naosdk.fota.CampaignState;

/**
 * Campaign to configure more than one beacons in the same area
 */
public class CampaignFotaState {
    public CampaignFotaState(CampaignFota campaign, CampaignState state) {
        this.campaign = campaign;
        this.state = state;
    }

    final CampaignFota campaign;

    public CampaignFota getCampaign() {
        return campaign;
    }

    public CampaignState getState() {
        return state;
    }

    final CampaignState state;

    @Override
    public String toString() {
        // Nests the campaign's own toString, giving for example
        // CampaignFotaState{campaign=CampaignFota{...},state=IN_PROGRESS}.
        return "CampaignFotaState" + "{"
                + "campaign=" + campaign + ","
                + "state=" + state
                + "}";
    }
}
