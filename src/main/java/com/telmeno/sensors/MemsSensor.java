/*
 * Collects Android motion sensor readings on its own looper thread, turns them to match the
 * display rotation and forwards them in one-second batches. The constructor starts the thread, and
 * initSensor registers this object as listener. Each onSensorChanged call feeds processEvent,
 * which merges the latest value of every sensor into one shared sample and copies it into the
 * current FixBatch whenever the event timestamp moves on. Once more than a second of sensor time
 * has passed since the last flush, flush hands the batch to the sink and observer and starts a new
 * one. sensorType tracks the lifecycle: -1 without a context, 1 when stopped, 2 when registered.
 */
package com.telmeno.sensors;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.telmeno.helpers.Log;
import com.telmeno.models.FixBatch;
import com.telmeno.models.SensorDataListener;
import com.telmeno.models.SensorSample;
import com.telmeno.models.SensorThread;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemsSensor extends SensorThread implements SensorEventListener {
	private static String[] typeTags = { "ST" };
	
	private boolean ready = false;
	private SensorManager sensorManager;
	private List<Sensor> sensorList;
	private int rotation;
	private SensorSample sample;
	private float[] adjustedValues;
	private float[] rawValues;
	private float[] orientation;
	private float[] rotationMatrix;
	private float[] inclinationMatrix;
	private float[] gravityValues;
	/**
	 * Sensors added through registerSensor. Copy-on-write, so the loop in registerSensors can
	 * iterate while sensors are added or removed. All of them are registered again on every start.
	 */
	private final CopyOnWriteArrayList<Sensor> extraSensors = new CopyOnWriteArrayList<Sensor>();
	/**
	 * Nanosecond timestamp of the sample being filled. 0 means no sample yet, so the first event
	 * of a run adds nothing to the batch.
	 */
	private long lastBatchTime;
	private long lastFlushTime;
	private FixBatch buffer;
	private SensorDataListener sink;
	private boolean firstEvent;
	/**
	 * baseTimestamp and baseMillis pair the first event's nanosecond timestamp with the wall
	 * clock, so that later event times can be turned into milliseconds.
	 */
	private long baseTimestamp;
	private long baseMillis;
	/**
	 * The gyroscope is registered only when this is 1. It is read on each registerSensors call.
	 */
	private int gyroscopeMode;

	/**
	 * Registers the sensors and switches to the running state.
	 * 
	 * @return true if the sensors were started
	 * */
	@Override
	public boolean initSensor() {
		// Only the stopped state 1 can start. -1 (no context) and 2 (already running) are refused.
		if (sensorType == 1) {
			if (registerSensors()) {
				state = 0;
				sensorType = 2;
				return true;
			} else {
				sensorType = -1;
				Log.alwaysWarn(getClass().getName(),	"Cannot start MEMS sensor: not available = " + sensorType);
				return false;
			}
		} else {
			Log.alwaysWarn(getClass().getName(), "Cannot start MEMS sensor: previous state = " + sensorType);
			return false;
		}
	}

	@Override
	public void shutdownSensor() {
		// Only a running sensor stops. The return to 1 lets initSensor register again.
		if (sensorType == 2) {
			stopListening();
			sensorType = 1;
			state = 1;
		} else {
			Log.restricted(getClass().getName(),	"Cannot stop MEMS sensor: previous state = " + sensorType);
		}

	}

	public MemsSensor(ContextWrapper context, ISensorObserver observer) {
		super();

		this.setObserver(observer);

		// The thread executes run, which gives it a Looper.
		thread = new Thread(this);
		thread.setName("MS_Thread");
		thread.start();

		if (context == null) {
			sensorType = -1;
		} else {
			this.context = context;
			sensorType = 1;
		}

	}

	@Override
	protected void finalize() {
	}
	
	/**
     * @return true if the system provides a sensor service
     */
    public boolean isAvailable(){
    	return (context.getSystemService(Context.SENSOR_SERVICE) != null);
    }
    
    @Override
    public boolean isActive(){
    	return isAvailable();
    }

	@Override
	public void reset() {
		// Acts only while registered with state 0. It issues the stop call, then the start call.
		if(sensorType!=2 || state!=0)
			return;

		switchMode(1, 0);
		switchMode(0, 0);
	}

	@Override
	public boolean isRunning(){
		return sensorType == 2;

	}


	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting Mems sensors from native .....");
		switchMode(0, 0);
	}
	
	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping Mems sensors from native .....");
		switchMode(1, 0);
	}
	//-----------------------ISensor methods implimentation end-----------------------------------------------------------------------------------
	
	private boolean registerSensors() {
		// Every start builds a new sample, batch and arrays and resets the batch and flush times.
		// Setting firstEvent makes the next event rebase the clock.
		sample = new SensorSample();
		buffer = new FixBatch();

		adjustedValues = new float[3];
		rawValues = new float[3];
		orientation = new float[3];

		rotationMatrix = new float[9];
		inclinationMatrix = new float[9];

		lastBatchTime = 0;
		lastFlushTime = 0;
		firstEvent = true;

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

		for (Sensor sensor : sensorList) {
			boolean register = false;

			// The magnetic field is not in this list. processEvent's magnetometer branch sees
			// events only when that sensor is added through registerSensor.
			switch (sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
			case Sensor.TYPE_GRAVITY:
			case Sensor.TYPE_LINEAR_ACCELERATION:
			case Sensor.TYPE_ROTATION_VECTOR:
				register = true;
				break;

			case Sensor.TYPE_GYROSCOPE:
				// the gyroscope is only used in mode 1
				register = gyroscopeMode == 1;
				break;

			default:
				break;
			}

			if (register) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}

		for (Sensor sensor : extraSensors) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}

		return true;
	}
	
	private void flush() {
		// Flushing only happens while registered. A late event after shutdown sends nothing.
		if(sensorType != 2)
			return;
		
		
		
		if (sink != null && buffer!=null) {
			sink.onFixBatch(buffer);
		}

		if(observer != null)
		{
			// The same batch object the sink received is serialized for the observer.
			observer.notifyOfNewData(TSENSORTYPE.MEMS, buffer.serialize());
		}
		
		// A new batch replaces the flushed one instead of being cleared, so the object handed out
		// is not changed here afterwards.
		buffer = new FixBatch();
	}
	
	/**
	 * unregister sensorListener from sensor manager
	 * */
	private synchronized void stopListening() {
		 if (sensorManager != null) {
			 sensorManager.unregisterListener(this);
	 	 }
	}
	
	public void registerSensor(Sensor sensor){
		extraSensors.addIfAbsent(sensor);
		// Before the first start there is no sensorManager yet; registerSensors registers it then.
		if (sensorManager != null)
			sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void unregisterSensor(Sensor sensor){
		extraSensors.remove(sensor);
		if (sensorManager != null)
			sensorManager.unregisterListener(this, sensor);
	}
	
	private synchronized void processEvent(SensorEvent event) {
		if (sample == null || buffer == null)
			return;
		
		// A jump of more than 1 ns marks a new sensor instant, so the sample built from earlier
		// events is copied into the batch before this event updates it. Example: two events at
		// t=100 fill one sample; an event at t=120 adds a copy of it.
		if (event.timestamp - lastBatchTime > 1) {
			if (lastBatchTime > 0) {
				SensorSample dump = new SensorSample(sample);
				buffer.addFix(dump);
			}

			lastBatchTime = event.timestamp;
		}

		// Converts sensor time to wall-clock milliseconds. Example: baseTimestamp 5,000,000,000
		// ns, event 5,250,000,000 ns, baseMillis 1000 gives 1000 + 250 = 1250.
		long time = baseMillis + (event.timestamp - baseTimestamp) / 1000000l;

		sample.timestamp = time;

		// The timestamp is recorded even when stopped, but values are stored only while
		// registered.
		if(sensorType!=2)
			return;

		if(sensorType==2)	{
			WindowManager mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display mDisplay = mWindowManager.getDefaultDisplay();

			rotation = mDisplay.getRotation();

			//make thread safe copy
			adjustedValues = event.values.clone();
			// rawValues keeps the device-frame values before any remapping.
			rawValues = adjustedValues.clone();
			// Remaps x and y to the screen frame. Example with ROTATION_90: values (1, 2, z)
			// become (-2, 1, z). ROTATION_0 leaves them unchanged.
			if (rotation == Surface.ROTATION_270) {
				adjustedValues[0] = event.values[1];
				adjustedValues[1] = -event.values[0];

			} else if (rotation == Surface.ROTATION_90) {
				adjustedValues[0] = -event.values[1];
				adjustedValues[1] = event.values[0];

			} else if (rotation == Surface.ROTATION_180) {
				adjustedValues[0] = -event.values[0];
				adjustedValues[1] = -event.values[1];

			}

			// Acceleration-type readings are negated and expressed in g. Example: a raw z of 9.81
			// becomes about -1.0.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
					|| event.sensor.getType() == Sensor.TYPE_GRAVITY
					|| event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
				for (int idx = 0; idx < 3; idx++)
					adjustedValues[idx] = -adjustedValues[idx]
							/ SensorManager.GRAVITY_EARTH;
			}

			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The unrotated, unscaled accelerometer vector is kept so getRotationMatrix gets
				// it together with the raw magnetometer event.values.
				gravityValues = rawValues.clone();
				sample.accelerometer = adjustedValues.clone();
				buffer.setAccelerometerAvailable(true);
				return;
			case Sensor.TYPE_GRAVITY:
				sample.gravity = adjustedValues.clone();
				buffer.setGravityAvailable(true);
				return;
			case Sensor.TYPE_MAGNETIC_FIELD:
				sample.magnetometer = adjustedValues.clone();
				buffer.setMagnetometerAvailable(true);

				sample.magnetometerAccuracy = event.accuracy;

				// The heading keeps its previous value while there is no accelerometer reading
				// yet, or when getRotationMatrix returns false.
				if (gravityValues != null
						&& SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, event.values)) {
					SensorManager.getOrientation(rotationMatrix, orientation);
					// Azimuth from getOrientation is in radians, so the heading ends up between
					// -180 and 180 degrees.
					sample.magneticHeading = (float) Math.toDegrees(orientation[0]);
				}
				return;
			case Sensor.TYPE_GYROSCOPE:
				sample.gyroscope = adjustedValues.clone();
				buffer.setGyroscopeAvailable(true);
				return;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				sample.rotationVector = adjustedValues.clone();
				buffer.setRotationVectorAvailable(true);

				// Uses the raw vector, not the remapped one, for the heading.
				SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
				SensorManager.getOrientation(rotationMatrix, orientation);

				sample.rotationVectorHeading = (float) Math.toDegrees(orientation[0]);
				return;
			default:
				return;
			}

			// Reached only by TYPE_LINEAR_ACCELERATION. The cases that return skip it.
			sample.linearAcceleration = adjustedValues.clone();
		}
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null)
			return;
		
		// The first event of each run sets the flush start and the clock base.
		if(firstEvent){
			lastFlushTime = event.timestamp;
			baseTimestamp = event.timestamp;
			baseMillis = System.currentTimeMillis();
			firstEvent = false;
		}
		
		processEvent(event);
		// 10^9 ns is one second of sensor time between flushes.
		if(event.timestamp - lastFlushTime > 1.0 * Math.pow(10, 9)){
			lastFlushTime = event.timestamp;
			flush();
		}
	}

	@Override
	public void run() {
		// Gives this thread a Looper before loop() blocks; state 1 marks it as set up but not
		// running.
		Looper.prepare();
		looper = Looper.myLooper();
		state = 1;
		Looper.loop();
	}

	//ignore
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
