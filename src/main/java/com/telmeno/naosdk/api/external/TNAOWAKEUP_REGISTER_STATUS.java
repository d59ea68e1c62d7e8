/*
 * Separate success and error values exist for registering and for unregistering.
 */
package com.telmeno.naosdk.api.external;

/**
 * Outcome of registering or unregistering the on-site wake-up geofences.
 */
public enum TNAOWAKEUP_REGISTER_STATUS {
    REGISTERED,
    UNREGISTERED,
    REGISTER_ERROR,
    UNREGISTER_ERROR
}
