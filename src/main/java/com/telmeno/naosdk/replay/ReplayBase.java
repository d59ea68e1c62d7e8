/*
 * Shared timer machinery for replaying a file from the app's external .nao directory to a client.
 * Subclasses supply the file name, delay, period and tick task, and startTimer schedules that task
 * at a fixed rate.
 */
package com.telmeno.naosdk.replay;

import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ReplayBase<ExternalClient> {
    protected String filePath;
    protected Timer timer;
    ExternalClient client;

    protected boolean running;
    protected int index;
    protected Handler handler;

    public ReplayBase(ExternalClient listener, ContextWrapper ctx) {
        File exportedFilesDir = ctx.getExternalFilesDir(".nao");
        handler = new Handler(ctx.getApplicationContext().getMainLooper());
        running = false;

        // getFileName is called during base construction, before subclass fields are set, so it
        // must not depend on them.
        File replayLocation = new File(exportedFilesDir, getFileName());
        filePath = replayLocation.getAbsolutePath();
        Log.d(getClass().getName(), "emulation file path " + filePath);
        client = listener;
    }

    public abstract int getDelay();
    public abstract String getFileName();
    protected abstract TimerTask createTask();
    public abstract void stop();
    public abstract int getPeriod();
    public abstract boolean start();
    protected void cancelTimer() {
        if (timer != null) timer.cancel();
    }
    protected boolean startTimer() {
        // A cancelled Timer cannot schedule again, so each start creates a new one.
        timer = new Timer();
        timer.scheduleAtFixedRate(createTask(), getDelay(), getPeriod());
        return true;
    }


}
