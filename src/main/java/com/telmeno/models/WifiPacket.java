/*
 * Holds a list of BleScanRecord entries and serializes them into a length-prefixed,
 * attribute-based byte format; a second constructor rebuilds entries from a different fixed
 * 18-byte-per-record layout. computeSize must add up exactly what toBytes writes, because toBytes
 * puts that total in its header and compares it with the real output size. addEntry keeps the list
 * and lastTimestamp in step; the count field is changed by addEntry and toBytes but never read in
 * this class.
 */
package com.telmeno.models;

import com.telmeno.helpers.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class WifiPacket extends Measurement {
    private Vector<BleScanRecord> entries;
    /**
     * Incremented per added entry, but toBytes overwrites it; getEntryCount reads the list size
     * instead.
     */
    private int count = 0;
    /**
     * Timestamp of the most recently added entry, not necessarily the largest one.
     */
    private long lastTimestamp = 0;

    public WifiPacket() {
        entries = new Vector<BleScanRecord>();
    }

    public WifiPacket(byte[] buffer) {
        this();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            int available = byteArrayInputStream.available();
            // available is the whole buffer length, far more than the number of records; the loop
            // really ends when a read passes the end and the EOFException is caught below. An
            // entry is added only after all 18 of its bytes are read, so a 40-byte buffer gives
            // two entries and drops the last 4 bytes.
            for (int i = 0; i < available; i++) {
                BleScanRecord entry;
                byte[] bytesTemp;

                entry = new BleScanRecord();

                // Timestamp
                bytesTemp = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                for (int idx = 0; idx < bytesTemp.length; idx++) {
                    bytesTemp[idx] = dataInputStream.readByte();
                }
                // Little-endian, byte 0 least significant; masking with 0xFF stops sign extension
                // of negative bytes. E.g. hex bytes 10 27 00 00 00 00 00 00 give 0x2710 = 10000.
                long timestamp = 	  (((long) bytesTemp[0] & 0xFF)) +
                        (((long) bytesTemp[1] & 0xFF) << 8) +
                        (((long) bytesTemp[2] & 0xFF) << 16) +
                        (((long) bytesTemp[3] & 0xFF) << 24) +
                        (((long) bytesTemp[4] & 0xFF) << 32) +
                        (((long) bytesTemp[5] & 0xFF) << 40) +
                        (((long) bytesTemp[6] & 0xFF) << 48) +
                        (((long) bytesTemp[7] & 0xFF) << 56);

                // Flags
                bytesTemp = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                for (int idx = 0; idx < bytesTemp.length; idx++) {
                    bytesTemp[idx] = dataInputStream.readByte();
                }
                // Bytes 0 and 1 are read but ignored; bytes 2 to 5 form a big-endian int, the
                // reverse of the timestamp and RSSI order.
                int flags = 0;
                flags += ((int) bytesTemp[5] & 0xFF);
                flags += ((int) bytesTemp[4] & 0xFF) << 8;
                flags += ((int) bytesTemp[3] & 0xFF) << 16;
                flags += ((int) bytesTemp[2] & 0xFF) << 24;

                // RSSI
                bytesTemp = new byte[]{0x00, 0x00, 0x00, 0x00};
                for (int idx = 0; idx < bytesTemp.length; idx++) {
                    bytesTemp[idx] = dataInputStream.readByte();
                }
                // Little-endian 32-bit, so a negative RSSI arrives as two's-complement bytes, e.g.
                // C3 FF FF FF gives -61.
                int rssi = 0;
                rssi += ((int) bytesTemp[0] & 0xFF);
                rssi += ((int) bytesTemp[1] & 0xFF) << 8;
                rssi += ((int) bytesTemp[2] & 0xFF) << 16;
                rssi += ((int) bytesTemp[3] & 0xFF) << 24;

                entry.timestamp = timestamp;
                entry.rssi = rssi;
                entry.flags = flags;
                // Entries built here keep the BleScanRecord defaults for address, name and payload
                // arrays.
                addEntry(entry);
            }
        } catch (IOException e) {
            // reading stops at the end of the buffer
        }
    }

    public int computeSize() {
        int bytes = 4; // Total length and entry count
        Iterator<BleScanRecord> it = entries.iterator();

        while (it.hasNext()) {
            // Every entry costs at least 14 bytes: 8 timestamp, 1 attribute count and the RSSI
            // attribute of 1 type, 2 length and 2 value. Each optional attribute adds 3 bytes of
            // type and length plus its value, e.g. an entry with only RSSI and a 17-character
            // address gives 14 + 3 + 17 = 34, and the packet 4 + 34 = 38.
            BleScanRecord entry = it.next();

            bytes += 8; // Timestamp
            bytes += 1; // Number of attributes

            bytes += 1; // RSSI attribute
            bytes += 2; // Length
            bytes += 2; // Value: RSSI

            // Device Address
            if (null != entry.deviceAddress) {
                bytes += 1; // Attribute type
                bytes += 2; // Length
                bytes += entry.deviceAddress.length(); // Value
            }

            // Local name
            if ((null != entry.localName) && (!entry.localName.equalsIgnoreCase(""))) {
                bytes += 1; // Local name
                bytes += 2; // Length
                bytes += entry.localName.length(); // Value
            }

            // Services
            if (entry.serviceUuids128 != null) {
                bytes += 1; // Service UUID(s)
                bytes += 2; // Length
                bytes += entry.serviceUuids128.length;
            }

            // Services
            if (entry.serviceUuids16 != null) {
                bytes += 1; // Service UUID(s)
                bytes += 2; // Length
                bytes += entry.serviceUuids16.length;
            }

            // Tx Power Level
            if (0 != entry.txPowerLevel) {
                // Counted only when tx power is non-zero, the same test toBytes uses, so a reading
                // of exactly 0 is never sent.
                bytes += 1; // Attribute type
                bytes += 2; // Length
                bytes += 1; // Value
            }

            // Manufacturer Specific Data
            if (null != entry.manufacturerData) {
                bytes += 1; // Attribute type
                bytes += 2; // Length
                bytes += entry.manufacturerData.length; // Value
            }

            // Service Data
            if (null != entry.serviceData) {
                bytes += 1; // Attribute type
                bytes += 2; // Length
                bytes += entry.serviceData.length; // Value
            }
        }

        return bytes;
    }

    public void addEntry(BleScanRecord entry) {
        // lastTimestamp follows insertion order, so adding an older entry later moves it
        // backwards.
        entries.add(entry);
        count += 1;
        lastTimestamp = entry.timestamp;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public byte[] toBytes() {
        byte[] buffer = null;
        try {
            int byteSize;
            byteSize = computeSize();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteSize);
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // writeShort keeps the low 16 bits, so a total above 65535 wraps in the header; the
            // entry count is limited the same way.
            dataOutputStream.writeShort(byteSize);
            dataOutputStream.writeShort(getEntryCount());

            Iterator<BleScanRecord> it = entries.iterator();

            // Entries
            while (it.hasNext()) {
                int attributes = 0;
                BleScanRecord entry = it.next();

                // Timestamp
                dataOutputStream.writeLong(entry.timestamp);

                // Attributes
                if (entry.deviceAddress != null) {
                    attributes += 1;
                }
                attributes += 1; // RSSI
                if ((entry.localName != null) && (!entry.localName.equalsIgnoreCase(""))) {
                    attributes += 1;
                }
                if (entry.serviceUuids128 != null) {
                    attributes += 1;
                }
                if (entry.serviceUuids16 != null) {
                    attributes += 1;
                }
                if (0 != entry.txPowerLevel) {
                    attributes += 1;
                }
                if (entry.serviceData != null) {
                    attributes += 1;
                }
                if (entry.manufacturerData != null) {
                    attributes += 1;
                }
                // One byte holding the number of attribute blocks that follow, at most eight.
                dataOutputStream.writeByte(attributes);

                // Each attribute is a type byte, a 16-bit length, then the value; codes are 1
                // RSSI, 9 address, 2 name, 3 128-bit UUIDs, 24 16-bit UUIDs, 4 tx power, 5
                // manufacturer data, 6 service data. RSSI loses its sign, so -61 is written as 61.
                dataOutputStream.writeByte(1);
                dataOutputStream.writeShort(2); // Length
                dataOutputStream.writeShort(Math.abs(entry.rssi));

                // Device address
                if ((entry.deviceAddress != null) && (!entry.deviceAddress.equalsIgnoreCase(""))){
                    // writeBytes emits the low byte of each char, so the length written equals the
                    // string's char count.
                    dataOutputStream.writeByte(9);
                    dataOutputStream.writeShort(entry.deviceAddress.length()); // Length
                    dataOutputStream.writeBytes(entry.deviceAddress);
                }

                // Local name
                if ((entry.localName != null) && (!entry.localName.equalsIgnoreCase(""))) {
                    dataOutputStream.writeByte(2);
                    dataOutputStream.writeShort(entry.localName.length()); // Length for flavour "local-name"
                    dataOutputStream.writeBytes(entry.localName);
                }

                // Services
                if (entry.serviceUuids128 != null) {
                    dataOutputStream.writeByte(3);
                    dataOutputStream.writeShort(entry.serviceUuids128.length); // Length
                    dataOutputStream.write(entry.serviceUuids128);
                }

                // Services
                if (entry.serviceUuids16 != null) {
                    dataOutputStream.writeByte(24);
                    dataOutputStream.writeShort(entry.serviceUuids16.length); // Length
                    dataOutputStream.write(entry.serviceUuids16);
                }

                // Tx Power Level
                if (0 != entry.txPowerLevel) {
                    dataOutputStream.writeByte(4);
                    dataOutputStream.writeShort(1); // Length
                    // Only the low byte of tx power is written, so values must fit -128 to 127.
                    dataOutputStream.writeByte((byte) entry.txPowerLevel);
                }

                // Manufacturer Specific Data
                if (entry.manufacturerData != null) {
                    dataOutputStream.writeByte(5);
                    dataOutputStream.writeShort(entry.manufacturerData.length); // Length
                    dataOutputStream.write(entry.manufacturerData);
                }

                // Service Data
                if (entry.serviceData != null) {
                    dataOutputStream.writeByte(6);
                    dataOutputStream.writeShort(entry.serviceData.length); // Length
                    dataOutputStream.write(entry.serviceData);
                }
            }

            // A mismatch means computeSize and the writes above disagree; the packet is still
            // returned and only a warning is logged.
            if (dataOutputStream.size() != byteSize) {
                Log.alwaysWarn(getClass().getName(), " We only send " + dataOutputStream.size() + "/" + byteSize + " bytes, something's wrong!");
            }

            dataOutputStream.flush();
            dataOutputStream.close();
            // count now holds the byte size rather than an entry tally.
            count = byteSize;
            buffer = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // buffer stays null on failure
        }

        return buffer;
    }

    public int getEntryCount() {
        // Reads the list, so it stays correct after toBytes changes count.
        return entries == null ? 0 : entries.size();
    }
}
