/*
 * Gives callers a non-blocking front end to the NAO service's logging and sensor controls.
 * Construction starts the service and builds the SensorRequestRelay. Each public command is then
 * queued on one single-thread executor, so commands run one at a time in the order they were
 * called. Every queued task first blocks in NaoUtils.waitForNaoService; if that fails, it reports
 * GENERIC_ERROR through onError. Like onBleListTranslated, onError hands its result to the logger
 * listener given to the constructor.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.telmeno.helpers.NaoUtils;
import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NaoInternalClient extends com.telmeno.naosdk.api.INAOInternalClient {

    /**
     * A single worker thread keeps queued commands strictly ordered; for example, a
     * configureLogging registration always completes before a later stop unregisters the client.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private SensorRequestRelay sensorFactory;
    private LoggerNaoLocationListener loggerListener;
    private ContextWrapper contextWrapper;
    private Handler handler;

    public NaoInternalClient(Context context, Class<?> service, LoggerNaoLocationListener loggListener, Handler handler, @NonNull NAOSensorsListener sensorsListener) {
        this.handler = handler;
        this.loggerListener = loggListener;
        this.contextWrapper = new ContextWrapper(context);

        // The service is started before the relay is built, and the relay shares this client's
        // handler and context wrapper.
        NaoServiceManager.startService(context, service);
        sensorFactory = new SensorRequestRelay(this.handler, sensorsListener, contextWrapper);
    }

    private void registerInternal(String apiKey) {
        // Assumes the service and its NaoContext already exist; this is reached only from executor
        // tasks after waitForNaoService has succeeded, as is unregisterInternal.
        NaoServiceManager.getService()
                .getNaoContext()
                .serviceManager.registerInternalClient(apiKey, this, sensorFactory);
    }

    private void unregisterInternal() {
        NaoServiceManager.getService()
                .getNaoContext()
                .serviceManager.unregisterInternalClient(this);
    }

    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // The service manager is started only when it has no service clients yet, so a
                    // manager that is already serving clients is left as it is.
                    if (!NaoServiceManager.getService().getNaoContext().serviceManager.hasServiceClients()) {
                        NaoServiceManager.getService().getNaoContext().serviceManager.start();
                    }
                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void onNewUserLocation(long ts, double x , double y, double z, final int locToReformatNumber) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // The position is wrapped in a LocationFix with the fixed trailing values 0, 0
                    // and true, and locToReformatNumber is passed on unchanged.
                    NaoServiceManager.getService().getNaoContext().serviceManager.onNewUserLoc(new LocationFix(ts, x, y, z, 0,0,true), locToReformatNumber);
                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void configureLogging(final LoggerNaoLocationListener listener, final String apiKey, final boolean registerLogger, final boolean internalRegistration) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // The two flags act independently; when both are set, the internal client is
                    // registered before the logger listener.
                    if (internalRegistration) {
                        registerInternal(apiKey);
                    }

                    if (registerLogger) {
                        NaoServiceManager.getService().getNaoContext().registerLoggerListener(listener);
                    }

                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void startMeasurementLogging(final String id, final int recordingEnabled) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // Zero disables MEMS recording and any other value enables it (2, for example,
                    // enables it); the recording mode is set before logging starts.
                    NaoServiceManager.getService().getNaoContext().serviceManager.setMemsRecording(recordingEnabled == 0 ? false : true);
                    NaoServiceManager.getService().getNaoContext().serviceManager.startLoggingMeasurements(id, false);
                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void setSensorsEnabled(final boolean wifi, final boolean ble, final boolean mems, final boolean locos) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // Sensor toggles go to the NaoContext's sensors manager, not to the service
                    // manager.
                    NaoServiceManager.getService().getNaoContext().getSensorsManager().setLoggingEnabled(wifi, ble, mems, locos);

                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void stopLogging() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    NaoServiceManager.getService().getNaoContext().serviceManager.stopLoggingMeasurements();
                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void stop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (NaoUtils.waitForNaoService()) {
                    // This only unregisters the client; the executor keeps running and still
                    // accepts later commands.
                    unregisterInternal();
                } else {
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    @Override
    public void onBleListTranslated(byte[] bytesList) {

        // The raw bytes are wrapped in a WifiPacket before they reach the logger listener; this
        // method and onError both dereference that listener directly, so it must be non-null.
        WifiPacket wifiPacket = new WifiPacket(bytesList);

        loggerListener.onNewNativeBleListArray(wifiPacket);
    }

    @Override
    public void onError(NAOERRORCODE errorcode, String errMsg) {

        // Runs on whichever thread reports the error, which is the executor thread when waiting
        // for the service fails.
        loggerListener.onError(errorcode, errMsg);
    }
}
