/*
 * Provides static wrappers over android.util.Log. Each level keeps the caller's tag and passes the
 * message straight through.
 */
package com.microsoft.azure.engagement.service;

import android.util.Log;

/**
 * The engagement service's log, over android.util.Log.
 */
public class ServiceLog
{
    public static void verbose(String tag, String message)
    {
        Log.v(tag, message);
    }

    public static void verbose(String tag, String message, Throwable e)
    {
        Log.v(tag, message, e);
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable e)
    {
        Log.d(tag, message, e);
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }

    /**
     * log writes at debug level, the same as debug.
     */
    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }

    /**
     * trace writes at verbose level, the same as verbose.
     */
    public static void trace(String tag, String message)
    {
        Log.v(tag, message);
    }

    /**
     * This is the error level with a throwable. Only verbose and debug have their own throwable
     * overloads.
     */
    public static void logException(String tag, String message, Throwable e)
    {
        Log.e(tag, message, e);
    }
}
