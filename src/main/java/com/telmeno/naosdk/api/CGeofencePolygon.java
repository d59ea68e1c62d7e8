/*
 * Pairs a region's descriptive data with the vertices outlining a polygon geofence, stored once by
 * the constructor without validation or copying.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;

/**
 * N.A.O. Polygon Geofence Object
 */
public final class CGeofencePolygon {
    
    /*package*/ final CRegionData regionData;
    
    /*package*/ final ArrayList<CPolygonVertex> vertices;

    
    public CGeofencePolygon(
            CRegionData regionData,
            ArrayList<CPolygonVertex> vertices) {
        this.regionData = regionData;
        this.vertices = vertices;
    }
    
    public CRegionData getRegionData() {
        return regionData;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this polygon.
     */
    public ArrayList<CPolygonVertex> getVertices() {
        return vertices;
    }

    @Override
    public String toString() {
        return "CGeofencePolygon{" +
                "regionData=" + regionData +
                ",vertices=" + vertices +
        "}";
    }
}
