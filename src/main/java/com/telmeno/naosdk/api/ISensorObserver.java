/*
 * A single abstract callback, taking the sensor type and its bytes.
 */
package com.telmeno.naosdk.api;

/**
 * Receives the serialized measurements of a sensor proxy.
 */
public abstract class ISensorObserver {
    public abstract void notifyOfNewData(TSENSORTYPE type, byte[] data);
}
