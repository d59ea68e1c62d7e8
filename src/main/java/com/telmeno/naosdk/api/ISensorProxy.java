package com.telmeno.naosdk.api;

/**
 * Sensor
 */
public abstract class ISensorProxy {
    /**
     * Sensor start
     */
    public abstract void start();

    /**
     * Sensor stop
     */
    public abstract void stop();

    /**
     * Reset measurements
     */
    public abstract void reset();

    /**
     * Flag whether sensor is active or not
     */
    public abstract boolean isActive();

    /**
     * Flag whether sensor is running or not
     */
    public abstract boolean isRunning();
}
