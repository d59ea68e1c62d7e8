/*
 * Owns at most one instance of each sensor type and shares it between two users. Native code
 * obtains proxies through create, which re-points the cached instance at the caller's observer.
 * The logger switches sensors on and off through setLoggingEnabled. Wifi and BLE sensors report
 * back to this object, and onMeasurement turns their measurements into access-point and beacon
 * counts for the logger listener. Wakelock requests from the native side are filtered by whether
 * the device is inside an OS geofence.
 */
package com.telmeno.naosdk.managers;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.models.Measurement;
import com.telmeno.models.SensorDataListener;
import com.telmeno.models.WifiMeasurement;
import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.sensors.BleScanSensor;
import com.telmeno.sensors.BleSensor;
import com.telmeno.sensors.MagnetoSensor;
import com.telmeno.sensors.MemsSensor;
import com.telmeno.sensors.OsLocationSensor;
import com.telmeno.sensors.WifiSensor;

public class SensorProxyFactory extends ISensorProxyFactory implements SensorDataListener {

    protected WifiSensor wifiSensor;
    protected BleSensor bleSensor;
    protected MemsSensor memsSensor;
    protected OsLocationSensor osLocSensor;
    protected MagnetoSensor magnetoSensor;
    private ContextWrapper contextWrapper;
    /**
     * Serialises onMeasurement calls, so logger count updates never run at the same time.
     */
    private Object lock = new Object();
    private LoggerNaoLocationListener loggerListener;

    public SensorProxyFactory(ContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;

    }

    private boolean hasBluetoothPermission(final ContextWrapper c) {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted; if either is missing, the result is
        // no permission.
        int permissionTest = c.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        int permissionTest2 = c.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);
        return (permissionTest == PackageManager.PERMISSION_GRANTED && permissionTest2 == PackageManager.PERMISSION_GRANTED);
    }

    private boolean createBleSensor(final ContextWrapper c, final ISensorObserver o)
    {
        boolean created = false;
        // A false result leaves bleSensor null, and create and setLoggingEnabled then treat BLE as
        // unavailable; only API 18 (Android 4.3) and above get a BleScanSensor.
        if (!hasBluetoothPermission(c)) {
            Log.alwaysWarn(getClass().getName(), "BLUETOOTH permission not granted to the given package ...");
        } else if (android.os.Build.VERSION.SDK_INT >= 18) {
            Log.alwaysWarn(getClass().getName(), "Device on version >= 4.3  -> Create BleSensor43");
            this.bleSensor = new BleScanSensor(c, o);
            created = true;
        } else {
            Log.alwaysWarn(getClass().getName(), "BlueTooth not started for this android version : " + Build.VERSION.SDK_INT);
        }
        return created;
    }

    private void initSensors()
    {
        // Sensors built here have no native observer; a later create call attaches one to the same
        // instance.
        if (wifiSensor == null) {
            wifiSensor = new WifiSensor(contextWrapper, null, false);
            wifiSensor.setListener(this);
        }

        if (bleSensor == null) {
            if (createBleSensor(contextWrapper, null)) {
                bleSensor.setDataSink(this);
            }
        }

        if (memsSensor == null) {
            memsSensor = new MemsSensor(contextWrapper, null);
        }

        if (osLocSensor == null) {
            osLocSensor = new OsLocationSensor(contextWrapper, null);
        }

        if (magnetoSensor == null) {
            // memsSensor is created just above when it is missing, so the magneto sensor here
            // always gets a non-null MEMS sensor.
            magnetoSensor = new MagnetoSensor(contextWrapper, memsSensor);
        }
    }

    /**
     * Calls quit on each sensor created so far, in the order wifi, BLE, OS location, MEMS and
     * magneto.
     */
    public void stopSensors() {

        if (wifiSensor != null) {
            Log.alwaysWarn(this.getClass().getName(), "quit wifi sensor  .....");
            wifiSensor.quit();
        }

        if (bleSensor != null) {
            Log.alwaysWarn(this.getClass().getName(), "quit ble sensor  .....");
            bleSensor.quit();
        }

        if (osLocSensor != null) {
            Log.alwaysWarn(this.getClass().getName(), "quit osloc sensor  .....");
            osLocSensor.quit();
        }

        if (memsSensor != null) {
            Log.alwaysWarn(this.getClass().getName(), "quit mems sensor  .....");
            memsSensor.quit();
        }

        if (magnetoSensor != null) {
            Log.alwaysWarn(this.getClass().getName(), "quit mems magneto sensor  .....");
            magnetoSensor.quit();
        }
    }

    @Override
    public void onMeasurement(Measurement m) {
        synchronized (lock)
        {
            // The classes are compared exactly, so subclasses of either type are ignored, as is
            // every other measurement. Wifi measurements update the access-point count, and
            // WifiPacket entries update the beacon count.
            if (m.getClass() == WifiMeasurement.class) {
                int b = ((WifiMeasurement) m).getCount();
                if (loggerListener != null) {
                    loggerListener.NotifyWifiAPsNumberUpdate(b);
                }
            } else if (m.getClass() == WifiPacket.class) {
                int b = ((WifiPacket) m).getEntryCount();
                if (loggerListener != null) {
                    loggerListener.NotifyBleBeaconsNumberUpdate(b);
                }
            }
        }
    }

    public void setLoggerListener(LoggerNaoLocationListener loggerListener)
    {
        this.loggerListener = loggerListener;
    }

    @Override
    public void onLoggingChanged(boolean logging) {
    }

    public void setLoggingEnabled(final boolean wifi, final boolean ble, final boolean mems, final boolean locos)
    {
        // Missing sensors are created first, so the logger can switch sensors before native code
        // has asked for them; BLE stays null without permission or below API 18 and is then
        // skipped.
        initSensors();

        // The log text pairs requestState(0, 1) with starting and requestState(1, 1) with
        // stopping; the magneto sensor is not switched here.
        if (wifiSensor!=null && wifi) {
            wifiSensor.requestState(0, 1);
            Log.alwaysWarn(getClass().getName(), "Starting wifi sensors from logger .....");
        } else if (wifiSensor!=null && !wifi){
            wifiSensor.requestState(1, 1);
            Log.alwaysWarn(getClass().getName(), "Stoping wifi sensors from logger .....");
        }

        if (bleSensor!=null && ble) {
            bleSensor.requestState(0, 1);
            Log.alwaysWarn(getClass().getName(), "Starting ble sensors from logger .....");
        } else if (bleSensor!=null && !ble){
            bleSensor.requestState(1, 1);
            Log.alwaysWarn(getClass().getName(), "Stoping ble sensors from logger .....");
        }

        if (osLocSensor!=null && locos) {
            osLocSensor.requestState(0, 1);
            Log.alwaysWarn(getClass().getName(), "Starting locos sensors from logger .....");
        } else if (osLocSensor!=null && !locos){
            osLocSensor.requestState(1, 1);
            Log.alwaysWarn(getClass().getName(), "Stoping locos sensors from logger .....");
        }

        if (memsSensor!=null && mems) {
            memsSensor.requestState(0, 1);
            Log.alwaysWarn(getClass().getName(), "Starting mems sensors from logger .....");
        } else if (memsSensor!=null && !mems){
            memsSensor.requestState(1, 1);
            Log.alwaysWarn(getClass().getName(), "Stoping mems sensors from logger .....");
        }
    }

    @Override
    public ISensorProxy create(TSENSORTYPE type, ISensorObserver sensorObserver)
    {
        Log.restricted (this.getClass().getName(), "Create ISensorProxy from native : " + type);
        // Existing instances are reused with the new observer, so a second request for a type
        // replaces the first caller's observer on the shared sensor.
        switch (type)
        {
            case WIFI:
                if (wifiSensor == null) {
                    wifiSensor = new WifiSensor(contextWrapper, sensorObserver, false);
                } else {
                    wifiSensor.setObserver(sensorObserver);
                }

                // The listener is set on every call, so wifi counts keep reaching onMeasurement
                // even when the sensor was first built by initSensors.
                wifiSensor.setListener(this);
                return wifiSensor;
            case BLE:
                if (bleSensor == null) {
                    if (createBleSensor(contextWrapper, sensorObserver)) {
                        bleSensor.setDataSink(this);
                        return bleSensor;
                    }
                } else {
                    bleSensor.setObserver(sensorObserver);
                    bleSensor.setDataSink(this);
                    return bleSensor;
                }
                // Reached only when BLE could not be created, and the method then returns null.
                break;

            case MEMS:
                if (memsSensor == null) {
                    memsSensor = new MemsSensor(contextWrapper, sensorObserver);
                } else {
                    memsSensor.setObserver(sensorObserver);
                }

                return memsSensor;
            case LOCOS:
                if (osLocSensor == null) {
                    osLocSensor = new OsLocationSensor (contextWrapper, sensorObserver);
                } else {
                    osLocSensor.setObserver(sensorObserver);
                }
                return osLocSensor;
            // A newly created magneto sensor depends on memsSensor, which is created first if it
            // is still missing.
            case MEMS_MAGNETO:
                if (magnetoSensor == null) {
                    if (memsSensor == null) {
                        // A MEMS sensor created here has no observer until a MEMS create call
                        // attaches one.
                        memsSensor = new MemsSensor(contextWrapper, null);
                    }
                    magnetoSensor = new MagnetoSensor(contextWrapper, memsSensor);
                    magnetoSensor.setObserver(sensorObserver);
                } else {
                    magnetoSensor.setObserver(sensorObserver);
                }
                return magnetoSensor;
            default:
                Log.alwaysWarn(getClass().getName(), "sensorType problem ...");
                break;
        }

        // Null means no proxy is available, either because the type is unknown or because BLE
        // could not be created.
        return null;
    }

    @Override
    public void setUuidMap(UuidMap map)
    {

    }

    @Override
    public void releaseWakelock(boolean osGeofenceOnly)
    {
        // Without osGeofenceOnly the lock is always released; with it, the lock is released only
        // when the device is outside the OS geofence.
        if (!osGeofenceOnly || !AndroidGeofencingService.isInsideOSGeofence())
        {
            NaoServiceManager.releaseWakeLock();
        }
    }

    @Override
    public void requestWakelock(boolean osGeofenceOnly)
    {
        // Mirrors releaseWakelock: with osGeofenceOnly false the lock is always acquired; with it
        // true, the lock is acquired only inside the OS geofence, using the application context.
        if (!osGeofenceOnly || AndroidGeofencingService.isInsideOSGeofence())
        {
            NaoServiceManager.acquireWakeLock(contextWrapper.getApplicationContext());
        }
    }
}
