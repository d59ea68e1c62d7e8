/*
 * Wraps android.util.Log and tags every message with the simple name of the class given to
 * getLogger. Each call to getLogger makes a new instance. A null message is logged as the text
 * "null", because every method passes it through String.valueOf.
 */
package com.pritalia.helper;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger, one a class, tagged with the class's simple name.
 * papertrail: the remote log service can't be had here, so those messages go to android.util.Log.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        // Every call returns a new Logger; nothing is cached per class.
        return new Logger(clazz.getSimpleName());
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void e(String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public void papertrail(Context context, String msg, String tag) {
        // A non-null tag argument replaces the class tag, and the message is always logged at info
        // level.
        Log.i(tag != null ? tag : this.tag, String.valueOf(msg));
    }
}
