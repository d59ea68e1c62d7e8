/*
 * Parking helpers: one joins floor and area labels into a single string, one scans the place list
 * stored by the map for the place nearest a device location, and one checks a floor against a
 * ;-joined floor list.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.location.Location;

import com.pritalia.R;

import java.util.Arrays;

/**
 * Parking helpers of the map and the smart park.
 */
public class MapUtils {

    /**
     * The two display lines of a parking place, floor then area, separated by a comma.
     */
    public static String getParkingPlaceName(Context context, String floor, String area) {
        // Each part is formatted from its own string resource; the comma between them is the only
        // separator.
        return context.getString(R.string.parking_place_floor_with_param, floor) + ","
                + context.getString(R.string.parking_place_area_with_param, area);
    }

    /**
     * The parking place nearest to the location.
     *
     * @param parkingLots the places stored by the map, "id:label:x:y:z:layer" joined by ";",
     *                    x and y being the longitude and latitude
     * @return {place id, label, layer name}, or null when no place is known
     */
    public static String[] calculateNearestLocation(Context context, String parkingLots, Location location) {
        if (parkingLots == null || parkingLots.isEmpty() || location == null) {
            return null;
        }
        String[] nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        // Entries with fewer than six fields or unparsable coordinates are skipped; on a tie the
        // first place found is kept.
        for (String lot : parkingLots.split(";")) {
            String[] fields = lot.split(":");
            if (fields.length < 6) {
                continue;
            }
            try {
                double longitude = Double.parseDouble(fields[2]);
                double latitude = Double.parseDouble(fields[3]);
                // distanceBetween takes latitude before longitude, hence fields[3] before
                // fields[2], and writes into distance[0], reused for every entry;
                // "P1:A12:2.35:48.85:0:B1" as nearest gives {"P1", "A12", "B1"}.
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
            } catch (NumberFormatException e) {
                continue;
            }
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = new String[]{fields[0], fields[1], fields[5]};
            }
        }
        return nearest;
    }

    /**
     * Whether the floor is one of the floors with parking places, joined by ";".
     */
    public static boolean isFloorContainsParking(String floorsWithParking, String floor) {
        // Whole names, case-sensitive: "B1;B2" with "B2" is true and with "b2" false;
        // floorsWithParking must not be null.
        return Arrays.asList(floorsWithParking.split(";")).contains(floor);
    }
}
