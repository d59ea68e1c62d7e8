/*
 * Immutable alert built from an id, a name, content, data, and start and end times, each set once
 * in the constructor. Of these values, only the name can be read back through a getter.
 */
package com.telmeno.naosdk.api.external;

/**
 * An alert fired by a geofence; the app routes it by its name.
 */
public class NaoAlert {
    private final int id;
    private final String name;
    private final String content;
    private final String data;
    private final long startTime;
    private final long endTime;

    public NaoAlert(int id, String name, String content, String data, long startTime, long endTime) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.data = data;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }
}
