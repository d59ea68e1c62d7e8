/*
 * Abstract location callbacks: site entry and exit by name, errors, each LocationFix, and
 * TNAOFIXSTATUS changes.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

/**
 * Location client registered with the service manager, which calls it with each new fix.
 */
public abstract class INAOLocationClient {
    public abstract void onEnterSite(String name);

    public abstract void onExitSite(String name);

    public abstract void onError(NAOERRORCODE errorCode, String message);

    /**
     * LocationFix is immutable, so an implementation may keep the fix after the call.
     */
    public abstract void onNewLocation(LocationFix fix);

    public abstract void onStatusChanged(TNAOFIXSTATUS status);
}
