/*
 * Relays the backend's sensor requests to the app's NAOSensorsListener by posting each callback to
 * the Handler given at construction. It ignores the activation callbacks. Wi-Fi and BLE requests
 * first raise a location request when OS location is off. A BLE request reaches the listener only
 * if Bluetooth is not ready, while a Wi-Fi request always does. Nothing is delivered when the
 * listener is null.
 */
package com.telmeno.naosdk.managers;

import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.sensors.BleSensor;
import com.telmeno.sensors.OsLocationSensor;

public class SensorRequestRelay extends ISensorRequestListener {

    private Handler handler = null;
    private NAOSensorsListener listener = null;
    private ContextWrapper contextWrapper;

    public SensorRequestRelay(Handler handler, NAOSensorsListener sensorsListener, ContextWrapper contextWrapper) {
        super();
        this.handler = handler;
        this.listener = sensorsListener;
        this.contextWrapper = contextWrapper;
    }

    @Override
    public void onLocationActivated() {
    }

    @Override
    public void onWifiActivated() {
    }

    @Override
    public void onBleActivated() {
    }

    @Override
    public void onCompassCalibrated() {
    }

    @Override
    public void onRequestedWifi(String who) {
        // With location off, a Wi-Fi request posts requiresLocationOn first and then
        // requiresWifiOn, so the listener receives both, in that order.
        if( !OsLocationSensor.isLocationEnabled( contextWrapper ) ) {
            onRequestedLocation(who);
        }
        
    	if( listener != null ) {
            Runnable runnable = new Runnable() {
                public void run() {
                    if( listener != null )  {
                        listener.requiresWifiOn();
                    }
                }
            };

            // The listener is called later, on the handler's thread, not inside this call. The
            // handler must be non-null whenever a listener is set.
            handler.post( runnable );
        }
    }

    @Override
    public void onRequestedBle(String who) {
        if( !OsLocationSensor.isLocationEnabled( contextWrapper ) ) {
            onRequestedLocation(who);
        }

        // Unlike Wi-Fi, the BLE request is dropped when Bluetooth is already ready. With location
        // off and Bluetooth ready, only requiresLocationOn is posted.
        if( !BleSensor.isBluetoothReady( contextWrapper ) ) {
            if( listener != null ) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if( listener != null )  {
                            listener.requiresBLEOn();
                        }
                    }
                };
                handler.post( runnable );
            }
        }
    }

    @Override
    public void onRequestedLocation(String who) {
        if( listener != null ) {
            Runnable runnable = new Runnable() {
                public void run() {
                    if( listener != null )  {
                        listener.requiresLocationOn();
                    }
                }
            };

            // Also called directly from the Wi-Fi and BLE requests, using the same who value,
            // which this method does not use.
            handler.post( runnable );
        }
    }

    @Override
    public void onRequestedCompassCalibration(String who) {
        if( listener != null ) {
            Runnable runnable = new Runnable() {
                public void run() {
                    if( listener != null )  {
                        listener.requiresCompassCalibration();
                    }
                }
            };

            handler.post( runnable );
        }
    }
}
