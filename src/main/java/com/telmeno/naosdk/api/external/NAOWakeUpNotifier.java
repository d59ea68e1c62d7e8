/*
 * Base for wake-up callbacks: subclasses must handle beacon-area entry, the other area and
 * coverage events default to no-ops, and the context stays null until setContext is called.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

public abstract class NAOWakeUpNotifier {
    private Context context;

    public Context getContext() {
        return context;
    }

    public abstract void onEnterBeaconArea();

    public void onEnterGPSArea() {}

    public void onExitBeaconArea() {}

    public void onExitCoverage () {}

    public void onExitGPSArea() {}

    /**
     * set the context
     * @param context
     */
    public void setContext(final Context context) {
        this.context = context;
    }
}
