/*
 * Holds three process-wide static handles, set together by the first initialize call: the
 * application context, the main thread and a Handler on the main looper. All three are null until
 * then.
 */
package com.microsoft.azure.engagement.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppContextHolder
{
    private static Context appContext;
    private static Thread mainThread;
    private static Handler handler;

    public static void initialize(Context context)
    {
        // Later calls are ignored, so the first context passed in wins and the handler is never
        // recreated.
        if (appContext == null)
        {
            appContext = context.getApplicationContext();

            Looper looper = Looper.getMainLooper();

            mainThread = looper.getThread();
            handler = new Handler(looper);
        }
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static Thread getMainThread()
    {
        return mainThread;
    }

    public static Handler getHandler()
    {
        return handler;
    }
}
