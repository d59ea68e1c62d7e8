/*
 * Writes Android log lines under one fixed tag, each prefixed with the app package name, and only
 * when the engagement:log:test metadata flag is true.
 */
package com.microsoft.azure.engagement.service;

import android.util.Log;

import com.microsoft.azure.engagement.utils.EngagementUtils;

public class EngagementLogger
{
    private static final String TAG = "engagement-test";

    public static boolean testLogEnabled = false;
    final public String packagePrefix;

    public EngagementLogger()
    {
        // For example, a package com.example.app gives the prefix "com.example.app: ".
        packagePrefix = AppContextHolder.getContext().getPackageName() + ": ";
    }

    /**
     * Runs once, when the class is first loaded, and reads the app metadata through
     * AppContextHolder, so initialize must already have run. The flag is a public static, so a
     * later change affects every instance.
     */
    static
    {
        testLogEnabled = EngagementUtils.getMetaData(AppContextHolder.getContext()).getBoolean("engagement:log:test", false);
    }

    public void verbose(String message)
    {
        if (testLogEnabled)
        {
            Log.v(TAG, packagePrefix + message);
        }
    }

    public void debug(String message)
    {
        if (testLogEnabled)
        {
            Log.d(TAG, packagePrefix + message);
        }
    }

    public void info(String message)
    {
        if (testLogEnabled)
        {
            Log.i(TAG, packagePrefix + message);
        }
    }

    public void warning(String message)
    {
        if (testLogEnabled)
        {
            Log.w(TAG, packagePrefix + message);
        }
    }

    public void error(String message)
    {
        if (testLogEnabled)
        {
            Log.e(TAG, packagePrefix + message);
        }
    }
}
