package com.telmeno.naosdk.api;

/**
 * Beacon UUIDs the service manager hands to the sensor factory.
 */
public final class UuidMap {
}
