/*
 * Defines the four GATT events that GattManager reports: connected, disconnected, attribute read
 * and attribute written. The nested CppProxy implements them by passing each call, with its
 * arguments, to a native method along with a stored native handle. The handle must be nonzero, and
 * destroy releases it at most once, either explicitly or from finalize.
 */
package com.telmeno.naosdk.gatt;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
public abstract class INAOGattListener
{

    private static final class CppProxy extends INAOGattListener
    {

        /**
         * Opaque handle given to every native call; a value of zero is rejected in the
         * constructor.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy()
        {
            // getAndSet makes destroy run only once: the first call sees false and releases the
            // native side, and later calls, including the one from finalize, see true and do
            // nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws java.lang.Throwable
        {
            // Runs when the garbage collector finalizes the proxy, so the native side is released
            // even if destroy was never called. After an explicit destroy it is a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public void onConnected(String address)
        {
            // Checked only when Java assertions are enabled; otherwise a destroyed proxy still
            // forwards the stale handle.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onConnected(this.nativeRef, address);
        }

        private native void native_onConnected(long _nativeRef, String address);

        @Override
        public void onDisconnected(String address)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onDisconnected(this.nativeRef, address);
        }

        private native void native_onDisconnected(long _nativeRef, String address);

        @Override
        public void onReadAttribute(String address, String uuid, byte[] data)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onReadAttribute(this.nativeRef, address, uuid, data);
        }

        private native void native_onReadAttribute(long _nativeRef, String address, String uuid, byte[] data);

        @Override
        public void onWriteAttribute(String address, String uuid)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onWriteAttribute(this.nativeRef, address, uuid);
        }

        private native void native_onWriteAttribute(long _nativeRef, String address, String uuid);
    }


    public abstract void onConnected(String address);


    public abstract void onDisconnected(String address);

    public abstract void onReadAttribute(String address, String uuid, byte[] data);

    public abstract void onWriteAttribute(String address, String uuid);
}
