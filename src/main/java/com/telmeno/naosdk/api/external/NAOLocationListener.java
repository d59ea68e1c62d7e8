/*
 * Delivers positions as Android Location objects, along with fix status changes and site entry or
 * exit by name.
 */
package com.telmeno.naosdk.api.external;

import android.location.Location;

public interface NAOLocationListener extends NAOErrorListener {
    void onLocationChanged(Location location);

    void onLocationStatusChanged(TNAOFIXSTATUS status);

    void onEnterSite(String name);

    void onExitSite(String name);
}
