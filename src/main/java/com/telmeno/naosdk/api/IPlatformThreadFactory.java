/*
 * Defines how threads are created and how the main thread is recognized, with a nested proxy that
 * forwards both calls to a native object held by a long handle. The proxy rejects a zero handle at
 * construction, marks itself destroyed at most once, and releases the native side on destroy or
 * finalization.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Platform-dependent threads creation
 */
public abstract class IPlatformThreadFactory {
    /**
     * Factory
     *
     * @param name
     *            Thread name
     * @param body
     *            Thread body
     */
    public abstract void createThread(String name, ThreadFunc body);

    public abstract boolean isMainThread();

    private static final class CppProxy extends IPlatformThreadFactory
    {
        private final long nativeRef;
        /**
         * Set once by destroy; the forwarding methods assert it is still false, a check that runs
         * only when Java assertions are enabled.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void createThread(String name, ThreadFunc body)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_createThread(this.nativeRef, name, body);
        }
        private native void native_createThread(long _nativeRef, String name, ThreadFunc body);
        public void destroy()
        {
            // getAndSet returns the previous flag, so a second destroy call, or finalize after an
            // explicit destroy, skips nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
        public boolean isMainThread()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isMainThread(this.nativeRef);
        }
        private native boolean native_isMainThread(long _nativeRef);
    }
}
