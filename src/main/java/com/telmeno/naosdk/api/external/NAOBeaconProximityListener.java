/*
 * Besides errors, it receives proximity state changes and ranging counts, each with JSON details.
 */
package com.telmeno.naosdk.api.external;

public interface NAOBeaconProximityListener extends NAOErrorListener {
    void onProximityChange(TBEACONSTATE state, String json);

    void onBeaconRange(int totalBeacons, String json);
}
