/*
 * Immutable description of one GATT operation: its Type, the target device id, the characteristic
 * UUID and a byte value.
 */
package com.telmeno.naosdk.gatt;

/**
 * A GATT operation the beacon configuration engine asks to run on a beacon.
 */
public final class GattAction {
    public enum Type {
        WRITE,
        READ,
        CONNECT,
        DISCONNECT
    }

    private final Type type;
    private final String deviceId;
    private final String characteristicUUID;
    private final byte[] value;

    /**
     * The value array is stored as given and getValue returns that same array without copying, so
     * a change made by either side shows up on the other.
     */
    public GattAction(Type type, String deviceId, String characteristicUUID, byte[] value) {
        this.type = type;
        this.deviceId = deviceId;
        this.characteristicUUID = characteristicUUID;
        this.value = value;
    }

    public Type getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCharacteristicUUID() {
        return characteristicUUID;
    }

    public byte[] getValue() {
        return value;
    }
}
