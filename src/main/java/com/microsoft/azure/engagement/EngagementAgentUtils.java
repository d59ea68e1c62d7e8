package com.microsoft.azure.engagement;

/**
 * Helpers for naming what the agent reports.
 */
public class EngagementAgentUtils
{
    /**
     * The class's simple name without a trailing "Activity": SplashActivity gives "Splash", and
     * NewsFragment stays "NewsFragment".
     */
    public static String buildEngagementActivityName(Class<?> activityClass)
    {
        String name = activityClass.getSimpleName();
        if (name.endsWith("Activity") && name.length() > "Activity".length())
        {
            name = name.substring(0, name.length() - "Activity".length());
        }
        return name;
    }
}
