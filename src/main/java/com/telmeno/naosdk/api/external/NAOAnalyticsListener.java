/*
 * Adds nothing to NAOErrorListener, so analytics reports only errors.
 */
package com.telmeno.naosdk.api.external;

public interface NAOAnalyticsListener extends NAOErrorListener {
}
