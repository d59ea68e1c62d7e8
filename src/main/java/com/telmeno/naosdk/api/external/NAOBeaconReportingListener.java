/*
 * Beacon reporting listener that only inherits the error callback.
 */
package com.telmeno.naosdk.api.external;

public interface NAOBeaconReportingListener extends NAOErrorListener {
}
