/*
 * Runs a ScheduledTask once after a delay by pairing a one-shot AlarmManager alarm with a receiver
 * registered at run time on an action unique to that receiver. When the alarm fires and the task
 * is still active, the receiver may hold a partial wake lock, runs the task, marks it unscheduled
 * and unregisters itself. After scheduling, the task is given the context, alarm manager, pending
 * intent and receiver.
 */
package com.microsoft.azure.engagement.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;

public class AlarmScheduler
{
    private final Context context;
    private final AlarmManager alarmManager;
    /**
     * Checked once in the constructor; when it is false, no wake lock is created and wakeLock
     * stays null, so every use of wakeLock is guarded by this flag.
     */
    private final boolean hasWakeLockPermission;
    private PowerManager.WakeLock wakeLock;

    public AlarmScheduler(Context context)
    {
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        this.hasWakeLockPermission = this.context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
        if (hasWakeLockPermission)
        {
            PowerManager pm = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "engagement");
            // Reference counting lets overlapping alarms each hold the lock, and each timed
            // acquire is dropped when its own timeout ends.
            wakeLock.setReferenceCounted(true);
        }
    }

    public void schedule(final ScheduledTask task, long intervalMillis)
    {
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A task reported inactive is not run, and its receiver is not unregistered here.
                if (task.isActive())
                {
                    boolean useWakeLock = hasWakeLockPermission;
                    if (useWakeLock)
                    {
                        wakeLock.acquire(5000); // keep the device awake for 5 seconds while the task runs
                    }

                    task.run();

                    task.setScheduled(false);

                    try
                    {
                        AlarmScheduler.this.context.unregisterReceiver(this);
                    }
                    catch (RuntimeException e)
                    {
                        ServiceLog.verbose("engagement-service", "Cannot unregister alarm receiver after running its task:", e);
                    }
                }
                else
                {
                    ServiceLog.warning("engagement-service", "Task canceled but executed, can happen when reinstalling from Eclipse.");
                }
            }
        };

        // The receiver's identity string gives each scheduled task its own action, so one task's
        // alarm reaches only its own receiver, and FLAG_CANCEL_CURRENT only replaces a
        // PendingIntent with that same action.
        String alarmAction = receiver.toString();
        context.registerReceiver(receiver, new IntentFilter(alarmAction));

        Intent intent = new Intent(alarmAction);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, sleep included, and wakes the device.
        // For example, an interval of 60000 fires about a minute after this call even with the
        // screen off. The alarm fires only once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis, pending);

        task.setContext(context);
        task.setAlarmManager(alarmManager);
        task.setPendingIntent(pending);
        task.setReceiver(receiver);
        task.setScheduled(true);
    }
}
