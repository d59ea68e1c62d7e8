package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.CampaignState;
import com.telmeno.naosdk.fota.INAOBeaconConfCommands;
import com.telmeno.naosdk.gatt.GattAction;
import com.telmeno.naosdk.gatt.INAOGattListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface implemented by the client application to be informed
 * about any beacon related event or to execute the requested Gatt action.
 */
public abstract class INAOBeaconConfigSynchroClient {
    /**
     * Called when a Mission status is changed and the client application needs to be signaled.
     */
    public abstract void onMissionStatusChanged(int missionId, CampaignState status);

    /**
     * Called when a Beacon status is changed and the client application needs to be signaled.
     */
    public abstract void onBeaconStatusChanged(int siteId, BeaconState status);

    /**
     * Called to execute an operation on Beacons involved in the configuration process as described by the data provided.
     */
    public abstract void onActionToExecute(GattAction action);

    /**
     * Called when an internal error has occurred.
     *
     * @param errorCode Internal error code as described by the enumeration.
     * @param errorMessage Internal error description.
     */
    public abstract void onError(NAOERRORCODE errorCode, String errorMessage);

    /**
     * To set the Beacon configurator interface to use.
     */
    public abstract void setBeaconConfClient(INAOBeaconConfCommands beaconConfClient);
    /**
     * To set the Gatt listener interface to use.
     */
    public abstract void setGattListener(INAOGattListener gattListener);

    /**
     * Java-side handle for an object living in native code; each method forwards to a native
     * function together with the stored reference.
     */
    private static final class CppProxy extends INAOBeaconConfigSynchroClient
    {
        /**
         * Opaque native handle; never zero, and not to be used once nativeDestroy has run.
         */
        private final long nativeRef;
        /**
         * Flips to true on the first destroy() and never back, so the native object is released
         * only once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused here so every native call below receives a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet lets only the first caller through, so repeated or concurrent destroy()
            // calls, including the one from finalize(), release at most once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object when this proxy is collected if destroy() was never called;
         * after an explicit destroy() it does nothing.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onMissionStatusChanged(int missionId, CampaignState status)
        {
            // Use after destroy() is caught here only when Java assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onMissionStatusChanged(this.nativeRef, missionId, status);
        }
        private native void native_onMissionStatusChanged(long nativeRef, int missionId, CampaignState status);

        @Override
        public void onBeaconStatusChanged(int siteId, BeaconState status)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onBeaconStatusChanged(this.nativeRef, siteId, status);
        }
        private native void native_onBeaconStatusChanged(long nativeRef, int siteId, BeaconState status);

        @Override
        public void onActionToExecute(GattAction action)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onActionToExecute(this.nativeRef, action);
        }
        private native void native_onActionToExecute(long nativeRef, GattAction action);

        @Override
        public void onError(NAOERRORCODE errorCode, String errorMessage)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onError(this.nativeRef, errorCode, errorMessage);
        }
        private native void native_onError(long nativeRef, NAOERRORCODE errorCode, String errorMessage);

        @Override
        public void setBeaconConfClient(INAOBeaconConfCommands beaconConfClient) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBeaconConfClient(this.nativeRef, beaconConfClient);
        }
        private native void native_setBeaconConfClient(long nativeRef, INAOBeaconConfCommands beaconConfClient);

        @Override
        public void setGattListener(INAOGattListener gattListener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setGattListener(this.nativeRef, gattListener);
        }
        private native void native_setGattListener(long nativeRef, INAOGattListener gattListener);
    }
}
