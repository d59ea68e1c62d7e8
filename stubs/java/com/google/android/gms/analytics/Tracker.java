// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served): it sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public Tracker(String trackingId) {
    }

    /**
     * The name is dropped here, while the library's Tracker keeps it and adds it to later hits.
     */
    public void setScreenName(String screenName) {
    }

    /** Drops the hit: there is no analytics service here. */
    public void send(Map<String, String> params) {
    }
}
