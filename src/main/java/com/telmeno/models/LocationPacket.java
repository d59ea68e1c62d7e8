/*
 * Holds the latest location and its timestamp and encodes them as a big-endian binary record;
 * update replaces both, and serialize writes timestamp, provider name, scaled coordinates,
 * accuracy, speed and bearing.
 */
package com.telmeno.models;

import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LocationPacket extends Measurement {
	private Location location = new Location(LocationManager.NETWORK_PROVIDER);
    private long timestamp;

    public void  update(long t, Location l) {
		// Resetting first means a null argument leaves a blank network-provider location with
		// timestamp 0 rather than the previous fix.
		location = new Location(LocationManager.NETWORK_PROVIDER);
        timestamp = 0l;
		if (l != null) {
			location = l;
            timestamp = t;
        }
	}
	
	public byte[] serialize() {
		ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(24);
        DataOutputStream dataStream = new DataOutputStream(bufferStream);
        byte[] byteBuffer = null;
        try {
            dataStream.writeLong(timestamp);
            if (location != null) {
                // The provider name is length-prefixed and writeBytes keeps only the low byte of
                // each char; with a 7-char name the record is 8+2+7+12+8 = 37 bytes.
                dataStream.writeShort((short) location.getProvider().length());
                dataStream.writeBytes(location.getProvider());
                // Degrees become micro-degrees and metres become millimetres, e.g. latitude
                // 48.8566 becomes 48856600.
                dataStream.writeInt((int) Math.round(location.getLatitude() * 1e6));
                dataStream.writeInt((int) Math.round(location.getLongitude() * 1e6));
                dataStream.writeInt((int) Math.round(location.getAltitude() * 1e3));
                // Accuracy is in quarter metres (10.5 m becomes 42), speed in cm/s and bearing in
                // hundredths of a degree, with 65535 marking a missing value.
                dataStream.writeShort((int)(location.getAccuracy()*4));
                dataStream.writeShort(0);
                dataStream.writeShort((int)(location.hasSpeed()?(location.getSpeed() * 100) : 65535));
                dataStream.writeShort((int)(location.hasBearing() ? (location.getBearing() * 100) : 65535));
            } else {
                dataStream.writeShort(0);
                dataStream.writeInt(0);
                dataStream.writeInt(0);
                dataStream.writeInt(0);
                dataStream.writeShort(0);
                dataStream.writeShort(0);
            }
            dataStream.flush();
            dataStream.close();
        } catch (IOException e) {
            return byteBuffer;
        }

        byteBuffer = bufferStream.toByteArray();
		return byteBuffer;

	}
}
