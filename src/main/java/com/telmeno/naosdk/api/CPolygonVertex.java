package com.telmeno.naosdk.api;

/**
 * A vertex of a geofence polygon.
 */
public final class CPolygonVertex {
}
