/*
 * Immutable value for one fix: time, position, horizontal accuracy, heading and whether the fix
 * lies on the graph. Each field is set once in the constructor and only read back through getters.
 */
package com.telmeno.naosdk.api;

/**
 * A location fix: x is the longitude, y the latitude, z the altitude.
 */
public final class LocationFix {
    private final long time;
    private final double x;
    private final double y;
    private final double z;
    private final double hrzAccuracy;
    private final double heading;
    private final boolean isOnGraph;

    /**
     * Nothing is validated, so NaN or out-of-range coordinates, accuracy or heading pass through
     * unchanged to whoever reads the fix.
     */
    public LocationFix(long time, double x, double y, double z, double hrzAccuracy, double heading, boolean isOnGraph) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
        this.hrzAccuracy = hrzAccuracy;
        this.heading = heading;
        this.isOnGraph = isOnGraph;
    }

    public long getTime() {
        return time;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getHrzAccuracy() {
        return hrzAccuracy;
    }

    public double getHeading() {
        return heading;
    }

    public boolean getIsOnGraph() {
        return isOnGraph;
    }
}
