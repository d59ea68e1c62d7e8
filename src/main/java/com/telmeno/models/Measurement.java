package com.telmeno.models;

/**
 * Base of the sensor measurements handed to a SensorDataListener.
 */
public abstract class Measurement {
}
