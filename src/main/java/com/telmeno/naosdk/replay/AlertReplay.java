/*
 * Replays geofencing alerts parsed from a JSON file, firing one alert to the listener every 3
 * seconds and looping back to the first after the last. start loads the list and schedules the
 * timer task through the base class. Each tick advances the shared index, and stop sets it to -1
 * so a later tick tears the replay down. Listener callbacks are posted to the main-thread handler
 * rather than run on the timer thread.
 */
package com.telmeno.naosdk.replay;

import android.content.ContextWrapper;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NaoAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class AlertReplay extends ReplayBase<NAOGeofencingListener> {
    private List<NaoAlert> alerts;

    public AlertReplay(NAOGeofencingListener listener, ContextWrapper context) {
        super(listener, context);
    }

    @Override
    public int getDelay() {
        return 3000;
    }

    @Override
    public String getFileName() {
        return "alerts_emulator.json";
    }

    @Override
    protected TimerTask createTask() {
        return new AlertTimerTask();
    }

    @Override
    public void stop() {
        cancelTimer();
        running = false;
        index = -1;
        alerts = null;
    }

    public void reportError(final String msg) {
        Runnable notifyError = new Runnable() {
            public void run() {
                if (client != null) {
                    client.onError(NAOERRORCODE.GENERIC_ERROR, msg);
                }
            }
        };
        handler.post(notifyError);
        Log.alwaysError(getClass().getName() , msg);

    }

    public boolean loadAlerts() {
        boolean loadOk = true;
        try {
            // If parsing throws, the assignment never happens and alerts keeps what it held
            // before; after start that is an empty list, so the task loops without firing
            // anything.
            alerts = INAOServiceManager.parseAlertsFromFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            loadOk = false;
        }
        return loadOk;
    }

    @Override
    public int getPeriod() {
        return 3000;
    }

    public class AlertTimerTask extends TimerTask {
        @Override
        public void run() {
            // index < 0 is tested first, so alertCount is never called on the null list left by
            // stop. Past the end the index resets to 0 and that tick fires nothing: with 3 alerts
            // the fourth tick is silent and the fifth fires the first alert again.
            if (index < 0 || index >= alertCount()) {
                if (index >= 0) {
                    index = 0;
                } else {
                    stop();
                }
            } else {
                fireNextAlert();
            }
        }
    }

    public void fireNextAlert() {
        if (client != null) {
            // The index advances only when a listener is set, so with no client the replay stays
            // on the same alert.
            final NaoAlert alert = alerts.get(index ++);
            Log.restricted("Fire alert ", alert.getName());
            Runnable fireAlert = new Runnable() {
                public void run() {
                    if (client != null) {
                        client.onFireNaoAlert(alert);
                    }
                }
            };
            handler.post(fireAlert);
        }
    }

    @Override
    public boolean start() {
        alerts = new ArrayList<>();
        loadAlerts();

        if (running) {
            reportError("ERROR : cannot start replay (object already in use)");
            Log.alwaysError(getClass().getName(), "ERROR : cannot start replay (object already in use)");

        } else {
            index = 0;
            if (startTimer()) {
                running = true;
                Log.restricted(getClass().getName(), "Replay of file " + filePath + " has started");

                return true;
            } else {

                index = -1;
                alerts = null;
            }
        }
        return false;
    }

    public int alertCount() {
        return alerts.size();
    }
}
