/*
 * Only two modes, HIGH and LOW, with no setting in between.
 */
package com.telmeno.naosdk.api.external;

/**
 * Power mode a client asks of the location engine: HIGH for the best fixes, LOW to save battery.
 */
public enum TPOWERMODE {
    HIGH,
    LOW
}
