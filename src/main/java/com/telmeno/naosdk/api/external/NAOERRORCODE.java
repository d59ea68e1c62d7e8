/*
 * Holds a single value, GENERIC_ERROR, used for every reported failure.
 */
package com.telmeno.naosdk.api.external;

/**
 * Error codes reported to the listeners' onError and onSynchronizationFailure.
 */
public enum NAOERRORCODE {
    GENERIC_ERROR
}
