/*
 * Walks a byte array of length-prefixed records (length byte, type byte, data) and stores each in
 * an AdvertisementMap keyed by its resolved type. Parsing stops at a zero length, an unresolved
 * type or the array's end; a record running past the end throws UnsupportedOperationException.
 */
package com.telmeno.advertisement;

import java.util.Arrays;

/**
 * Parse Advertisement payload to transform it into an AdvertisementMap.
 */
public final class AdvertisementParser {

    /**
     * Parse the Advertisement content to generate an Advertisement data map.
     * @param advertisement advertisement information
     * @return advertisement map of the provided advertisement
     */
    public static AdvertisementMap parse(byte[] advertisement) {

        AdvertisementMap adverMap = new AdvertisementMap();

        int offset = 0;
        while (offset < advertisement.length) {
            // lsb keeps the index of the length byte, and offset now points at the type byte.
            int lsb = offset++;
            byte dataLength = advertisement[lsb];
            if (dataLength == 0) {
                break;
            }
            int numLSB = AdvertisementType.getType(advertisement[offset]);
            if (numLSB == 0) {
                break;
            }
            byte[] data;
            try {
                // the length byte counts the type byte and the data that follows it
                if (offset + dataLength > advertisement.length) {
                    throw new ArrayIndexOutOfBoundsException(offset + dataLength);
                }
                // For bytes {3, T, a, b}, offset is 1, so the copy covers indices 2 up to 4,
                // giving {a, b}: dataLength minus one bytes.
                data = Arrays.copyOfRange(advertisement, offset + 1, offset + dataLength);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new UnsupportedOperationException("Advertisement does "
                        + "not respect AD type format, thus cannot be correctly parsed");
            }

            adverMap.put(numLSB, new AdvertisementData(dataLength, numLSB, data));

            // Skips the type and data bytes so offset lands on the next record's length byte.
            offset = offset + dataLength;
        }
        return adverMap;
    }
}
