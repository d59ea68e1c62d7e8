/*
 * Creates plain Java daemon threads that run the given function, with a hook for subclasses to
 * adjust each thread before it starts.
 */
package com.telmeno.naosdk.api;

import android.support.annotation.NonNull;

public class JavaPlatformThreads extends IPlatformThreadFactory
{
    @Override
    public void createThread(@NonNull final String name, @NonNull final ThreadFunc func) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                func.run();
            }
        }, name);
        thread.setDaemon(true);
        // Called after naming and daemon setup but before start, so subclass changes apply from
        // the thread's first instruction.
        configureThread(thread);
        thread.start();
    }

    protected void configureThread(final Thread thread) {
    }

    @Override
    public boolean isMainThread() {
        // Reports false for every caller.
        return false;
    }
}
