package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callbacks for beacon region events; the nested CppProxy forwards each one to a native object.
 */
public abstract class INAOBeaconRegionClient {
    /**
     * Called when a change of proximity of a beacon region is signaled by the native SDK.
     *
     * @param state New proximity state of the beacon region.
     * @param json Information of the beacons detected in range, as a JSON string.
     */
    public abstract void onProximityChange(TBEACONSTATE state, String json);

    /**
     * Called to signal that some beacons have been detected in range.
     *
     * @param totalBeacons Reports the number of found beacons.
     * @param json Information of the beacons detected in range, as a JSON string.
     */
    public abstract void onBeaconRange(int totalBeacons, String json);

    /**
     * Called when an internal error has occurred.
     * @param errorCode Internal error code as described by the enumeration.
     * @param errorMessage Internal error description.
     */
    public abstract void onError(NAOERRORCODE errorCode, String errorMessage);

    /**
     * destroy() or finalization releases the native handle, and the flag keeps that to a single
     * release.
     */
    private static final class CppProxy extends INAOBeaconRegionClient
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused at construction, so native calls never receive it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first caller, explicit or from finalize(), sees false and reaches
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onBeaconRange(int totalBeacons, String json)
        {
            // Use after destroy() is caught here only when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onBeaconRange(this.nativeRef, totalBeacons, json);
        }
        private native void native_onBeaconRange(long nativeRef, int totalBeacons, String json);

        @Override
        public void onProximityChange(TBEACONSTATE state, String json)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onProximityChange(this.nativeRef, state, json);
        }
        private native void native_onProximityChange(long nativeRef, TBEACONSTATE state, String json);

        @Override
        public void onError(NAOERRORCODE errorCode, String errorMessage)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onError(this.nativeRef, errorCode, errorMessage);
        }
        private native void native_onError(long nativeRef, NAOERRORCODE errorCode, String errorMessage);
    }
}
