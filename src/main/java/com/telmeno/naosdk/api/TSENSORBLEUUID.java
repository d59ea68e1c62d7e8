package com.telmeno.naosdk.api;

/**
 * Sensor UUIDs
 */
public enum TSENSORBLEUUID {
    /** external **/
    EXTERNAL,

    /** static **/
    STATIC,

    /** cycling **/
    CYCLING,

    /** Service **/
    SERVICE,

    /** Trigger **/
    TRIGGER
}
