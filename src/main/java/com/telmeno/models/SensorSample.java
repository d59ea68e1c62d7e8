/*
 * Holds one snapshot of device sensor readings, with three-element vectors for each motion sensor
 * and scalars for environment values and headings; the copy constructor produces an independent
 * duplicate.
 */
package com.telmeno.models;

public class SensorSample {
    public long timestamp;
    public float[] accelerometer;
    public float[] gyroscope;
    public float[] magnetometer;
    public float[] gravity;
    public float[] linearAcceleration;
    public float[] orientation;
    public float pressure;
    public float light;
    public float proximity;
    public float magnetometerAccuracy;
    public float magneticHeading;
    public float[] rotationVector;
    public float rotationVectorHeading;

    /**
     * magnetometerAccuracy, magneticHeading and rotationVectorHeading are not set here and start
     * at Java's default 0.
     */
    public SensorSample() {
        this.timestamp = 0;

        this.accelerometer = new float[3];
        this.gyroscope = new float[3];
        this.magnetometer = new float[3];
        this.gravity = new float[3];
        this.linearAcceleration = new float[3];
        this.orientation = new float[3];
        this.pressure = 0.0f;
        this.light = 0.0f;
        this.proximity = 0.0f;
        this.rotationVector = new float[3];
    }

    /**
     * Scalars are copied by value, including the three fields the default constructor leaves at 0.
     */
    public SensorSample(SensorSample original) {
        this.timestamp = original.timestamp;

        // Arrays are cloned so changing the copy's vectors never alters the original; any null
        // array in the source throws NullPointerException.
        this.accelerometer = original.accelerometer.clone();
        this.gyroscope = original.gyroscope.clone();
        this.magnetometer = original.magnetometer.clone();
        this.gravity = original.gravity.clone();
        this.linearAcceleration = original.linearAcceleration.clone();
        this.orientation = original.orientation.clone();
        this.pressure = original.pressure;
        this.light = original.light;
        this.proximity = original.proximity;
        this.magnetometerAccuracy = original.magnetometerAccuracy;
        this.magneticHeading = original.magneticHeading;
        this.rotationVector = original.rotationVector.clone();
        this.rotationVectorHeading = original.rotationVectorHeading;
    }
}
