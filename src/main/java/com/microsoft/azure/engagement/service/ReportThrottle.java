/*
 * Stores the last report, its version and its send time for each id in a private preferences file,
 * and uses them to decide whether a new report is due.
 */
package com.microsoft.azure.engagement.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last report sent per id, so that an identical report with the same version
 * is not sent again before its validity expires.
 */
public class ReportThrottle
{
    private final SharedPreferences preferences;

    public ReportThrottle(final Context context, String preferencesName)
    {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Example: with validity 86400000, the same report and version one hour later returns false
     * and leaves the stored time unchanged; 25 hours later it returns true and resets the time. A
     * different report or version always returns true, as does any validityMillis of 0 or less.
     */
    public boolean shouldReport(String report, final String id, String version, long validityMillis)
    {
        String previousReport = preferences.getString(id + ".c", null);
        String previousVersion = preferences.getString(id + ".v", null);
        long reportTime = preferences.getLong(id + ".t", 0);

        boolean ret = true;

        if (previousReport != null && previousReport.equals(report)
                && previousVersion != null && previousVersion.equals(version)
                && System.currentTimeMillis() - reportTime < validityMillis)
        {
            ret = false;
        }

        if (ret)
        {
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new values for the next call.
            preferences.edit().putString(id + ".c", report).putString(id + ".v", version).putLong(id + ".t", System.currentTimeMillis()).apply();
        }

        return ret;
    }
}
