/*
 * Mission states: not yet run, in progress, stopped or completed.
 */
package com.telmeno.naosdk.fota;

public enum CampaignState {
    NON_EXECUTED,
    IN_PROGRESS,
    STOPPED,
    COMPLETED
}
