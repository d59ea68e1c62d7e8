/*
 * Loads and stores the installed map's settings as one record under fixed keys in the private
 * preferences. getFromPreferences builds the record again only when a configuration file was saved
 * before. save writes all four values in one edit.
 */
package com.renlevex.VisioSample;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The installed map: its configuration file ("" while none is installed), licence URL, secret
 * code and version. It is kept in the "VgMyConfigPreferences" preferences.
 */
public class VgMyConfigPreferences {

    private static final String PREFERENCES = "VgMyConfigPreferences";

    public String mConfigurationFile = "";
    public String mLicenseURL = "";
    public long mSecret;
    public String mVersion = "";

    /**
     * Null when no map was saved yet.
     */
    public static VgMyConfigPreferences getFromPreferences(Context pContext) {
        SharedPreferences lPrefs = pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Only the "configurationFile" key decides whether anything was saved. The other keys fall
        // back to "" or 0 when they are missing.
        if (!lPrefs.contains("configurationFile")) {
            return null;
        }
        VgMyConfigPreferences lResult = new VgMyConfigPreferences();
        lResult.mConfigurationFile = lPrefs.getString("configurationFile", "");
        lResult.mLicenseURL = lPrefs.getString("licenseURL", "");
        lResult.mSecret = lPrefs.getLong("secret", 0);
        lResult.mVersion = lPrefs.getString("version", "");
        return lResult;
    }

    /**
     * apply writes in the background, so a read that follows at once may happen before the values
     * reach disk.
     */
    public void save(Context pContext) {
        pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("configurationFile", mConfigurationFile)
                .putString("licenseURL", mLicenseURL)
                .putLong("secret", mSecret)
                .putString("version", mVersion)
                .apply();
    }
}
