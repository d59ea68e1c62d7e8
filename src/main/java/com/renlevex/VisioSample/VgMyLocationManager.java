/*
 * Passes location provider events on to every registered listener through one lazily created
 * shared instance. Listeners are kept by key in insertion order. Each notification takes a
 * snapshot of them under the lock and calls them outside it. A listener can therefore register or
 * replace listeners during a callback without breaking the loop, and changes show from the next
 * event onwards.
 */
package com.renlevex.VisioSample;

import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each location provider's notifications on to every registered listener. A listener is
 * registered under a key; registering another under the same key replaces it.
 */
public class VgMyLocationManager {

    private static VgMyLocationManager sInstance;

    private final Map<String, VgMyLocationListener> mListeners = new LinkedHashMap<String, VgMyLocationListener>();

    public static synchronized VgMyLocationManager getInstance() {
        // The class lock makes the first creation happen once, even when threads call this at the
        // same time.
        if (sInstance == null) {
            sInstance = new VgMyLocationManager();
        }
        return sInstance;
    }

    public synchronized void addListener(String pKey, VgMyLocationListener pListener) {
        // Putting an existing key replaces its listener but keeps its place in the order, because
        // LinkedHashMap keeps the first insertion position.
        mListeners.put(pKey, pListener);
    }

    private synchronized List<VgMyLocationListener> listeners() {
        return new ArrayList<VgMyLocationListener>(mListeners.values());
    }

    public void notifyPositionDidChange(String pProviderName, VgPosition pPosition) {
        // The snapshot is taken under the lock and the callbacks run outside it, so a slow
        // listener does not block registration.
        for (VgMyLocationListener lListener : listeners()) {
            lListener.notifyPositionDidChange(pProviderName, pPosition);
        }
    }

    public void notifyAccuracyDidChange(String pProviderName, double pAccuracy) {
        for (VgMyLocationListener lListener : listeners()) {
            lListener.notifyAccuracyDidChange(pProviderName, pAccuracy);
        }
    }

    public void notifyFloorDidChange(String pProviderName, String pFloor) {
        for (VgMyLocationListener lListener : listeners()) {
            lListener.notifyFloorDidChange(pProviderName, pFloor);
        }
    }

    public void notifyLocationProviderEnabled(String pProviderName) {
        for (VgMyLocationListener lListener : listeners()) {
            lListener.notifyLocationProviderEnabled(pProviderName);
        }
    }

    public void notifyLocationProviderDisabled(String pProviderName) {
        for (VgMyLocationListener lListener : listeners()) {
            lListener.notifyLocationProviderDisabled(pProviderName);
        }
    }
}
