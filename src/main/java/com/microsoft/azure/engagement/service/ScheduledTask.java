/*
 * Holds the platform handles for one scheduled run: the alarm manager, the pending intent, and the
 * receiver registered on a context. cancel can undo both sides. The setters must be called by the
 * scheduler when it arms the task, because cancel only acts on what has been set. The scheduled
 * flag is likewise set by the caller, and cancel clears it.
 */
package com.microsoft.azure.engagement.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * A task that AlarmScheduler runs once after a delay; it keeps its alarm and receiver so that it
 * can be cancelled before it runs.
 */
public abstract class ScheduledTask implements Runnable
{
    /**
     * Set through setScheduled; isActive and isScheduled both read it.
     */
    private boolean scheduled;
    private Context context;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private BroadcastReceiver receiver;

    /** True from scheduling until it has run or been cancelled. */
    public boolean isActive()
    {
        return scheduled;
    }

    public boolean isScheduled()
    {
        return scheduled;
    }

    public void setScheduled(boolean scheduled)
    {
        this.scheduled = scheduled;
    }

    /** Removes the alarm and its receiver; does nothing for a task never scheduled. */
    public void cancel()
    {
        // Without a manager and an intent there is no alarm to cancel. This is the case for a task
        // that was never armed.
        if (alarmManager != null && pendingIntent != null)
        {
            alarmManager.cancel(pendingIntent);
        }
        if (context != null && receiver != null)
        {
            try
            {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // The catch lets cancel run after the task has already fired.
                context.unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException e)
            {
                // already unregistered after running
            }
        }
        // Clearing these makes a second cancel skip both steps. The context and alarm manager are
        // kept, so the task can be armed again.
        receiver = null;
        pendingIntent = null;
        scheduled = false;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setAlarmManager(AlarmManager alarmManager)
    {
        this.alarmManager = alarmManager;
    }

    public void setPendingIntent(PendingIntent pendingIntent)
    {
        this.pendingIntent = pendingIntent;
    }

    public void setReceiver(BroadcastReceiver receiver)
    {
        this.receiver = receiver;
    }
}
