package com.telmeno.naosdk.fota;

/**
 * A point of a mission's polygon.
 */
public final class GeoPoint {
}
