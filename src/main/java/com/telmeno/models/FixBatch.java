/*
 * Collects sensor samples into a batch and encodes them as one compact big-endian binary record.
 * Callers add samples with addFix and set device-state flags through the setters, then call
 * serialize. serialize writes a flag byte, a 16-bit sample count and a fixed 80-byte block per
 * sample. Each value becomes a scaled integer, so the receiver rebuilds decimals by dividing by
 * the same factor.
 */
package com.telmeno.models;

import com.telmeno.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FixBatch extends Measurement {
    private boolean inPowerSave = false;
    private boolean gpsEnabled = false;
    private boolean wifiEnabled = false;
    private boolean indoor = false;
    private boolean stale = false;
    private int serializedSize = 0;
    private long lastTimestamp = 0;
    private boolean accelerometerAvailable = false;
    private boolean gravityAvailable = false;
    private boolean magnetometerAvailable = false;
    private boolean gyroscopeAvailable = false;
    private boolean rotationVectorAvailable = false;

	/**
	 * Samples stay in insertion order, which is the order serialize writes them in.
	 */
	private Vector<SensorSample> fixes = new Vector<SensorSample>();

    public int fixCount() {
        return fixes == null ? 0 : fixes.size();
    }

	public void addFix(SensorSample sample) {
		fixes.add(sample);
		// lastTimestamp follows the most recently added sample, not the largest timestamp, so
		// samples added out of order leave it on the last one added.
		lastTimestamp = sample.timestamp;
	}

    public void setInPowerSave(boolean inPowerSave) {
        this.inPowerSave = inPowerSave;
    }
	
	public byte[] serialize() {
		// header: 1 flag byte + 2-byte count; each fix: 8-byte timestamp, 15 ints and 6 shorts
		int maxBufferSize = 3 + (fixes == null ? 0 : 80 * fixes.size());
		ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(maxBufferSize );
        DataOutputStream dataStream = new DataOutputStream(bufferStream);
        // one bit per setting, 0 when the setting is on
        byte tmpByte = (byte) ((inPowerSave ? 0 : 1) + ((wifiEnabled ? 0 : 1) << 1) + ((gpsEnabled ? 0 : 1) << 2) + ((stale ? 0 : 1) << 3) + ((indoor ? 0 : 1) << 4));
        
        byte[] byteBuffer = null;
        try {
            dataStream.writeByte(tmpByte);
            // The count is written as 16 bits and writeShort keeps only the low 16 bits, so only
            // batches of up to 65535 samples round-trip.
            dataStream.writeShort(fixCount());
            for (SensorSample fix : fixes) {
                dataStream.writeLong(fix.timestamp);
                // Each axis is scaled by 1e7 and truncated toward zero, e.g. 9.81 becomes
                // 98100000; magnitudes beyond about 214.7 clamp to the int range when the double
                // is cast.
                dataStream.writeInt((int)(fix.accelerometer[0]*1e7));
                dataStream.writeInt((int)(fix.accelerometer[1]*1e7));
                dataStream.writeInt((int)(fix.accelerometer[2]*1e7));
                dataStream.writeInt((int)(fix.magnetometer[0]*1e7));
                dataStream.writeInt((int)(fix.magnetometer[1]*1e7));
                dataStream.writeInt((int)(fix.magnetometer[2]*1e7));
                dataStream.writeInt((int)(fix.gyroscope[0]*1e7));
                dataStream.writeInt((int)(fix.gyroscope[1]*1e7));
                dataStream.writeInt((int)(fix.gyroscope[2]*1e7));
                dataStream.writeInt((int)(fix.gravity[0]*1e7));
                dataStream.writeInt((int)(fix.gravity[1]*1e7));
                dataStream.writeInt((int)(fix.gravity[2]*1e7));
                dataStream.writeInt((int)(fix.linearAcceleration[0]*1e7));
                dataStream.writeInt((int)(fix.linearAcceleration[1]*1e7));
                dataStream.writeInt((int)(fix.linearAcceleration[2]*1e7));
                // Orientation, pressure, light and proximity are kept to hundredths in a signed
                // short, e.g. 12.345 becomes 1234, so values need to lie within about ±327.67 to
                // fit.
                dataStream.writeShort((short)(100.0*fix.orientation[0]));
                dataStream.writeShort((short)(100.0*fix.orientation[1]));
                dataStream.writeShort((short)(100.0*fix.orientation[2]));
                dataStream.writeShort((short)(100.0*fix.pressure));
                dataStream.writeShort((short)(100.0*fix.light));
                dataStream.writeShort((short)(100.0*fix.proximity));
            }

            // size() counts the bytes actually written; a mismatch with the computed total is only
            // logged, and the bytes are still returned.
            if (dataStream.size() != maxBufferSize) {
                Log.alwaysWarn(getClass().getName(), " We only send "+dataStream.size()+"/"+maxBufferSize+" bytes, something's wrong!");
            }
            dataStream.flush();
            dataStream.close();
        } catch (IOException e) {
            // On a write failure the method returns null and serializedSize keeps its previous
            // value.
            return byteBuffer;
        }

        // This records the computed size, not the count reported by the stream.
        serializedSize = maxBufferSize;
		
		byteBuffer = bufferStream.toByteArray();
		return byteBuffer;
	}

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public void setIndoor(boolean indoor) {
        this.indoor = indoor;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public void setAccelerometerAvailable(boolean accelerometerAvailable) {
        this.accelerometerAvailable = accelerometerAvailable;
    }

    public void setGravityAvailable(boolean gravityAvailable) {
        this.gravityAvailable = gravityAvailable;
    }

    public void setMagnetometerAvailable(boolean magnetometerAvailable) {
        this.magnetometerAvailable = magnetometerAvailable;
    }

    public void setGyroscopeAvailable(boolean gyroscopeAvailable) {
        this.gyroscopeAvailable = gyroscopeAvailable;
    }

    public void setRotationVectorAvailable(boolean rotationVectorAvailable) {
        this.rotationVectorAvailable = rotationVectorAvailable;
    }
}
