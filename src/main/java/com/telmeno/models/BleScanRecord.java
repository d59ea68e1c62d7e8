package com.telmeno.models;

import android.util.Log;

import com.telmeno.advertisement.AdvertisementData;
import com.telmeno.advertisement.AdvertisementMap;
import com.telmeno.advertisement.AdvertisementParser;

/**
 * One BLE advertisement, with its raw record's AD structures split into the fields below.
 */
public class BleScanRecord {
    public long timestamp;
    public String deviceAddress;
    public byte[] scanRecord;
    public double distance;
    public int rssi;
    public int sequence;


    public boolean valid;

    public int flags;
    public int txPowerLevel;                                // 0x0A Tx Power Level
    public String localName;                                // 0x08 0x09 Local Name (Shortened 0x08/Complete 0x09)
    public byte[] manufacturerData;                         // 0xFF Manufacturer Specific Data
    public byte[] serviceUuids128;                          // 0x07 UUID Service (128 bits)
    public byte[] serviceUuids16;                           // 0x03 16b UUID Service (16 bits)
    public byte[] serviceData;                              // 0x16 Service Data

    public BleScanRecord() {
        this.timestamp = 0;
        this.deviceAddress = "";
        this.scanRecord = null;
        this.distance = 0;
        this.rssi = 0;
        this.sequence = 0;
        this.valid = false;

        this.flags = 0;
        this.localName = "";
        this.txPowerLevel = 0;

        this.manufacturerData = null;
        this.serviceUuids128 = null;
        this.serviceUuids16 = null;
        this.serviceData = null;
    }

    /**
     * Unlike the no-arg constructor, this leaves distance, sequence and valid at Java defaults. It
     * also leaves localName null unless a name is parsed.
     */
    public BleScanRecord(long timestamp, String deviceAddress, byte[] scanRecord, int rssi) {
        this.timestamp = timestamp;
        this.deviceAddress = deviceAddress;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        parseScanRecord();
    }

    private void parseScanRecord() {
        try {
            // Map keys are AD type codes in decimal: 9, 8, 10, 255, 7, 3 and 22 match the hex
            // codes noted on the fields.
            AdvertisementMap map = AdvertisementParser.parse(scanRecord);

            // Complete Local Name
            AdvertisementData ad = map.get(9);

            // If not, try shortened
            if (null == ad) {
                ad = map.get(8);
            }

            // If there was either a complete or shortened name, set the name
            if (null != ad) {
                byte[] values = ad.getData();
                // Decoded with the platform default charset.
                this.localName = new String(values);
            }

            // Tx Power Level
            ad = map.get(10);
            if (null != ad) {
                byte[] values = ad.getData();
                // Tx power is a signed byte, e.g. 0xF4 -> -12.
                this.txPowerLevel = (int) values[0];
            }

            // Manufacturer Specific Data
            ad = map.get(255);
            if (null != ad) {
                this.manufacturerData = ad.getData();
            }

            // UUID Service (128 bits)
            ad = map.get(7);
            if (null != ad) {
                this.serviceUuids128 = ad.getData();
            }

            // 16b UUID Service (16 bits)
            ad = map.get(3);
            if (null != ad) {
                this.serviceUuids16 = ad.getData();
            }

            // Service Data
            ad = map.get(22);
            if (null != ad) {
                this.serviceData = ad.getData();
            }
        } catch (Exception exception) {
            // A parse failure is only logged; fields set before it keep their values.
            Log.w("parseBleDataFromScanRecord:", exception.toString());
        }
    }
}
