/*
 * A single method receives an NAOERRORCODE together with a message.
 */
package com.telmeno.naosdk.api.external;

/**
 * Base of every service listener: errors of the service, on the main thread.
 */
public interface NAOErrorListener {
    void onError(NAOERRORCODE errorCode, String message);
}
