/*
 * Holds one AD structure exactly as given. Only the data is exposed, and getData returns the array
 * itself.
 */
package com.telmeno.advertisement;

/**
 * One AD structure of an advertisement: its length byte, its type and its data.
 */
public final class AdvertisementData {
    private final byte length;
    private final int type;
    private final byte[] data;

    public AdvertisementData(byte length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
