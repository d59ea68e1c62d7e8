/*
 * Replays locations from a KML file to a location client once per second, looping back to the
 * first point after the last. start loads the file and schedules the task, and each tick reads the
 * point at the shared index, stamps it with the current time and delivers it. Fix availability is
 * reported when a pass begins at index 0, and loss of fix is reported whenever the timer is
 * cancelled, because cancelTimer is overridden. Client callbacks run directly on the timer thread.
 */
package com.telmeno.naosdk.replay;

import android.content.ContextWrapper;
import android.location.Location;

import com.telmeno.helpers.KmlParser;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import java.util.TimerTask;

public class LocationReplay extends ReplayBase<INAOLocationClient> {
    private KmlParser kmlReader;
    public LocationReplay( INAOLocationClient client , ContextWrapper context) {
       super(client, context);

    }

    @Override
    public int getDelay() {
        return 1000;
    }

    @Override
    public String getFileName() {
        return "nao.kml";
    }

    @Override
    protected TimerTask createTask() {
        return new LocationTimerTask();
    }

    @Override
    public void stop() {
        cancelTimer();
        running = false;
        index = -1;
        kmlReader = null;
    }
    public class LocationTimerTask extends TimerTask
    {
        @Override
        public void run() {
            // Index 0 is reached on the first tick and again after every wrap, so
            // NAO_FIX_AVAILABLE is sent at the start of each pass.
            if (index == 0) {
                client.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
            }
            if (index < 0 || index >= kmlReader.getLocationCount()) {
                if (index >= 0) {
                    index = 0;
                } else {
                    if (client != null) {
                        client.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
                    }

                    stop();
                }
            } else {
                if (client != null) {
                    Location l = kmlReader.getLocation(index++);
                    // reset time to system date
                    l.setTime(System.currentTimeMillis());
                    Log.restricted("Nao location" , "(lat,lon,alt) = " + l.getLatitude() + " , " + l.getLongitude() + " , " + l.getAltitude());
                    // LocationFix takes longitude before latitude, the reverse of the order in the
                    // log line above.
                    LocationFix fix = new LocationFix(l.getTime(), l.getLongitude(), l.getLatitude(), l.getAltitude(),
                            l.getAccuracy(), l.getBearing(), true);

                    client.onNewLocation(fix);
                }

            }
        }
    }

    @Override
    public int getPeriod() {
        return 1000;
    }

    @Override
    public boolean start() {
        kmlReader = new KmlParser();
        boolean readOk = kmlReader.loadKmlFile(filePath);
        boolean startOk;
        // A file that fails to load is reported before the already-running check, and running is
        // left as it was.
        if (!readOk) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, "ERROR : cannot read KML file");
            Log.alwaysError(getClass().getName() , "ERROR : cannot read KML file");
            startOk = false;
        } else  if (running) {
            client.onError(NAOERRORCODE.GENERIC_ERROR , "ERROR : cannot start replay (object already in use)");
            Log.alwaysError(getClass().getName() , "ERROR : cannot start replay (object already in use)");
            startOk = false;
        } else {
            index = 0;
            if (startTimer()) {
                running = true;
                Log.restricted(getClass().getName(), "Replay of file " + filePath + " has started");

                startOk = true;
            } else {
                index = -1;
                kmlReader = null;
                startOk = false;
            }
        }
        return startOk;
    }

    @Override
    protected void cancelTimer() {
        // stop goes through here, so stopping the replay also reports NAO_FIX_UNAVAILABLE; a tick
        // that finds index -1 reports it once itself and again through stop.
        super.cancelTimer();
        if (client != null) {
            client.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
        }
    }
}
