/*
 * Static wrappers over Android SharedPreferences that read, write or remove a single typed value
 * in a preferences file named by the caller, always opened in private mode through the application
 * context. Each getter starts from the caller's default and returns it unchanged when the context
 * or its application context is null, and each writer quietly does nothing in that case. Writes go
 * through an editor and apply(), so the in-memory value changes at once and the disk write happens
 * later. No state is kept between calls; UBSharedPreferencesHelper supplies the context and file
 * name for its own short overloads.
 */
package com.pritalia.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferencesHelper {

    public static Boolean getBoolean(Context context, String appName, String key, Boolean defaultValue) {
        // Seeding the result with the default is what lets the null-context path return it without
        // reaching SharedPreferences.
        Boolean result = defaultValue;

        if (context != null && context.getApplicationContext() != null) {
            // Using the application context means any Activity or Service passed in reaches the
            // same app-wide file for a given appName.
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE);
            // SharedPreferences.getBoolean takes a primitive, so a null defaultValue throws
            // NullPointerException here whenever a context is present; a key stored with another
            // type throws ClassCastException.
            result = settings.getBoolean(key, defaultValue);
        }

        return result;
    }

    public static void putBoolean(Context context, String appName, String key, Boolean value) {
        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
            // The Boolean is unboxed for the editor, so a null value throws NullPointerException
            // instead of clearing the key.
            editor.putBoolean(key, value);
            // apply() returns nothing and reports no write failure; the new value is visible to
            // getters straight away.
            editor.apply();
        }
    }

    public static Float getFloat(Context context, String appName, String key, Float defaultValue) {
        Float result = defaultValue;

        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE);
            result = settings.getFloat(key, defaultValue);
        }

        return result;
    }

    public static void putFloat(Context context, String appName, String key, Float value) {
        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    /**
     * Unlike the boxed variants, int can never be null, so this pair has no unboxing edge case.
     */
    public static int getInt(Context context, String appName, String key, int defaultValue) {
        int result = defaultValue;

        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE);
            result = settings.getInt(key, defaultValue);
        }

        return result;
    }

    public static void putInt(Context context, String appName, String key, int value) {
        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static Long getLong(Context context, String appName, String key, Long defaultValue) {
        Long result = defaultValue;

        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE);
            result = settings.getLong(key, defaultValue);
        }

        return result;
    }

    public static void putLong(Context context, String appName, String key, Long value) {
        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static String getString(Context context, String appName, String key, String defaultValue) {
        String result = defaultValue;

        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE);
            // With a null default and no stored entry, this returns null.
            result = settings.getString(key, defaultValue);
        }

        return result;
    }

    public static void putString(Context context, String appName, String key, String value) {
        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
            // The editor treats a null String value as a removal of the key.
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void remove(Context context, String appName, String key) {
        if (context != null && context.getApplicationContext() != null) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
            // After removal, each getter for this key returns its caller's default.
            editor.remove(key);
            editor.apply();
        }
    }
}
