/*
 * Drives KmlParser with hand-made SAX events: a Placemark start, a coordinates start, text chunks,
 * then the coordinates end, before reading the parsed locations. Each tuple is
 * longitude,latitude,altitude, and tuples are separated by whitespace.
 */
package com.telmeno.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KmlParserTest {
    /**
     * Hands the whole string over as one characters chunk; successive calls act like a SAX parser
     * splitting text anywhere.
     */
    private static void characters(KmlParser parser, String text) throws Exception {
        parser.characters(text.toCharArray(), 0, text.length());
    }

    @Test
    public void aOneCharacterTailAtAChunkEndIsKeptForTheNextChunk() throws Exception {
        KmlParser parser = new KmlParser();
        parser.startElement("", "Placemark", "Placemark", null);
        parser.startElement("", "coordinates", "coordinates", null);
        // The chunk ends inside "5.5", which continues as ".5" in the next chunk; joined, the
        // second location is 5.5, 48.5, 7.
        characters(parser, "2.1,48.1,0 5");
        characters(parser, ".5,48.5,7\n");
        parser.endElement("", "coordinates", "coordinates");

        assertEquals(2, parser.getLocationCount());
        assertEquals(5.5, parser.getLocation(1).getLongitude(), 0);
        assertEquals(48.5, parser.getLocation(1).getLatitude(), 0);
        assertEquals(7, parser.getLocation(1).getAltitude(), 0);
    }

    @Test
    public void aLastTupleWithoutTrailingWhitespaceIsKept() throws Exception {
        KmlParser parser = new KmlParser();
        parser.startElement("", "Placemark", "Placemark", null);
        parser.startElement("", "coordinates", "coordinates", null);
        // With no trailing whitespace, the last tuple can only be taken when endElement arrives.
        characters(parser, "2.1,48.1,0 2.2,48.2,5");
        parser.endElement("", "coordinates", "coordinates");

        assertEquals(2, parser.getLocationCount());
        assertEquals(2.2, parser.getLocation(1).getLongitude(), 0);
        assertEquals(5, parser.getLocation(1).getAltitude(), 0);
    }
}
