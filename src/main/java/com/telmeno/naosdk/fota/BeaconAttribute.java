package com.telmeno.naosdk.fota;

/**
 * One attribute of a beacon configuration.
 */
public final class BeaconAttribute {
}
