/*
 * Pairs a beacon with its state. The beacon reference is final, but the public state field can be
 * reassigned in place.
 */
package com.telmeno.naosdk.fota.models;

import com.telmeno.naosdk.fota.BeaconFota;
import com.telmeno.naosdk.fota.BeaconState;

public class BeaconFotaState {
    /**
     * State of the beacon configuration
     */
    public BeaconState state;

    /**
     * Beacon FOTA
     */
    public final BeaconFota mBeacon;

    public BeaconFotaState(BeaconFota mBeacon, BeaconState state) {
        this.mBeacon = mBeacon;
        this.state = state;
    }
}
