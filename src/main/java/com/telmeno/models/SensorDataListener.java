/*
 * Default methods send each typed packet to onMeasurement, so implementers need only onMeasurement
 * and onLoggingChanged. setProviderActive does nothing unless it is overridden.
 */
package com.telmeno.models;

/**
 * Receives the measurements of the sensors; the typed callbacks hand them on to onMeasurement.
 */
public interface SensorDataListener {
    void onMeasurement(Measurement measurement);

    void onLoggingChanged(boolean logging);

    default void onFixBatch(FixBatch batch) {
        onMeasurement(batch);
    }

    default void onSensorData(WifiPacket packet) {
        onMeasurement(packet);
    }

    default void onLocationPacket(LocationPacket packet) {
        onMeasurement(packet);
    }

    default void setProviderActive(boolean active) {
    }
}
