/*
 * Wraps one private SharedPreferences file, named by a string resource, with static string and
 * boolean getters and setters; every call reopens that file through getPreferences.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmeno.R;

public class PreferenceUtils {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPref = getPreferences(context);
        // A key never written returns null, so callers must handle the unset case.
        return sharedPref.getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPref = getPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, and its success flag is ignored.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPref = getPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPref = getPreferences(context);
        // Unset keys read as false, so they cannot be told apart from a stored false.
        return sharedPref.getBoolean(key, false);
    }
}
