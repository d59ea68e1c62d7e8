/*
 * Wraps a provider with lifecycle calls that run on a private single-thread executor. As a result,
 * setPowerMode, start, stop and synchronizeData execute one at a time, in call order, and never on
 * the caller's thread. Each queued task first waits through NaoUtils.waitForNaoService; if that
 * fails, it reports a generic error through the provider instead. Subclasses must assign provider
 * in their constructors, since every method here dereferences it.
 */
package com.telmeno.naosdk.api.external;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.helpers.PreferenceUtils;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.controllers.GeofenceGpsController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NAOServiceHandle<Provider extends INAOServiceProvider> {
    protected Provider provider;

    /**
     * One executor per handle, so tasks queued on different handles are not ordered relative to
     * each other.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Skipped when the provider has no application context; otherwise registers geofences under
     * the provider's API key with no registration listener.
     */
    private void registerWakeUp() {
        if (provider.getApplicationContext() != null) {
            GeofenceGpsController controller = new GeofenceGpsController(provider.getApplicationContext());
            controller.setRegistrationListener(null);
            controller.registerGeofencesByKey(provider.getApiKey());
        }
    }

    public String getApiKey() {
        return provider.getApiKey();
    }

    /**
     * Read directly on the caller's thread, so it may not yet reflect a setPowerMode that is still
     * queued.
     */
    public TPOWERMODE getPowerMode() {
        return provider.getPowerMode();
    }

    public void setPowerMode(final TPOWERMODE powerMode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    provider.setPowerMode(powerMode);
                } else {
                    provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public boolean start() {
        Log.alwaysWarn(this.getClass().getName(), this.getClass().getName() + " starting");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // Stores the API key in preferences before wake-up registration and provider
                    // start, all inside the same task.
                    PreferenceUtils.putString(provider.getApplicationContext(), "[logger]logs_app_key", provider.getApiKey());
                    registerWakeUp();
                    provider.start();
                } else {
                    provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
        // Returns true once the task is queued; a later failure arrives only through notifyError.
        return true;
    }

    public void stop() {
        Log.alwaysWarn(this.getClass().getName(), this.getClass().getName() + " stopping.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    provider.stop();
                } else {
                    provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void synchronizeData(final NAOSyncListener syncListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    PreferenceUtils.putString(provider.getApplicationContext(), "[logger]logs_app_key", provider.getApiKey());
                    provider.synchronizeData(syncListener);
                } else {
                    provider.notifyError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }
}
