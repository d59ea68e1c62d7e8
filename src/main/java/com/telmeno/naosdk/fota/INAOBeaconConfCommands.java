/*
 * Declares the mission and beacon queries and the mission start and stop calls. A private proxy
 * implements them by passing a stored native handle and the arguments to a matching native method.
 * The proxy refuses a zero handle at construction, and each forwarding method asserts that the
 * proxy is not destroyed before it calls native code. destroy and finalize share one atomic flag,
 * so the native release runs at most once, whichever of them runs first.
 */
package com.telmeno.naosdk.fota;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract class containing commands to start or stop a mission.
 * Also contains listing for beacons, missions and configurations.
 */
public abstract class INAOBeaconConfCommands {
    public abstract BeaconState getBeaconState(int id, int confId);
    public abstract HashMap<Integer, BeaconFota> getBeacons();
    public abstract HashMap<Integer, BeaconConfiguration> getConfigs();
    public abstract CampaignFota getMission(int id);
    public abstract CampaignState getMissionState(int id);
    public abstract HashMap<Integer, CampaignFota> getMissions();
    public abstract void startMission(int id, boolean b);
    public abstract void stopMission();
    /**
     * The class and its constructor are both private, so no Java code outside this class can
     * create a proxy.
     */
    private static final class CppProxy extends INAOBeaconConfCommands {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        private native void nativeDestroy(long nativeRef);
        public void destroy() {
            // getAndSet returns the previous value atomically. When destroy is called twice or
            // races with finalize, only the first caller sees false and releases the handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }
        /**
         * Covers proxies that are never destroyed explicitly. Finalization releases the handle,
         * and after an explicit destroy the flag turns this into a no-op.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native BeaconState native_getBeaconState(long _nativeRef, int id, int confId);
        @Override
        public BeaconState getBeaconState(int id, int confId) {
            // Java asserts run only when assertions are enabled; the same guard precedes every
            // native call below.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBeaconState(this.nativeRef, id, confId);
        }
        private native HashMap<Integer, BeaconFota> native_getBeacons(long _nativeRef);
        @Override
        public HashMap<Integer, BeaconFota> getBeacons() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getBeacons(this.nativeRef);
        }
        private native HashMap<Integer, BeaconConfiguration> native_getConfigs(long _nativeRef);
        @Override
        public HashMap<Integer, BeaconConfiguration> getConfigs() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getConfigs(this.nativeRef);
        }
        private native CampaignFota native_getMission(long _nativeRef, int id);
        @Override
        public CampaignFota getMission(int id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMission(this.nativeRef, id);
        }
        private native CampaignState native_getMissionState(long _nativeRef, int id);
        @Override
        public CampaignState getMissionState(int id) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMissionState(this.nativeRef, id);
        }
        private native HashMap<Integer, CampaignFota> native_getMissions(long _nativeRef);
        @Override
        public HashMap<Integer, CampaignFota> getMissions() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMissions(this.nativeRef);
        }
        private native void native_startMission(long _nativeRef, int id, boolean b);
        @Override
        public void startMission(int id, boolean b) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_startMission(this.nativeRef, id, b);
        }
        private native void native_stopMission(long _nativeRef);
        @Override
        public void stopMission() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopMission(this.nativeRef);
        }
    }
    /**
     * Static, so it needs no proxy or handle: it takes an attribute name and raw bytes and returns
     * the string that native code produces.
     */
    public static native String getAttrValue(String name, byte[] data);
}
