/*
 * The one abstract run method holds the code that a thread executes.
 */
package com.telmeno.naosdk.api;

/**
 * Body of a thread made by an IPlatformThreadFactory.
 */
public abstract class ThreadFunc {
    public abstract void run();
}
