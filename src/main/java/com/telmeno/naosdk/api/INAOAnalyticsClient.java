/*
 * Abstract error callback for analytics, taking an NAOERRORCODE and a message.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

public abstract class INAOAnalyticsClient {
    public abstract void onError(NAOERRORCODE errorCode, String message);
}
