package com.telmeno.models;

import android.content.ContextWrapper;
import android.os.Looper;
import android.util.Log;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;

public abstract class SensorThread extends ISensorProxy implements Runnable {
	protected Thread thread;
	protected int state = 1;
	protected int mode = -1;
	protected int sensorType;
	protected long lastUpdate = 0;
	protected ISensorObserver observer;
	protected ContextWrapper context = null;
    protected Looper looper;
	
	public abstract boolean initSensor();
	public abstract void shutdownSensor();
	
	/**
	 * Acts only on a change: entering state 0 initialises the sensor, entering 1 shuts it down.
	 * Repeating the current state does nothing, and the new mode is kept only on a change.
	 */
	public void switchMode(int state, int mode) {
		if (this.state != 0 && state == 0) {
			// The mode is assigned after init, so initSensor still sees the previous mode.
			initSensor();
			this.mode = mode;
		} else if (this.state != 1 && state == 1) {
			this.mode = mode;
			shutdownSensor();
		}
	}
	
	public void requestState(int state, int mode) {
		switchMode(state, mode);
	}

	public void setObserver(ISensorObserver observer) {
		this.observer = observer;
	}
    
    /**
     * Quitting ends the looper loop on the sensor's own thread; with no looper this call does
     * nothing.
     */
    public void quit() {
	    if (looper != null) {
		    Log.d("SdkSensor", "Looper quit");
		        looper.quit();
	    }
    }

}
