/*
 * confId is final and package-visible; the constructor sets it once and getConfId reads it.
 */
package com.telmeno.naosdk.fota;

/**
 * A beacon of a configuration mission, with the configuration it must receive.
 */
public final class BeaconFota {
    final int confId;

    public int getConfId() {
        return confId;
    }

    public BeaconFota(int confId) {
        this.confId = confId;
    }
}
