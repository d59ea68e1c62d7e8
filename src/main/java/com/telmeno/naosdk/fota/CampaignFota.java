/*
 * Holds one mission: its id, its name, the integer ids of the beacons it must process and a
 * polygon of geographic points. The constructor stores both lists without copying them, and the
 * getters return those same lists.
 */
package com.telmeno.naosdk.fota;

import java.util.ArrayList;

public final class CampaignFota {
    final ArrayList<Integer> beaconToProcess;

    public ArrayList<Integer> getBeaconToProcess() {
        return beaconToProcess;
    }

    final int id;

    public int getId() {
        return id;
    }

    final String name;

    public String getName() {
        return name;
    }

    final ArrayList<GeoPoint> polygon;

    public ArrayList<GeoPoint> getPolygon() {
        return polygon;
    }

    public CampaignFota(int id, String name, ArrayList<Integer> beaconToProcess,
            ArrayList<GeoPoint> polygon) {
        this.id = id;
        this.name = name;
        this.beaconToProcess = beaconToProcess;
        this.polygon = polygon;
    }

    @Override
    public String toString() {
        // Lists print through ArrayList.toString, so two beacons 3 and 7 appear as
        // beaconToProcess=[3, 7].
        return "CampaignFota" + "{id=" + id + ","
                + "name=" + name + ","
                + "beaconToProcess=" + beaconToProcess + ","
                + "polygon=" + polygon
                + "}";
    }
}
