/*
 * Runs a Bluetooth LE sensor on its own looper thread. The constructor starts that thread, and its
 * run() creates the shared static BleHandler, fetches the adapter and loops. Public calls such as
 * initSensor, stopListening, reset and quit only post message codes to the handler, which calls
 * startSensor, stopSensor, restartSensor or quitLooper on the looper thread. Subclasses supply
 * startSensing and releaseResources and feed records through addScanRecord into the current
 * WifiPacket. Message 1 makes flushMeasurement pass that packet on and start a new one. sensorType
 * tracks the state: -1 unavailable, 1 ready, 2 sensing.
 */
package com.telmeno.sensors;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.models.BleScanRecord;
import com.telmeno.models.SensorDataListener;
import com.telmeno.models.SensorThread;
import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;

/**
 * Bluetooth Low Energy sensor which uses the comprehensive Android API.
 * Low level BLE scans are properly managed and parsed.
 */
public abstract class BleSensor extends SensorThread {
	
	//################################################################
	//#Members
	//################################################################
	protected static BleHandler handler = null;
	/**
	 * Current packet of scan records. flushMeasurement replaces it with an empty one, and the scan
	 * subclass sets it to null on release. addScanRecord and flushMeasurement do nothing while it
	 * is null.
	 */
	protected WifiPacket measurement;
	protected BluetoothAdapter adapter;
	protected SensorDataListener dataSink;
	/**
	 * Start time, or the timestamp of the newest flushed entry. isDataTimedOut measures the gap
	 * from here.
	 */
	protected long lastDataTime;
    protected boolean adapterEnabled = false;

	/**
	 * Leaves sensorType at -1 when there is no context and 1 otherwise. handler and adapter stay
	 * null until the new thread runs run(), so an initSensor call made before that returns false.
	 */
	public BleSensor(ContextWrapper context, ISensorObserver observer) {
		super();
		this.observer = observer;
		thread = new Thread(this);
		thread.setName("BL_Thread");
		sensorType = 0;
		if (context == null) {
			sensorType = -1;
		} else {
			this.context = context;
			sensorType = 1;
		}
		// The looper thread starts once context is stored, since run() reads it.
		thread.start();
	}
	
	//################################################################
	//#Public methods
	//################################################################
	
	/**
	 * Check if bluetooth is ready.
	 * @return
     */
	public static boolean isBluetoothReady(ContextWrapper context) {
		
		// Both checks must pass: the device has the LE feature, and a default adapter exists and
		// is enabled.
		boolean hasFeature = false;
		if (context.getSystemService(Context.BLUETOOTH_SERVICE) != null 
			&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			hasFeature = true;
		}
		
		boolean isEnabled = false;
		// getDefaultAdapter() returns null on a device without Bluetooth, which counts as not
		// enabled.
		BluetoothAdapter locAdapter = BluetoothAdapter.getDefaultAdapter();
		if (locAdapter != null && locAdapter.isEnabled()) {
			isEnabled = true;
		}

		return hasFeature && isEnabled;
	}

	/**
	 * Stop BLE hardware.
	 * @return
     */
	private boolean stopHardware() {

        boolean success = false;

        // Only ON and TURNING_ON count as running, so TURNING_OFF is reported as already stopped
        // without waiting.
        if (adapter.getState() != BluetoothAdapter.STATE_ON && adapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {

            Log.alwaysWarn(getClass().getName(), "Bluetooth hardware already stopped !");
            success = true;
        } else {

            // Stop hardware
            Log.alwaysWarn(getClass().getName(), "bluetooth.disable()");
            adapter.disable();

            // Wait until the adapter reports the new state
            Log.alwaysWarn(getClass().getName(), "Waiting for bluetooth hardware to get stopped...");
            int locNumber = 0;
            // Polls every 200 ms while locNumber is at most 3000. That is 16 sleeps, about 3.2 s,
            // before giving up. An interrupted sleep does not advance locNumber, so it adds
            // another round.
            while (adapter.getState() != BluetoothAdapter.STATE_OFF && locNumber <= 3000) {
                try {
                    Thread.sleep(200);
                    locNumber += 200;
                    Log.alwaysWarn(getClass().getName(), "Waiting for bluetooth hardware to get stopped...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The result comes from the state read after the wait, not from the disable() call.
            if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                Log.alwaysWarn(getClass().getName(), "Bluetooth hardware stopped !");
                success = true;

            } else {
                Log.alwaysWarn(getClass().getName(), "Failed to stop bluetooth hardware !");
            }
        }

        return success;
	}

	/**
	 * Start BLE hardware.
	 * @return
     */
	@SuppressWarnings("deprecation")
	private boolean startHardware() {

        boolean success = false;

        // TURNING_ON counts as started and returns success without waiting for ON. startSensor
        // then checks for STATE_ON itself.
        if(adapter.getState() != BluetoothAdapter.STATE_ON && adapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {

			// Start hardware
			Log.alwaysWarn(getClass().getName(), "bluetooth.enable()");
			adapter.enable();

            // Wait until the adapter reports the new state
            Log.alwaysWarn(getClass().getName(), "Waiting for bluetooth hardware to get started...");
            int locNumber = 0;
            while (adapter.getState() != BluetoothAdapter.STATE_ON && locNumber <= 3000) {
                try {
                    Thread.sleep(200);
                    locNumber += 200;
                    Log.alwaysWarn(getClass().getName(), "Waiting for bluetooth hardware to get started...");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                Log.alwaysWarn(getClass().getName(), "Bluetooth hardware started !");
                success = true;

            } else {
                Log.alwaysWarn(getClass().getName(), "Failed to start bluetooth hardware !");
            }


		} else {

            Log.alwaysWarn(getClass().getName(), "Bluetooth hardware already started !");
            success = true;
        }

		return success;
	}

	/**
	 * Start BLE hardware, trying up to three times.
	 */
	private void startHardwareWithRetry() {

		boolean success = false;
		int nbFailTries = 0;

		// Up to three attempts, 100 ms apart. The outcome is not returned, so startSensor reads
		// the adapter state afterwards instead.
		while(!success && nbFailTries < 3) {
			success = startHardware();

			if(!success) {
				Log.alwaysWarn(getClass().getName(), "startSensor(): didnt suceed in start hardware, new try...");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			nbFailTries++;
		}
	}

	/**
	 * Ask the handler thread to stop the BLE sensor and wait briefly for it.
	 */
	@Override
	public void shutdownSensor() {
		stopListening();
	}

	public synchronized void stopListening() {
		
		//Stop the sensor
		if (handler != null) {
			// Skips queueing a second stop while one is still pending.
			if (!handler.hasMessages(3)) {
				handler.sendEmptyMessage(3);
			}
		}
		
		int locWaitForHandler = 0;
		try {
			// Waits at most 10 × 20 ms = 200 ms for the looper thread to leave sensing state 2,
			// then returns either way.
			while ((locWaitForHandler < 10) && (sensorType == 2)) { 
				Thread.sleep(20);
				locWaitForHandler++;
			}
		} catch (InterruptedException ie) {
			
		}
	}

	/**
	 * Set a new data sink.
	 * @param dataSink
	 */
	public void setDataSink(SensorDataListener dataSink) {
		this.dataSink = dataSink;
	}
	
	/**
	 * Add a scan record to the current measurement.
	 */
	protected synchronized void addScanRecord(String MAC, int RSSI, long collectionTime, byte[] data) {
		
		// Records that arrive before startSensing or after release are dropped.
		if (measurement == null) {
			return;
		}
		
		// Locks the packet so that adding and flushing never interleave. Entries are kept only
		// while sensing (sensorType 2).
		synchronized(measurement) {
			if (sensorType == 2) {
				BleScanRecord locScanRecord = new BleScanRecord(collectionTime, MAC,data, RSSI);
				measurement.addEntry(locScanRecord);
			}
		}
	}

	/**
	 * Start all sensor components.
	 */
	@Override
	public synchronized boolean initSensor() {
		// Returns true once the start is queued. Whether it worked shows later in sensorType.
		if (handler != null) {
			if (!handler.hasMessages(2)) {
				handler.sendEmptyMessage(2);
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Check if data sending has timeout.
	 * @param currentTimestamp
	 * @return
	 */
	protected boolean isDataTimedOut(long currentTimestamp) {
		// Strictly greater: with lastDataTime 10000, a time of 11000 gives false and 11001 gives
		// true.
		if (currentTimestamp - lastDataTime > 1000) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Ask the handler thread to quit its looper.
	 */
	@Override
	public void quit() {
		// Only one quit request is queued at a time.
		if (handler != null && !handler.hasMessages(7)) {
			handler.sendEmptyMessage(7);
		}
	}
	
	
	//################################################################
	//# Abstract methods
	//################################################################
	
	protected abstract boolean startSensing();
	protected abstract void releaseResources();

	
	//################################################################
	//# Protected methods
	//################################################################
	
	public boolean startSensor() {
		
		boolean success = false;

		// In mode 1 the sensor also powers the Bluetooth hardware on. In any mode the adapter must
		// be ON to continue.
		if(mode == 1) {
            startHardwareWithRetry();
        }

        if(adapter.getState() != BluetoothAdapter.STATE_ON) {

			sensorType = -1;
            Log.alwaysWarn(getClass().getName(), "Cannot start BLE hardware");

		} else {

			sensorType = 1;
		}

		// Sensing starts only from ready state 1. Any failure leaves sensorType at -1.
		if (sensorType != 1) {
			Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: previous state = " + sensorType);
		} else {

			if (!startSensing()) {
				sensorType = -1;
	            Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: not available = " + sensorType);
			} else {
				//Set the thread state
				sensorType = 2;
				// state 0 marks a running scan, which restartSensor requires.
				state = 0;
				success = true;
			}
		}
		
		return success;
	}
	
	/**
	 * Flush the current measurement to the client application: 
	 * give the WifiPacket to the listener or the observer.
	 */
	protected void flushMeasurement() {
		
		if (measurement == null) {
			Log.restricted(getClass().getName(), "BLE : pushBleData bleMeasurement null::");
			return;
		}
		
		synchronized(measurement) {
			if (sensorType == 2) {
				if (dataSink != null) {
					// The sink gets the packet object, and the observer gets its bytes.
					dataSink.onSensorData(measurement);
				}
				
				if (observer != null) {
					observer.notifyOfNewData(TSENSORTYPE.BLE, measurement.toBytes());
				}
	
				// Takes the timestamp of the newest flushed entry rather than the current time, so
				// the next timeout counts from the last record.
				lastDataTime = measurement.getLastTimestamp();
				
				//Reset the measurement list
				measurement = new WifiPacket();
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public boolean hasBleFeature() {
		if (context.getSystemService(Context.BLUETOOTH_SERVICE) != null 
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				return true;
		}
		return false;
	}

	public void quitLooper () {
		if (looper != null) {
			Log.alwaysWarn(getClass().getName(), "BLE Sensor Looper quit");
			looper.quit();
		}
	}
	
	/**
	 * Stop BLE scan.
	 */
	public void stopSensor() {
		
		// Drops pending flush, restart and stop messages so they cannot run after this stop.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(4);
			handler.removeMessages(3);
		}
		
		if (sensorType != 2) {
			Log.alwaysWarn(getClass().getName(), "Cannot stop BLE sensor: previous state = " + sensorType);

			if(mode == 1) {
				stopHardware();
			}

		} else {
			// Holds the packet lock so release cannot interleave with addScanRecord or
			// flushMeasurement.
			synchronized(measurement) {

				releaseResources();
			}

			if(mode == 1) {
				stopHardware();
			}

			// Returns to ready, so a later startSensor can run again.
			state = 1;
			sensorType = 1;
		}
	}

    @Override
    protected void finalize() {
		sensorType = 0;
		context = null;
    }

	/**
	 * Stop and start the sensor again.
	 */
	public void restartSensor() {
		// Acts only while sensing, running and with the adapter ON. Otherwise it does nothing.
		if ( (sensorType == 2) 
				&& (state == 0)
				&& adapter.getState() == BluetoothAdapter.STATE_ON) {
			stopSensor();
			startSensor();
		}
	}

    /**
	 * Check if the sensor can be used: is it available and enabled?
	 * @return
	 */
	@Override
	public boolean isActive() {

        boolean locationEnable = true;

		// From Android M on, location must be enabled as well
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From Android M on, location must be enabled as well for the sensor to count as
			// active.
			locationEnable = OsLocationSensor.isLocationEnabled(context);
		}

		return hasBleFeature() && adapter != null && adapter.isEnabled() && locationEnable;
    }

	/******************************************************************************/
	/*** API METHODS ************************/
    /******************************************************************************/

	/**
	 * Reset the BLE sensor.
	 */
	@Override
	public void reset() {

		Log.alwaysWarn(getClass().getName(), "Reset Ble sensors from native .....");

		// Restart the sensor with the handler
		if (handler != null) {
			// Unlike the other requests, this one is posted even if a restart is already queued.
			handler.sendEmptyMessage(4);
		}

	}

	@Override
	public void run() {
		// Runs on the sensor's own thread. handler is static, so each new sensor's run() replaces
		// the handler used by every instance.
		Looper.prepare();
		looper = Looper.myLooper();
		Log.restricted(getClass().getName(), "BLE Looper.prepare() ");
		handler = new BleHandler(this);

		// state stays -1 until startSensor sets it to 0.
		state = -1;

		// manager.getAdapter() returns null on a device without Bluetooth. The null checks on
		// adapter elsewhere rely on this.
		BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager.getAdapter();
		if(adapter != null) {
            adapterEnabled = adapter.isEnabled();
        }

		Looper.loop();
	}

	
	//################################################################
	//#Nested class
	//################################################################
	
	protected static class BleHandler extends Handler {

		/**
		 * Weak reference, so the handler does not keep the sensor alive. Messages are ignored once
		 * the sensor is collected.
		 */
		protected WeakReference<BleSensor> sensorRef;

		public BleHandler(BleSensor sensor) {
			this.sensorRef = new WeakReference<>(sensor);
		}

		@Override
		public void handleMessage(Message message) {

            BleSensor dataSensor = sensorRef.get();
            if (message == null || dataSensor == null) {
                return;
            }

			// Message codes: 2 start, 1 flush, 3 stop, 4 restart, 5 and 6 hardware off and on, 7
			// quit the looper. Each runs on the looper thread.
			switch (message.what) {
			
				case 2:
					dataSensor.startSensor(); 
					break;
				case 1:
					// Flushes only a non-empty packet.
					if ((dataSensor.measurement != null) && (dataSensor.measurement.getEntryCount() > 0)) {
						dataSensor.flushMeasurement();
					}
					break;
				case 3:
					dataSensor.stopSensor();
					break;
				case 4: 
					dataSensor.restartSensor();
					break;
                case 5:
                    dataSensor.stopHardware();
                    break;
                case 6:
                    dataSensor.startHardware();
                    break;
                case 7:
                    dataSensor.quitLooper();
                    break;
                default:
                    Log.alwaysError(getClass().getName(), "Unexpected message!");
                    break;
			}
		}
	}
}
