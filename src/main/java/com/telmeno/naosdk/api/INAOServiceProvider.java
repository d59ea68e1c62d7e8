/*
 * Base for SDK providers that serve one API key through the shared service manager. The
 * constructor starts the background service, builds the main-thread handler and the sensor relay,
 * then asks the subclass for its internal client. start copies bundled assets first. For the
 * "emulator" key it runs a lazily created local replay service; otherwise it calls the subclass
 * backend and reapplies the stored power mode. stop undoes whichever path exists, and
 * synchronizeData uses the same key test to report success immediately instead of calling the
 * manager.
 */
package com.telmeno.naosdk.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.telmeno.helpers.AssetCopier;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoStorage;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOErrorListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.telmeno.naosdk.managers.SensorRequestRelay;
import com.telmeno.naosdk.replay.ReplayBase;
import com.telmeno.sync.MainThreadSyncListener;

import java.io.File;

public abstract class INAOServiceProvider<ExternalListener extends NAOErrorListener,
        InternalServiceClient>
{
    protected final ContextWrapper myContext;
    protected final NaoStorage mPathHelper;
    protected final String myApiKey;
    protected final ExternalListener myExternalListener;
    protected final SensorRequestRelay myISensorRequestListener;
    final Handler mainHandler;
    protected InternalServiceClient internalClient;
    /**
     * Defaults to HIGH. start calls setPowerMode with this field after startBackend, so a mode
     * chosen before start still takes effect.
     */
    protected TPOWERMODE powerMode = TPOWERMODE.HIGH;
    /**
     * Created on the first emulator start and kept for good. Whether it is non-null also decides
     * which branch stop takes.
     */
    private ReplayBase localService;

    public INAOServiceProvider(Context context,
                               Class<?> service_class,
                               @NonNull String api_key,
                               @NonNull ExternalListener listener,
                               @NonNull NAOSensorsListener sensorsListener)
    {
        myApiKey = api_key;
        myExternalListener = listener;
        myContext = new ContextWrapper(context);
        mainHandler = new Handler(myContext.getApplicationContext().getMainLooper()); // Prepare access to handlers on main thread.
        myISensorRequestListener = new SensorRequestRelay(mainHandler, sensorsListener, myContext);
        mPathHelper = new NaoStorage(context);

        // Fire up the service
        NaoServiceManager.startService(context, service_class);

        // The key is compared case-insensitively, so "Emulator" or "EMULATOR" also counts, here
        // and in start and synchronizeData.
        if (myApiKey.equalsIgnoreCase("emulator"))
        {
            Log.alwaysWarn(getClass().getName(), "Using EMULATOR_KEY");
        }

        // Called last, so the listener, relay and handler are already set. Because this runs
        // inside the superclass constructor, fields declared in the subclass are not yet
        // initialized.
        internalClient = createInternalClient();
    }

    protected abstract InternalServiceClient createInternalClient();

    protected INAOServiceManager getServiceManager()
    {
        // Looked up through NaoServiceManager.getService on every call rather than cached.
        return NaoServiceManager.getService().getNaoContext().serviceManager;
    }

    void copyAssets()
    {
        final AssetCopier assetCopier = new AssetCopier(myContext);
        final String pathAssets = getServiceManager().getAppLocalDir(myApiKey);
        assetCopier.copyAssetDirectory("pdbs", pathAssets, false);
        // getAppFilePath is called with the API key. The asset named after that file is copied
        // into pathAssets only when the file is absent, so an existing local copy is kept.
        final File localDir = new File(getServiceManager().getAppFilePath(myApiKey));
        if (!localDir.exists()) {
            assetCopier.copyAssetFile(localDir.getName(), pathAssets);
        }
    }

    protected abstract void applyPowerMode(@NonNull TPOWERMODE powerMode);

    protected void postToMain(Runnable runnable)
    {
        mainHandler.post(runnable);
    }


    protected abstract boolean startBackend();

    protected abstract void stopBackend();

    protected ReplayBase createLocalService()
    {
        return null;
    }


    public String getApiKey()
    {
        return myApiKey;
    }

    public Context getApplicationContext()
    {
        return myContext.getApplicationContext();
    }

    public TPOWERMODE getPowerMode()
    {
        return powerMode;
    }

    public void notifyError(NAOERRORCODE error, String message)
    {
        myExternalListener.onError(error, message);
    }

    public void setPowerMode(@NonNull TPOWERMODE powerMode)
    {
        this.powerMode = powerMode;
        // The field is set before applyPowerMode, so getPowerMode already returns the new mode
        // while the subclass applies it.
        applyPowerMode(powerMode);
        Log.restricted(getClass().getName(), "Set Power Mode to " + this.powerMode.name());
    }

    public boolean start()
    {
        copyAssets();
        boolean result;
        if (myApiKey.equalsIgnoreCase("emulator"))
        {
            // The local service is built only once. If createLocalService returns null, as the
            // default here does, start returns false and nothing is started.
            if (localService == null) {
                localService = createLocalService();
                if (localService == null) return false;
                AssetCopier assetCopier = new AssetCopier(myContext);
                // The service's file is copied into the NAO directory only on that first creation.
                assetCopier.copyAssetFile(localService.getFileName(), mPathHelper.getNaoDirectoryPath());
            }
            localService.start();
            result = true;
        }
        else {
            result = startBackend();
            // Reapplies the current mode after the backend starts, whether or not startBackend
            // succeeded.
            setPowerMode(powerMode);
        }
        return result;
    }

    public final void stop()
    {
        // The branch depends on localService, not on the key. After one emulator start, stop never
        // reaches stopBackend.
        if (localService != null) {
            localService.stop();
        }
        else
        {
            stopBackend();
        }
    }

    public void synchronizeData(NAOSyncListener listener)
    {
        final MainThreadSyncListener mainThreadListener = new MainThreadSyncListener(myContext, myApiKey, listener);
        if (!myApiKey.equalsIgnoreCase("emulator"))
        {
            getServiceManager().synchronizeData(myApiKey, mainThreadListener);
        }
        else
        {
            // In emulator mode, success is reported straight through the wrapper with no manager
            // call.
            mainThreadListener.onSyncSuccess();
            Log.alwaysWarn(getClass().getName(), "onSynchronizationSuccess...");
        }
    }
}
