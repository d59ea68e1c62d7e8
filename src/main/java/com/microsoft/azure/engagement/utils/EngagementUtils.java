/*
 * Reads the application's manifest meta-data. Callers always get a Bundle, never null.
 */
package com.microsoft.azure.engagement.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Access to the engagement settings of the application.
 */
public class EngagementUtils
{
    /** The application's manifest meta-data; an empty Bundle when there is none. */
    public static Bundle getMetaData(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null)
            {
                // This is the package manager's own Bundle, returned as it is.
                return info.metaData;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // own package, not expected
        }
        // A new empty Bundle is created on each call that has no meta-data.
        return new Bundle();
    }
}
