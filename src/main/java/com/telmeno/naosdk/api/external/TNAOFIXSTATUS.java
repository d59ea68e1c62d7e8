/*
 * Four states, from a fix being available to temporarily unavailable, unavailable, or out of
 * service.
 */
package com.telmeno.naosdk.api.external;

/**
 * Status of the indoor location fix, reported through NAOLocationListener.onLocationStatusChanged.
 */
public enum TNAOFIXSTATUS {
    NAO_FIX_AVAILABLE,
    NAO_TEMPORARY_UNAVAILABLE,
    NAO_OUT_OF_SERVICE,
    NAO_FIX_UNAVAILABLE
}
