package com.telmeno.naosdk.api;

/**
 * Sensor kinds requested from ISensorProxyFactory.create; NAOServicesConfig.setSensorBypass looks
 * them up by exact constant name.
 */
public enum TSENSORTYPE {
    /** Wifi **/
    WIFI,

    /** Location **/
    LOCOS,

    /** Cell Id logging **/
    CELLID,

    /** MEMS **/
    MEMS,

    /** Bluetooth **/
    BLE,

    //fullScan of ble
    BLE_CORE,

    //iBeacon detection
    IBEACON,

    /** Magnetometer **/
    MEMS_MAGNETO,

    /** Specific Wifi **/
    WIFI_NETWORK,

    /** Marker logger **/
    MARKER,

    /** Walking, running, cycling **/
    STEP,

    /** NONE **/
    NONE;
}
