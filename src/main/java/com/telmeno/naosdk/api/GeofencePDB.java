/*
 * Holds one immutable circular geofence: a name, a centre latitude and longitude, and a radius.
 * The constructor stores them without checks, and the getters return them unchanged.
 */
package com.telmeno.naosdk.api;

/**
 * A circular GPS geofence of a site.
 */
public final class GeofencePDB {
    private final String name;
    private final double lat;
    private final double lon;
    private final float radius;

    public GeofencePDB(String name, double lat, double lon, float radius) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getRadius() {
        return radius;
    }
}
