/*
 * Holds one beacon configuration: an id, a name, a firmware id and attributes keyed by string. The
 * constructor stores the given map without copying it, and the getter returns that same map, so a
 * change made through either reference is seen by every holder.
 */
package com.telmeno.naosdk.fota;

import java.util.HashMap;

public final class BeaconConfiguration {
    final HashMap<String, BeaconAttribute> attributeSet;

    public HashMap<String, BeaconAttribute> getAttributeSet() {
        return attributeSet;
    }

    final int firmwareId;

    public int getFirmwareId() {
        return firmwareId;
    }

    final int id;

    public int getId() {
        return id;
    }

    final String name;

    public String getName() {
        return name;
    }

    public BeaconConfiguration(int id, String name, int firmwareId,
            HashMap<String, BeaconAttribute> attributeSet) {
        this.id = id;
        this.name = name;
        this.firmwareId = firmwareId;
        this.attributeSet = attributeSet;
    }

    @Override
    public String toString() {
        // Renders every field, the attribute map through its own toString, as
        // BeaconConfiguration{id=..,name=..,firmwareId=..,attributeSet={...}}.
        return "BeaconConfiguration" + "{id=" + id + ","
                + "name=" + name + ","
                + "firmwareId=" + firmwareId + ","
                + "attributeSet=" + attributeSet
                + "}";
    }
}
