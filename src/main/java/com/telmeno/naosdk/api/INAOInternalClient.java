package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface implemented by the client application to connect to some internal NAO events or status.
 */
public abstract class INAOInternalClient {

    /**
     * Called when an internal error has occurred.
     *
     * @param errorCode Internal error code as described by the enumeration.
     * @param errorMessage Internal error description.
     */
    public abstract void onError(NAOERRORCODE errorCode, String errorMessage);
    /**
     * Called when a BLE result has been translated.
     */
    public abstract void onBleListTranslated(byte[] result);

    /**
     * Forwards both callbacks to the native object behind nativeRef; destroy() releases it, and
     * finalize() does so only if destroy() was not called first.
     */
    private static final class CppProxy extends INAOInternalClient
    {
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
            // Only the first caller flips the flag, so nativeDestroy runs at most once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onBleListTranslated(byte[] result)
        {
            // The array is handed to native code as passed; null is not checked on this side.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onBleListTranslated(this.nativeRef, result);
        }
        private native void native_onBleListTranslated(long nativeRef, byte[] result);

        @Override
        public void onError(NAOERRORCODE errorCode, String errorMessage)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onError(this.nativeRef, errorCode, errorMessage);
        }
        private native void native_onError(long nativeRef, NAOERRORCODE errorCode, String errorMessage);
    }
}
