/*
 * Declares a factory that builds a sensor proxy for a sensor type and observer, plus calls to pass
 * a UUID map and to request or release a wakelock by an accuracy flag. The nested proxy forwards
 * each call to a native object behind a long handle. It uses the same zero-handle check,
 * single-shot destroy and finalize release as the other proxies in this package.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorProxyFactory {
    public abstract ISensorProxy create(TSENSORTYPE type, ISensorObserver callback);

    public abstract void setUuidMap(UuidMap map);
    public abstract void requestWakelock(boolean highAccur);
    public abstract void releaseWakelock(boolean highAccur);

    private static final class CppProxy extends ISensorProxyFactory
    {
        private final long nativeRef;
        /**
         * Flipped once by destroy; every forwarding method asserts it is still false, and that
         * check runs only with assertions enabled.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public ISensorProxy create(TSENSORTYPE type, ISensorObserver callback)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Returns the proxy built on the native side without wrapping it.
            return native_create(this.nativeRef, type, callback);
        }
        private native ISensorProxy native_create(long _nativeRef, TSENSORTYPE type, ISensorObserver callback);
        public void destroy()
        {
            // Only the first caller sees false from getAndSet and frees the native object; later
            // calls, including the one from finalize, do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
        public void releaseWakelock(boolean highAccur)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_releaseWakelock(this.nativeRef, highAccur);
        }
        private native void native_releaseWakelock(long _nativeRef, boolean highAccur);
        public void requestWakelock(boolean highAccur)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_requestWakelock(this.nativeRef, highAccur);
        }
        private native void native_requestWakelock(long _nativeRef, boolean highAccur);
        public void setUuidMap(UuidMap map)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUuidMap(this.nativeRef, map);
        }
        private native void native_setUuidMap(long _nativeRef, UuidMap map);
    }
}
