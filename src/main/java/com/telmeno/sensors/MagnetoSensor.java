package com.telmeno.sensors;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.models.SensorThread;

/**
 * Magnetometer sensor.
 */
public class MagnetoSensor extends SensorThread {
	
	//################################################################
	//#Members
	//################################################################

	private MemsSensor listener;
	private Sensor magnetoSensor;
	
	
	//################################################################
	//#Public methods
	//################################################################
	
	/**
	 * Constructor.
	 * @param context
	 * @param listener
	 */
	public MagnetoSensor(ContextWrapper context, MemsSensor listener) {
		super();
		this.listener = listener;
		// Uses the context before the null check below, so a null context throws here.
		magnetoSensor = ((SensorManager)context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		thread = new Thread(this);
		thread.setName("MS_Magneto_Thread");
		thread.start();
		// sensorType: 1 ready, 2 registered, -1 no context.
		if (context == null) {
			sensorType = -1;
		} else {
			this.context = context;
			sensorType = 1;
		}
	}
	
	@Override
	public void shutdownSensor() {
		stopListening();
	}

	/**
	 * Stop listening for events on the sensor.
	 */
	public void stopListening() {
		
		//Stop the sensor
		if (listener != null) {
			listener.unregisterSensor(magnetoSensor);
		}
		
		// Back to ready whether or not a listener was present.
		sensorType = 1;
		state = 1;
	}
	
	/**
	 * Intialize the sensor.
	 */
	@Override
	public boolean initSensor() {
		//Start the sensor
		if (listener != null) {
			listener.registerSensor(magnetoSensor);
			// Without a listener, registration is skipped but true is still returned.
			sensorType = 2;
			state = 0;
		}
		return true;
	}
	
	/**
	 * Check if the sensor is available at the System level.
	 * @return
	 */
	public boolean isSensorAvailable() {
		if (context.getSystemService(Context.SENSOR_SERVICE) == null) {
			return false;
		} 
		
		return true;
	}
	
	/**
	 * Stop the sensor.
	 */
    @Override
    protected void finalize() {
    	// Unregisters the sensor if the object is collected without being stopped.
    	stopListening();
    }

	/**
	 * Check if the sensor can be used: it is available and enabled.
	 * @return
	 */
	@Override
	public boolean isActive() {
		return isSensorAvailable();
    }
	
	@Override
	public boolean isRunning() {
		return sensorType == 2;
	}

	@Override
	public void reset() {
		// Restarts only a running sensor: stop then start through switchMode.
		if ( (sensorType == 2) 
				&& (state == 0)) {
			this.switchMode(1, 0);
			this.switchMode(0, 0);
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		looper = Looper.myLooper();
		// state 1 means stopped until initSensor registers the sensor.
		state = 1;
		Looper.loop();
	}

	/**
	 * Start the sensor.
	 */
	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting Mems Magneto sensors from native .....");
		this.switchMode(0, 0);
	}
	
	/**
	 * Stop the sensor.
	 */
	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping Mems Magneto sensors from native .....");
		this.switchMode(1, 0);
	}
}
