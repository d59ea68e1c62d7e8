/*
 * Bundles the device description in fields fixed at construction. The class has no getters, so the
 * values can only be set, once, through the constructor, which stores them without checks.
 */
package com.telmeno.naosdk.api;

/**
 * Description of the device handed to the service manager when it is created.
 */
public final class DeviceInfo {
    private final TMOBILETYPE type;
    private final String brand;
    private final String imeiSuffix;
    private final String userAgent;
    private final String osVersion;
    private final String packageName;

    public DeviceInfo(TMOBILETYPE type, String brand, String imeiSuffix, String userAgent, String osVersion, String packageName) {
        this.type = type;
        this.brand = brand;
        this.imeiSuffix = imeiSuffix;
        this.userAgent = userAgent;
        this.osVersion = osVersion;
        this.packageName = packageName;
    }
}
