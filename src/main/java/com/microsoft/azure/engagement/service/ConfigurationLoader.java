/*
 * Builds a configuration from the private "engagement.conf" preferences on every call; nothing is
 * cached. Keys that are absent give null for the connection string and the device id, and false
 * for each of the four location-report switches. The preferences come from the context in
 * AppContextHolder, which must already be set before load is called.
 */
package com.microsoft.azure.engagement.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.azure.engagement.EngagementConfiguration;

/**
 * Reads back the configuration that EngagementEngine.init saved in the "engagement.conf"
 * preferences; without one, an empty configuration (no connection string).
 */
public class ConfigurationLoader
{
    public static EngagementConfiguration load()
    {
        SharedPreferences prefs = AppContextHolder.getContext().getSharedPreferences("engagement.conf", Context.MODE_PRIVATE);
        EngagementConfiguration configuration = new EngagementConfiguration();
        configuration.setConnectionString(prefs.getString("connectionString", null));
        configuration.setDeviceId(prefs.getString("engagement:deviceId", null));
        configuration.setLazyAreaLocationReport(prefs.getBoolean("engagement:locationReport:lazyArea", false));
        configuration.setRealtimeLocationReport(prefs.getBoolean("engagement:locationReport:realTime", false));
        configuration.setFineRealtimeLocationReport(prefs.getBoolean("engagement:locationReport:realTime:fine", false));
        configuration.setBackgroundRealtimeLocationReport(prefs.getBoolean("engagement:locationReport:realTime:background", false));
        return configuration;
    }
}
