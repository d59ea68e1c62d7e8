package com.telmeno.sensors;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;

import com.telmeno.helpers.Log;
import com.telmeno.models.WifiPacket;
import com.telmeno.naosdk.api.ISensorObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth Low Energy sensor which uses the comprehensive Android API.
 * Low level BLE scans are properly managed and parsed.
 */
public class BleScanSensor extends BleSensor implements BluetoothAdapter.LeScanCallback {
	
	//################################################################
	//#Members
	//################################################################

	private ScanCallback scanCallback;
	/**
	 * Used only so the first result is logged once per start; releaseResources clears it.
	 */
	boolean receivedFirstData = false;
	
	
	//################################################################
	//#Public methods
	//################################################################
	
	/**
	 *  Constructor.
	 */
	public BleScanSensor(ContextWrapper context, ISensorObserver observer) {
		super(context, observer);
    }

	/**
	 * Launch the BLE scan, trying up to three times.
	 * @return
     */
	@SuppressWarnings("deprecation")
	private boolean launchScan() {

		boolean success = false;

		if (adapter != null) {
			int countStart = 0;

			// Up to three attempts with 500 ms between them.
			while(!success && countStart < 3) {
				// Start scan
				if(Build.VERSION.SDK_INT < 21) {
					// Stops any earlier scan on this callback before starting again.
					adapter.stopLeScan(this);
					success = adapter.startLeScan(this);

				} else if (Build.VERSION.SDK_INT >= 21) {
					success = startLeScanner();
				}


				if(!success) {
					Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): didnt suceed in start scan, new try...");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				countStart++;
			}

			if (success) {
				Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): scan launched !");

			} else {
				Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): failed to launch scan");
			}

		} else {
			Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): bluetooth is null !!");
		}

		return success;
	}

	/**
	 * Start the scan with the Android API 21 scanner.
	 * @return
     */
	@TargetApi(21)
	private boolean startLeScanner() {

		boolean success = false;

		// Create the scan settings
		ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
		// Low-latency mode, immediate reporting (no batching).
		scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY); 		/* high interval and window */
		scanSettingsBuilder.setReportDelay(0);

		// No filter: every device is reported
		List<ScanFilter> filters = new ArrayList<>();

		try {
			// success is set even when no scanner is available, so a scanner that is missing, e.g.
			// with the radio off, still counts as started.
			if(adapter != null && adapter.getBluetoothLeScanner() != null){
				Log.restricted(getClass().getName(),"BLE Sensor: startScan (" + scanCallback + ")");
				adapter.getBluetoothLeScanner().startScan(filters, scanSettingsBuilder.build(), scanCallback);
			}
			success = true;

		} catch(java.lang.IllegalArgumentException bleException) {
		}

		return success;
	}

	/**
	 * Create the API 21 scan callback if there is none yet.
	 */
	@TargetApi(21)
	private void createScanCallback() {

		// Instantiate new calllback method for API 21
		if (scanCallback == null) {
			scanCallback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {

					// Hand the result over to the sensor's looper thread
					if(!receivedFirstData) Log.alwaysWarn(getClass().getName(), "BLE Scan : success, first measurement received from the sensor");

					// Results are moved onto the sensor's looper thread, so record building and
					// flush checks run on the same thread as the handler.
					Handler loopedHandler = new Handler(looper);
					loopedHandler.post(new Runnable() {
						@Override
						public void run() {
							receivedFirstData = true;
							String MAC = result.getDevice().getAddress();
							final long currentTimestamp = System.currentTimeMillis();
							// getScanRecord() can be null for some results: the record then has no
							// advertisement data.
							addScanRecord(MAC, result.getRssi(), currentTimestamp,
									result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
							if (isDataTimedOut(currentTimestamp) && handler != null) {
								handler.sendEmptyMessage(1);
							}
						}
					});

				}

				@Override
				public void onScanFailed(int errorCode) {
					Log.alwaysWarn(getClass().getName(), "BLE Scan : onScanFailed with code : " + errorCode);
					// Only registration failures get a rescan; other codes are just logged.
					if(errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
						launchScan();
					}
				}

				@Override
				public void onBatchScanResults(List<ScanResult> results) {
					Log.alwaysWarn(getClass().getName(), "BLE Scan : onBatchScanResults ..........................");
				}
			};
		}
	}

	/**
	 * Stop the scan of the Android API 21 scanner.
	 */
	@TargetApi(21)
	private void stopLeScanner() {
		// No callback means no scan was ever started on API 21 or later, so there is nothing to
		// stop.
		if(adapter != null && adapter.getBluetoothLeScanner() != null && scanCallback != null) {
			try {
				Log.restricted(getClass().getName(),"BLE Sensor: stopScan (" + scanCallback + ")");
				adapter.getBluetoothLeScanner().stopScan(scanCallback);

			} catch (IllegalArgumentException e) {
				Log.alwaysWarn(getClass().getName(), "BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
			} catch (NullPointerException ne2) {
			}
		}
	}
	
	
	//################################################################
	//# Protected methods
	//################################################################

	/**
	 * Start listening for events on the BLE sensor.
	 */
	@Override
	protected boolean startSensing() {
		
		boolean success = false;
		
		//Create a new measurement
		measurement = new WifiPacket();
		// Starting the timeout clock now keeps the first result from flushing at once.
		lastDataTime = System.currentTimeMillis();
		
		// On failure the fresh measurement stays allocated while the state becomes unavailable.
		if (adapter == null) {
			Log.alwaysWarn(getClass().getName(), "BLE Sensor BluetoothAdapter.getDefaultAdapter() is null");
			return success;
		}

		// Init API 21 BLE scan
		if(android.os.Build.VERSION.SDK_INT >= 21) {
			createScanCallback();
		}

		success = launchScan();

		return success;
	}

	/**
	 * Unsubscribe.
	 */
	@Override
	protected synchronized void releaseResources() {
		if (adapter != null) {
			if (Build.VERSION.SDK_INT < 21) {
				adapter.stopLeScan(this);

			} else {
				stopLeScanner();
			}
		}
		receivedFirstData = false;
		// Nulling the packet makes later scan callbacks drop their records in addScanRecord.
		measurement = null;
	}

	/**
	 * Check if the sensor is running.
	 * @return
     */
	@Override
	public boolean isRunning() {
		return sensorType == 2;
	}

	/**
	 * Stop the sensor.
	 */
	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping ble sensors from native .....");
		this.switchMode(1, 0);
	}

	/**
	 * Called when the BLE sensor has new data.
	 * @param device
	 * @param RSSI
	 * @param scanRecord
     */
	@Override
	public void onLeScan(BluetoothDevice device, int RSSI, byte[] scanRecord) {
		receivedFirstData = true;
		String MAC = device.getAddress();
		final long currentTimestamp = System.currentTimeMillis();
		// On pre-21 devices this runs on the Bluetooth callback thread, not the looper;
		// addScanRecord is synchronized for that reason.
		addScanRecord(MAC, RSSI, currentTimestamp, scanRecord);
		if (isDataTimedOut(currentTimestamp) && handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Start the sensor.
	 */
	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting Ble sensors from native .....");
		this.switchMode(0, 0);
	}
}
