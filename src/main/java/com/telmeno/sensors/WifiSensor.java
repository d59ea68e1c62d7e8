/*
 * Runs a Wifi scanner on its own looper thread. The constructor starts the thread, run() creates
 * the shared WifiHandler and prepares Wifi, and then STARTUP, SHUTDOWN, scan-timeout and reset
 * messages drive startScanning, stopScanning, reporting in onScanResults and recoverWifi. Each
 * scan is launched with a one-second timeout message, and broadcast results fill
 * currentMeasurement. The measurement goes to the listener and observer when the timeout fires
 * with results already held, or at the first broadcast after it, and then the next scan is
 * launched. In optimized mode, saved networks are disabled while scanning and restored on stop,
 * and lost supplicant or data links request a reset.
 */
package com.telmeno.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;
import com.telmeno.models.SensorDataListener;
import com.telmeno.models.SensorThread;
import com.telmeno.models.WifiMeasurement;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SensorThread, whose fields thread, looper, context, observer, sensorType and state are
 * used here without being declared. sensorType is -1 when unusable, 0 when initial, 1 when Wifi is
 * ready and 2 while scanning; state is 0 while scanning and 1 otherwise.
 */
public class WifiSensor extends SensorThread {
	
	/**
	 * These flags are static, so every WifiSensor instance shares them. register() checks them so
	 * a receiver is not registered twice, and unregister() clears them only when unregistering
	 * succeeds.
	 */
	private static boolean scanReceiverRegistered = false;
	private static boolean stateReceiverRegistered = false;
	private static boolean networkReceiverRegistered = false;
	/**
	 * Created in run() on the sensor thread, so messages sent to it from any thread are handled
	 * there. It is null until run() has executed, and initSensor then returns false.
	 */
	private static WifiHandler handler = null;
	/**
	 * Set by launchScan at each scan start. reset() measures its 5s spacing from it, and
	 * onScanResults stamps results with it and scanEndTime.
	 */
	private long scanStartTime;
	private long scanEndTime;
	private IntentFilter scanResultsFilter = null;
	private IntentFilter supplicantStateFilter = null;
	private IntentFilter wifiStateFilter = null;
	private WifiManager wifiManager = null;
	private boolean wifiWasEnabled = false;
	/**
	 * Time of the last reported measurement, or 0 before any. onDataConnectivityChanged skips its
	 * Wifi reset if a report came within 6s.
	 */
	private long lastReportTime = 0;
	/**
	 * Collects results of the current scan. It is created in startScanning before sensorType
	 * becomes 2 and set to null in stopScanning when sensorType leaves 2, so it is non-null while
	 * scanning.
	 */
	private WifiMeasurement currentMeasurement = null;
	private WifiMeasurement lastMeasurement = null;
	private WifiManager.WifiLock wifiLock = null;
	private ScanResultsReceiver scanResultsReceiver = null;
	private SupplicantStateReceiver supplicantStateReceiver = null;
	private NetworkStateReceiver networkStateReceiver = null;

	/**
	 * Set by the scan-timeout message and cleared when a measurement is reported, so there is at
	 * most one report per timeout.
	 */
	private boolean scanPending = false;
	/**
	 * Stops reset() from queuing a second MSG_RESET. It is cleared by recoverWifi while scanning,
	 * or by onScanResults when a scan returns results.
	 */
	private boolean resetPending = false;
	private boolean wifiEnabledByUs = false;
	private SensorDataListener listener = null;
	/**
	 * Holds only the networks that disableNetworks turned off, so restoreNetworks re-enables those
	 * and leaves networks that were already disabled alone.
	 */
	private ArrayList<WifiConfiguration> savedNetworks = null;
	private boolean optimized = false;
	/**
	 * Makes disable and restore alternate. A second disableNetworks would find every network
	 * disabled and replace savedNetworks with an empty list.
	 */
	private boolean networksDisabled = false;
	private String lastBssid = null;
	
	/**
	 * Set when a better access point triggers a restart, so that the same onScanResults call does
	 * not launch another scan. It is cleared at the end of that call.
	 */
	boolean skipReset = false; 
	/**
	 * Stays -1 until the first report. After that it is the time since the last recovery, and it
	 * keeps hasBetterAp false for 10s after a restart.
	 */
	private long timeSinceRecovery = -1;
	private long lastRecoveryTime = 0;

	/**
	 * The thread starts once context and wifiManager are assigned: run() then calls
	 * setUpWifiState on that thread, and setUpWifiState reads both fields.
	 */
	public WifiSensor(ContextWrapper context, ISensorObserver observer,
			boolean optimized) {
		setObserver(observer);
		thread = new Thread(this);
		thread.setName("WS_Thread");

		// 0 marks the sensor as created but not yet prepared. -1 makes setUpWifiState do nothing.
		this.sensorType = 0;

		if (context == null) {
			this.sensorType = -1;
		}
		this.context = context;
		this.wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		this.optimized = optimized;

		// Starts the 10s window during which hasBetterAp will not report a better access point.
		lastRecoveryTime = System.currentTimeMillis();
		thread.start();
	}

	/**
	 * Runs once on the sensor thread before its message loop starts. When Wifi is already on it
	 * leaves sensorType at 0, and startScanning later moves it to 1. Otherwise it sets 1 when
	 * enabling Wifi works and -1 when it fails.
	 */
	private synchronized void setUpWifiState() {

		if (this.sensorType == 0) {
			// While optimized, watch data connectivity so that a lasting
			// disconnect can trigger a Wifi reset.
			if (optimized) {
				// Calls onDataConnectivityChanged only on a repeated DATA_DISCONNECTED report, and
				// only if data left the disconnected state since the last trigger. There is no
				// timer. For example, after a connected state, a disconnect at t=0 records the
				// time and a second disconnect report at t=7s triggers; a second report at t=4s
				// does not.
				PhoneStateListener phoneListener = new PhoneStateListener() {

					public long disconnectTime = 0;
					// Starts as DISCONNECTED, so a first DISCONNECTED report does nothing, and the
					// first report of any other state arms reconnectPending.
					public int dataState = TelephonyManager.DATA_DISCONNECTED;
					public boolean reconnectPending = false;

					@Override
					public void onDataConnectionStateChanged(int state) {

						// This name is used only in the log. States outside the four handled
						// constants log as UNKNOWN.
						String stateString = "UNKNOWN";
						switch (state) {
						case (TelephonyManager.DATA_DISCONNECTED):
							stateString = "DATA_DISCONNECTED";
							break;

						case (TelephonyManager.DATA_CONNECTING):
							stateString = "DATA_CONNECTING";
							break;

						case (TelephonyManager.DATA_CONNECTED):
							stateString = "DATA_CONNECTED";
							break;

						case (TelephonyManager.DATA_SUSPENDED):
							stateString = "DATA_SUSPENDED";
							break;
						}
						Log.restricted(getClass().getName(),
								"Telephony Data state --> " + stateString);

						if (state == TelephonyManager.DATA_DISCONNECTED) {

							// If Data is going down
							if (this.dataState != TelephonyManager.DATA_DISCONNECTED) {

								// Remember the time
								this.disconnectTime = System.currentTimeMillis();
							}

							// Data is already down
							else {
								// Wait 6s before considering Data as disconnected
								// for good.
								if (System.currentTimeMillis() - this.disconnectTime > 6000
										&& this.reconnectPending) {
									onDataConnectivityChanged();
									this.reconnectPending = false;
								}

							}
						} else if (this.dataState == TelephonyManager.DATA_DISCONNECTED) {
							// Any report after a disconnected spell arms the next trigger,
							// including DATA_CONNECTING or DATA_SUSPENDED.
							this.reconnectPending = true;
						}

						this.dataState = state;
					}
					
				};

				TelephonyManager telMgr = (TelephonyManager) this.context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The listener is added only when optimized is true here. Later setOptimized calls
				// neither add nor remove it.
				telMgr.listen(phoneListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			}

			this.wifiWasEnabled = this.wifiManager != null
					&& this.wifiManager.isWifiEnabled();

			if (this.wifiManager != null && !this.wifiManager.isWifiEnabled()) {
				// turnWifiOn can block this thread for about 10s. The message loop has not started
				// yet, so messages sent meanwhile wait in the queue.
				if (turnWifiOn()) {
					this.sensorType = 1;
				} else {
					this.sensorType = -1;
				}
			}
		}
	}

	/**
	 * Handles MSG_RESET on the sensor thread, and acts only while scanning (sensorType 2).
	 */
	private void recoverWifi()
	{
		if (this.wifiManager != null)
		{
			Log.restricted(getClass().getName(),
					"reset lvl1");
			// Captured before switchMode(1, 0) is called, so the checks below use the value from
			// before that call.
			int currentType = this.sensorType;
			if (currentType == 2) {
				switchMode(1, 0);

				// Still not connected: cycle the Wifi off and on
				if (!this.wifiManager.isWifiEnabled() || (this.wifiManager.getConnectionInfo() != null
						&& this.wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED))
				{
					Log.restricted(getClass().getName(),
							"reset lvl2");

					// Each call polls for about 10s, so this handler thread can be busy for about
					// 20s while other messages wait.
					turnWifiOff();
					turnWifiOn();
				}
				// Queued behind the shutdown that switchMode(1, 0) queued on this thread, so the
				// scanner starts again once it has stopped.
				if (currentType == 2)
					WifiSensor.handler.post(new Runnable() {
						@Override
						public void run() {
							switchMode(0, 0);
						}
					});
				// Cleared after the restart is queued, so reset() accepts new requests again.
				this.resetPending = false;
			}
		}
	}

	/**
	 * Returns true only while associated or connected at -70 dBm or weaker, when a scan result has
	 * the same SSID (raw, or inside the double quotes getSSID can add) with a different BSSID and
	 * a stronger level. Example: connected at -78 with another BSSID of that SSID at -64 gives
	 * true. Connected at -65 returns false before the scan results are read.
	 */
	private boolean hasBetterAp() {
		if (this.wifiManager == null || this.wifiManager.getConnectionInfo() == null)
			return false;

		SupplicantState supState = this.wifiManager.getConnectionInfo()
				.getSupplicantState();
		if (supState == null || (!supState.equals(SupplicantState.ASSOCIATED)
				&& !supState.equals(SupplicantState.COMPLETED)))
			return false;

		// RSSI values are negative dBm, so above -70 means the current link is strong enough to
		// keep.
		if (this.wifiManager.getConnectionInfo().getRssi() > -70)
			return false;

		List<ScanResult> aps = this.wifiManager.getScanResults();

		boolean hasBetterAp = false;
		if (aps != null) {
			for (int i = 0; i < aps.size(); i++) {
				if ((aps.get(i).SSID.equals(this.wifiManager.getConnectionInfo().getSSID())
						|| ("\"" + aps.get(i).SSID + "\"").equals(this.wifiManager.getConnectionInfo().getSSID()))
						&& !aps.get(i).BSSID.equals(this.wifiManager.getConnectionInfo().getBSSID())
						&& aps.get(i).level > this.wifiManager.getConnectionInfo().getRssi()) {
					hasBetterAp = true;
					break;
				}
			}
		}
		// -1 means nothing has been reported yet, so this guard does not apply before the first
		// measurement.
		if (this.timeSinceRecovery != -1 && this.timeSinceRecovery < 10000)
			hasBetterAp = false;

		return hasBetterAp;
	}

	/**
	 * Handles MSG_STARTUP on the sensor thread. With sensorType 1 it acquires the lock, applies
	 * the optimized setting, registers the three receivers and launches the first scan. With 2 it
	 * only drops queued startups. Otherwise it logs and leaves the state unchanged.
	 */
	private void startScanning() {
		this.wifiWasEnabled = this.wifiManager != null
				&& this.wifiManager.isWifiEnabled();

		// Already scanning stays 2, so that a duplicate MSG_STARTUP is dropped below.
		if (this.wifiManager != null && this.wifiManager.isWifiEnabled() && this.sensorType != 2){
			this.sensorType = 1;
		}

		if (this.sensorType == 1) {
			// Non reference-counted lock that keeps the Wifi interface up while scanning
			this.wifiLock = this.wifiManager.createWifiLock(
					WifiManager.WIFI_MODE_FULL, "com.telmeno.Nao");
			this.wifiLock.setReferenceCounted(false);
			this.currentMeasurement = new WifiMeasurement();

			// Called while sensorType is still 1, so in optimized mode networks are disabled
			// before the first scan.
			setOptimized(this.optimized);

			// acquire lock
			if (this.wifiLock != null && !this.wifiLock.isHeld()) {
				this.wifiLock.acquire();
			}
			// The filters must exist before register() is called, because register() does nothing
			// while its filter is null.
			this.scanResultsFilter = new IntentFilter();
			this.scanResultsFilter
					.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

			this.supplicantStateFilter = new IntentFilter();
			this.supplicantStateFilter
					.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

			this.wifiStateFilter = new IntentFilter();
			this.wifiStateFilter
					.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

			this.scanResultsReceiver = new ScanResultsReceiver();
			this.supplicantStateReceiver = new SupplicantStateReceiver();
			this.networkStateReceiver = new NetworkStateReceiver();

			this.scanResultsReceiver.register();
			this.supplicantStateReceiver.register();
			this.networkStateReceiver.register();

			boolean scanSuccess = launchScan();
			
			// Starting a scan may fail: retry once per second
			int maximum = 9;
			int ax = 0;
			// At most ten launches in all. This loop blocks the handler thread for up to about 9s,
			// so no message is handled until it ends.
			while (ax < maximum && !scanSuccess) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				scanSuccess = launchScan();
				ax++;
			}// while loop
			
			
			// Scanning mode is entered even if every launch attempt failed. Results then arrive
			// only when a later launchScan succeeds.
			this.sensorType = 2;
			// state 0 is what allows reset() to queue MSG_RESET.
			this.state = 0;
		} else if (this.sensorType == 2) {
			WifiSensor.handler.removeMessages(2);
		} else {
			Log.alwaysWarn(getClass().getName(),
					"cannot start Wifi scanner (not ready)");
		}
	}

	/**
	 * Replaces wifiManager with a fresh system service lookup while holding the previous
	 * instance's lock. It polls up to 40 times at 250ms, about 10s, and reports success only if
	 * Wifi is on at the end. An exception while enabling is logged and then judged by the same
	 * final check.
	 */
	private boolean turnWifiOn() {
		boolean success = true;
		if (context == null) {
			success = false;
			Log.alwaysError(getClass().getName(), "Error turnWifiOn : ContextWrapper is null!");

		} else {
			synchronized (wifiManager) {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager == null) {
					success = false;
				} else {
					try {
						if (!wifiEnabledByUs) {
							wifiEnabledByUs = true;
						}
						wifiManager.setWifiEnabled(true);
						for (int i = 0; i < 10 * 4 && !wifiManager.isWifiEnabled(); i++) {
							Thread.sleep(250);
						}
					} catch (Exception e) {
						Log.alwaysError(getClass().getName(),
								"Exception: " + e.toString());
					}

					if (wifiManager.isWifiEnabled()) {
						Log.restricted(getClass().getName(), "Wifi enabled");
					} else {
						success = false;
						Log.alwaysError(getClass().getName(),
								"Error : cannot enable Wifi!");
					}
				}
			}
		}
		return success;
	}

	/**
	 * Handles MSG_SHUTDOWN. Queued messages of all four kinds are removed in every state, so no
	 * earlier timeout, startup or reset runs after a stop. Receivers, the lock and the measurement
	 * are released only when leaving sensorType 2.
	 */
	private void stopScanning() {
		if (WifiSensor.handler != null) {
			WifiSensor.handler.removeMessages(1);
			WifiSensor.handler.removeMessages(4);
			WifiSensor.handler.removeMessages(2);
			WifiSensor.handler.removeMessages(3);
			this.scanPending = false;
		}

		if (this.sensorType == 2) {
			if (this.scanResultsReceiver != null) {
				this.scanResultsReceiver.unregister();
			}
			if (this.supplicantStateReceiver != null) {
				this.supplicantStateReceiver.unregister();
			}

			if (this.networkStateReceiver != null) {
				this.networkStateReceiver.unregister();
			}

			if (this.wifiLock != null && this.wifiLock.isHeld()) {
				this.wifiLock.release();
			}

			// setOptimized(false) restores the disabled networks but also overwrites optimized.
			// The earlier value is put back so the next startScanning disables them again.
			boolean keepOptimized = this.optimized;
			setOptimized(false);
			this.optimized = keepOptimized;

			this.currentMeasurement = null;

			this.scanResultsReceiver = null;
			this.supplicantStateReceiver = null;
			this.networkStateReceiver = null;

			this.scanResultsFilter = null;
			this.supplicantStateFilter = null;
			this.wifiStateFilter = null;

			this.wifiLock = null;

			// 1 is the value startScanning accepts for a restart. shutdownSensor waits for
			// sensorType to leave 2.
			this.sensorType = 1;
			this.state = 1;

		} else {
			Log.alwaysWarn(getClass().getName(),
					"cannot stop Wifi scanner (not running)");
		}
	}

	/**
	 * Polls up to 20 times at 500ms, about 10s. It returns true only when Wifi reads as disabled
	 * after the wait.
	 */
	private boolean turnWifiOff() {
		boolean success = false;

		synchronized (wifiManager) {
			if (wifiManager != null) {
				wifiManager.setWifiEnabled(false);

				for (int i = 0; i < 10 * 2 && wifiManager.isWifiEnabled(); i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}

				if (!wifiManager.isWifiEnabled()) {
					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Disconnects first if the supplicant is connected, associating or in a handshake step. It
	 * then disables the eligible networks and saves the configuration so the change persists.
	 */
	private void disableNetworks() {
		if (this.wifiManager == null || this.networksDisabled) {
			return;
		}

	 	if (this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED
				|| this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.ASSOCIATING
				|| this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.FOUR_WAY_HANDSHAKE
				|| this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.GROUP_HANDSHAKE) {
			this.wifiManager.disconnect();
		}
		this.savedNetworks = new ArrayList<WifiConfiguration>();

		List<WifiConfiguration> list = this.wifiManager.getConfiguredNetworks();
		for (WifiConfiguration wifiConfiguration : list) {
			// Disable every network that is not already disabled and remember it
			// so that restoreNetworks() can enable it again
			if(wifiConfiguration.status != WifiConfiguration.Status.DISABLED)
			{
				this.savedNetworks.add(wifiConfiguration);
				Log.alwaysWarn(getClass().getName(), "DBG: disable network :" + wifiConfiguration.SSID + "  id:" + wifiConfiguration.networkId);
				this.wifiManager.disableNetwork(wifiConfiguration.networkId);
			}
		}
		this.wifiManager.saveConfiguration();
		this.networksDisabled = true;
	}
	
	/**
	 * Clears the previous results, stamps scanStartTime and requests a scan. On success it waits
	 * 100ms and queues MSG_SCAN_TIMED_OUT 1s later, and it returns true only if that message was
	 * queued. Being synchronized with onScanResults, it cannot clear the measurement while a
	 * broadcast is adding results.
	 */
	private synchronized boolean launchScan() {
		boolean result = false;

		if (this.currentMeasurement != null) {
			this.currentMeasurement.clear();
		}
		this.scanStartTime = System.currentTimeMillis();

		if (this.wifiManager != null) {
			result = this.wifiManager.startScan();
			if (!result) {
				Log.restricted(getClass().getName(),
						"Error in launchScan(): mWifiMng.startScan() failed!");
			}
		}

		// Without the handler no timeout could be queued, so the scan counts as failed even if
		// startScan accepted it.
		if (WifiSensor.handler == null) {
			Log.restricted(getClass().getName(),
					"Error in launchScan(): mWifiCollectorHandler is null!");
			result = false;
		}


		if (result) {
			/*
			 * The start scan may return true but scanning is not actually started yet!
			 */
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			Message msg = Message.obtain(WifiSensor.handler,
					WifiHandler.MSG_SCAN_TIMED_OUT);
			// The timeout drives reporting. Without it, scanPending is never set and results only
			// accumulate.
			result = msg != null && WifiSensor.handler.sendMessageDelayed(msg, 1000);
		}

		if (!result)
			Log.alwaysError(getClass().getName(),
					"Error: cannot start a new wifi scan!");
		return result;
	}

	/**
	 * Re-enables each saved configuration by its own network id. A negative id is skipped.
	 * Passing false to enableNetwork leaves other networks enabled.
	 */
	private void restoreNetworks() {
		// Without an earlier disableNetworks there is nothing to restore, and reassociate is not
		// called.
		if (this.wifiManager == null || !this.networksDisabled) {
			return;
		}

		if (this.savedNetworks != null) {
			for (WifiConfiguration wifiConfiguration : this.savedNetworks) {
				int netId = wifiConfiguration.networkId;
				Log.alwaysWarn(getClass().getName(), "DBG: enable network :" + wifiConfiguration.SSID + "  id:" + netId);

				if (netId >= 0){
					this.wifiManager.enableNetwork(netId, false);

				}
			}
		}
		// Saves the re-enabled networks, then reassociate asks the supplicant to connect again now
		// that networks are available.
		this.wifiManager.saveConfiguration();
		this.savedNetworks = null;
		this.networksDisabled = false;
		this.wifiManager.reassociate();
	}

	/**
	 * Queues MSG_SHUTDOWN and waits at most 10 × 20ms = 200ms for sensorType to leave 2. It
	 * returns after that time even if the sensor thread is still busy, for example in a blocking
	 * Wifi toggle.
	 */
	@Override
	public void shutdownSensor() {
		if (WifiSensor.handler != null) {
			WifiSensor.handler.sendEmptyMessage(3);
		}
		int i = 0;
		try {
			while (i < 10 && this.sensorType == 2) {
				Thread.sleep(20);
				i++;
			}
		}
			catch(InterruptedException e){

		}
	}

	/**
	 * The listener is called from onScanResults, on whichever thread runs that call.
	 */
	public void setListener(SensorDataListener listener) {
		this.listener = listener;
	}

	/**
	 * Called with true from the scan-results broadcast and with false from the timeout handler;
	 * only broadcasts add results. A broadcast before the timeout only collects results, and a
	 * broadcast after an empty timeout reports at once. The call is ignored unless scanning.
	 */
	public synchronized void onScanResults(boolean fromIntent) {
		if (this.sensorType == 2) {

			if (fromIntent) {
				this.scanEndTime = System.currentTimeMillis();
				if (this.currentMeasurement != null) {
					this.currentMeasurement.addScanResults(
							this.wifiManager.getScanResults(),
							this.scanStartTime, this.scanEndTime);
				}

				// A scan that found access points shows Wifi still works, so a reset still waiting
				// in the queue is cancelled.
				if (this.resetPending && this.currentMeasurement != null
						&& this.currentMeasurement.getCount() > 0) {
					if (WifiSensor.handler != null) {
						WifiSensor.handler
								.removeMessages(WifiHandler.MSG_RESET);
					}
					this.resetPending = false;
					Log.restricted(getClass().getName(), "Removing pending MSG_RESET messages from the queue");

				}
			}

			if (this.scanPending) {

				// Measured at report time so that hasBetterAp can apply its 10s guard.
				this.timeSinceRecovery = System.currentTimeMillis()
						- this.lastRecoveryTime;

				this.lastMeasurement = this.currentMeasurement;

				if (this.listener != null) {
					this.listener.onMeasurement(this.currentMeasurement);
				}

				if (this.observer != null) {
					this.observer.notifyOfNewData(TSENSORTYPE.WIFI,
							currentMeasurement.toBytes());
				}

				this.lastReportTime = System.currentTimeMillis();
				this.scanPending = false;
				// The listener and observer received this same instance, which is reused for the
				// next scan.
				this.currentMeasurement.clear();

				try{
					if(hasBetterAp()){
						// skipReset keeps the launchScan at the end of this call from starting a
						// scan after switchMode(1, 0).
						this.skipReset = true;
						switchMode(1,0);
						// restart scanning 2.5s later so that a better AP can be picked up; the
						// sensor's thread waits, not the one that delivered these results
						WifiSensor.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								switchMode(0,0);
								// A restart counts as a recovery, so hasBetterAp stays false for
								// the next 10s.
								lastRecoveryTime = System.currentTimeMillis();
							}
						}, 1000 * 2 + 500);
					}
					// Starting from an empty string means the first connected BSSID always differs
					// from it and is logged.
					if(this.lastBssid == null ){
						this.lastBssid = new String ();
					}
					if(this.lastBssid != null && this.wifiManager != null && this.wifiManager.getConnectionInfo() != null && 
							this.wifiManager.getConnectionInfo().getSupplicantState() != null
							&& (this.wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.ASSOCIATED) || 
							this.wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.COMPLETED)) &&
							this.wifiManager.getConnectionInfo().getBSSID() != null){
						//check if AP is not the same as old one.
						if(!this.lastBssid.equalsIgnoreCase(this.wifiManager.getConnectionInfo().getBSSID())){
							Log.alwaysWarn(getClass().getName(),this.lastBssid + " - [ " + this.wifiManager.getConnectionInfo().getBSSID() + " ]" );
							this.lastBssid = this.wifiManager.getConnectionInfo().getBSSID();
						}


					}
				}catch ( NullPointerException e){
					// A NullPointerException anywhere in this block is logged and does not stop
					// the launch below.
					Log.alwaysError(getClass().getName(),e.toString());
				}
				if (this.skipReset == false)
					this.launchScan();

				this.skipReset = false;
			}
		}
	}

	@Override
	public boolean initSensor() {
		boolean retval = true;
		if (WifiSensor.handler != null) {
			WifiSensor.handler
					.sendEmptyMessage(WifiHandler.MSG_STARTUP);
		} else {
			retval = false;
		}
		return retval;
	}

	/**
	 * Stores the flag in every state but changes networks only while Wifi is ready or scanning.
	 * Otherwise startScanning applies the stored value later.
	 */
	public synchronized void setOptimized(boolean optimized) {
		this.optimized = optimized;
		if (this.sensorType == 1 || this.sensorType == 2) {
			if (this.optimized) {
				disableNetworks();
			} else {
				restoreNetworks();
			}
		}

		Log.restricted(getClass().getName(), "ws_optim=" + this.optimized
				+ " disabled=" + this.networksDisabled);
	}

	@Override
	protected void finalize() {
		this.listener = null;
		this.context = null;
		this.wifiManager = null;
	}

	/*
	 * Called when Data connectivity stayed down: unless a measurement was
	 * reported recently, turn Wifi off and request a reset.
	 */
	protected void onDataConnectivityChanged() {
		if (System.currentTimeMillis() - this.lastReportTime > 6000) {
			try {
				if (this.wifiManager.isWifiEnabled()) {
					this.wifiManager.setWifiEnabled(false);
					// A short pause after the disable request. recoverWifi can later find Wifi off
					// and turn it back on.
					Thread.sleep(500);
				}
			} catch (SecurityException e) {
				Log.alwaysError(getClass().getName(),
						"SecurityException : " + e.toString());
			} catch (InterruptedException e) {
			} catch (Exception e) {
				Log.alwaysError(getClass().getName(),
						"Exception : " + e.toString());
			}

			Log.restricted(getClass().getName(), "dataConnectivitySuggestsReset!");
			reset();
		}
	}

	/**
	 * Holds the sensor through a weak reference, so queued messages do not keep it reachable and
	 * become no-ops once it is collected.
	 */
	private static class WifiHandler extends Handler {

		static final int MSG_SCAN_TIMED_OUT = 1;
		static final int MSG_STARTUP = 2;
		static final int MSG_SHUTDOWN = 3;
		static final int MSG_RESET = 4;

		private WeakReference<WifiSensor> owner;

		public WifiHandler(WifiSensor mWifiCollector) {
			this.owner = new WeakReference<WifiSensor>(mWifiCollector);
		}

		@Override
		public void handleMessage(Message msg) {
			WifiSensor wifiCollector = this.owner.get();

			if (msg == null || wifiCollector == null) {
				return;

			}

			switch (msg.what) {
				case MSG_STARTUP:
					wifiCollector.startScanning();
					break;
				case MSG_SHUTDOWN:
					wifiCollector.stopScanning();
					break;
				case MSG_SCAN_TIMED_OUT:
					// Set before the check, so that when the scan has no results yet, the next
					// broadcast reports as soon as it arrives.
					wifiCollector.scanPending = true;
					// A wifi scan doesn't always fire.
					// The scan must have timed out
					if ((wifiCollector.currentMeasurement != null)
							&& (wifiCollector.currentMeasurement.getCount() > 0)) {
						wifiCollector.onScanResults(false);
					}

					break;
				case MSG_RESET:
					wifiCollector.recoverWifi();
					break;
				default:
					Log.alwaysError(getClass().getName(), "Unexpected message!");
			}
		}

	}

	/**
	 * Registered without a handler, so onReceive runs on the application's main thread alongside
	 * the sensor thread. The synchronized onScanResults keeps these calls from overlapping the
	 * timeout path.
	 */
	private class ScanResultsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			WifiSensor.this.onScanResults(true);
		}

		public void register() {
			if (context != null && scanResultsFilter != null
					&& !scanReceiverRegistered) {
				context.registerReceiver(this, scanResultsFilter);
				scanReceiverRegistered = true;
			}
		}

		/**
		 * unregisterReceiver throws IllegalArgumentException for a receiver that is not
		 * registered. The exception is logged and the flag is left set.
		 */
		public void unregister() {
			if (scanReceiverRegistered && context != null) {
				try {
					context.unregisterReceiver(this);
					scanReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					Log.alwaysError(getClass().getName(), e.toString());
				}
			}
		}
	}

	private class SupplicantStateReceiver extends BroadcastReceiver {
		private SupplicantState lastState = null;

		@Override
		public void onReceive(Context c, Intent intent) {
			SupplicantState sState = (SupplicantState) intent
					.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

			// Only a drop from COMPLETED straight to DISCONNECTED between two consecutive
			// broadcasts requests a reset. The first broadcast only records the state.
			if (this.lastState != null
					&& (this.lastState == SupplicantState.COMPLETED
					&& sState == SupplicantState.DISCONNECTED)) {
				reset();
			}

			this.lastState = sState;

		}

		public void register() {
			if (context != null && supplicantStateFilter != null
					&& !stateReceiverRegistered) {
				context.registerReceiver(this, supplicantStateFilter);
				stateReceiverRegistered = true;
			}
		}

		public void unregister() {
			if (stateReceiverRegistered && context != null) {
				try {
					context.unregisterReceiver(this);
					stateReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					Log.alwaysError(getClass().getName(), e.toString());
				}
			}
		}
	}

	private class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			NetworkInfo nwStateInfo = (NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Logs only; the network state does not change the sensor.
			Log.restricted(getClass().getName(), "Net state --> " + nwStateInfo.getState().name());

		}

		public void register() {
			if (context != null && wifiStateFilter != null
					&& !networkReceiverRegistered) {
				context.registerReceiver(this, wifiStateFilter);
				networkReceiverRegistered = true;
			}
		}

		public void unregister() {
			if (networkReceiverRegistered) {
				try {
					context.unregisterReceiver(this);
					networkReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					Log.alwaysError(getClass().getName(), e.toString());
				}
			}
		}
	}

	@Override
	public boolean isActive() {
		if(wifiManager==null)
			return false;
		else
			return wifiManager.isWifiEnabled();
	}

	@Override
	public boolean isRunning() {
		return this.sensorType == 2;
	}

	@Override
	public void reset() {
		if (this.state == 0 && !this.resetPending) {
			this.resetPending = true;

			long timeSinceScan = System.currentTimeMillis() - this.scanStartTime;

			// Leave at least 5s after the last scan start before resetting
			if (timeSinceScan >= 5000) {
				Log.restricted(getClass().getName(), "MSG_RESET message posted");
				WifiSensor.handler.sendEmptyMessage(WifiHandler.MSG_RESET);
			} else {
				long delay = 5000 - timeSinceScan;
				Log.restricted(getClass().getName(), "MSG_RESET message posted with a "
						+ delay + "ms delay");
				WifiSensor.handler.sendEmptyMessageDelayed(
						WifiHandler.MSG_RESET, delay);
			}
		}
	}

	@Override
	public void run() {
		Looper.prepare();

		this.looper = Looper.myLooper();

		WifiSensor.handler = new WifiHandler(this);

		// 1 means not scanning, so reset() ignores requests until startScanning sets state to 0.
		this.state = 1;

		setUpWifiState();
		Looper.loop();

	}

	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting Wifi sensors from native .....");
		switchMode(0, 0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping Wifi sensors from native .....");
		switchMode(1, 0);
	}

}
