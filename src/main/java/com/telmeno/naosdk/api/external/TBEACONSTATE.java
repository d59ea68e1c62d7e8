package com.telmeno.naosdk.api.external;

/**
 * Proximity state of a beacon region, given by the engine to NAOBeaconProximityListener; the SDK
 * names none of its values itself.
 */
public enum TBEACONSTATE {
}
