/*
 * Checks MapUtils on a stored place list: finding the place nearest a location, whether a floor
 * list names a floor, and building the two-line parking label. It runs with a plain Application,
 * so the app's own application class is not started.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smart park's parking rules: the nearest stored place, the floors with parking, the label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapUtilsTest {

    /** Two places as the map stores them: id:label:longitude:latitude:altitude:layer. */
    private static final String LOTS = "P1:A12:2.3500:48.8500:0:-1;P2:B07:2.3600:48.8600:0:-2";

    /**
     * Builds a location carrying only coordinates, with an empty provider name.
     */
    private static Location at(double longitude, double latitude) {
        Location location = new Location("");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    @Test
    public void theNearestPlaceGivesItsIdLabelAndFloor() {
        Context context = RuntimeEnvironment.getApplication();
        // The point lies a few ten-thousandths of a degree from P2 and farther from P1, so P2's
        // id, label and layer come back.
        assertArrayEquals(new String[]{"P2", "B07", "-2"},
                MapUtils.calculateNearestLocation(context, LOTS, at(2.3598, 48.8597)));
        assertArrayEquals(new String[]{"P1", "A12", "-1"},
                MapUtils.calculateNearestLocation(context, LOTS + ";broken", at(2.3501, 48.8502)));
        // An empty list holds no place, so the result is null.
        assertNull(MapUtils.calculateNearestLocation(context, "", at(2.35, 48.85)));
    }

    @Test
    public void floorsMatchWholeNamesAndTheLabelSplitsInTwoLines() {
        assertTrue(MapUtils.isFloorContainsParking("-1;-2", "-2"));
        // Floors match as whole entries, so - matches neither -1 nor -2.
        assertFalse(MapUtils.isFloorContainsParking("-1;-2", "-"));

        String[] lines = MapUtils.getParkingPlaceName(RuntimeEnvironment.getApplication(), "-2", "B07").split(",");
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("-2"));
        assertTrue(lines[1].contains("B07"));
    }
}
