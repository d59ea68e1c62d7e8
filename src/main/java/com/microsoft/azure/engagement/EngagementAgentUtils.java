package com.microsoft.azure.engagement;

/**
 * Helpers for naming what the agent reports.
 */
public class EngagementAgentUtils
{
    /** The name a screen is reported under: its class's simple name, e.g. "SplashActivity". */
    public static String buildEngagementActivityName(Class<?> activityClass)
    {
        return activityClass.getSimpleName();
    }
}
