/*
 * Turns the signed type byte into its unsigned code, so byte -1 gives 255.
 */
package com.telmeno.advertisement;

/**
 * AD types of a BLE advertisement.
 */
public final class AdvertisementType {
    /**
     * @return the AD type code of the type byte, 0 when the byte marks no structure
     */
    public static int getType(byte type) {
        return type & 0xFF;
    }
}
