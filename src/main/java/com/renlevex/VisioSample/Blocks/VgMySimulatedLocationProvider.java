/*
 * Simulates a device location from the 3D view by taking the ground point at the center of the
 * screen. startSimulatePosition runs a Timer that calls simulatePosition immediately and then
 * every 2000 ms. simulatePosition queues work on the surface view that reads the focused layer and
 * the camera, and posts floor, position and random accuracy updates to the VgMyLocationManager
 * singleton on the main looper. enable and disable start or stop that timer and post the matching
 * provider event. release stops the timer and drops the view and handler references.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.VisioSample.Interfaces.VgMyLocationProvider;
import com.renlevex.VisioSample.VgMyLocationManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used through LocationManager, as a provider, in order to simulate a real device location.
 */
public class VgMySimulatedLocationProvider implements VgMyLocationProvider {
	protected Activity 							mActivity;
	protected VgMySurfaceView 					mSurfaceView;
	protected VgMyLocationListener				mLocationListener;
	/**
	 * Non-null exactly while simulation runs, and isEnabled and isSimulatePositionEnabled read
	 * nothing else.
	 */
	protected Timer 							mSimulateTimer;
	protected VgMyLayerAndCameraHandler			mLayerAndCameraHandler;
	/**
	 * Last reported ground point; a new center point is reported only when one of its coordinates
	 * differs from this one.
	 */
	protected VgPosition 						mPosition;
	/**
	 * Last reported floor name, starting empty, so the first focused layer with a different name
	 * is reported.
	 */
	protected String 							mFloor;
	/**
	 * Written on the queued event and read later by the runnable posted to the main looper.
	 */
	protected int								mAccuracy;

	public VgMySimulatedLocationProvider(Activity pActivity, VgMySurfaceView pSurfaceView, VgMyLayerAndCameraHandler pLayerAndCameraHandler) {
		super();
		mActivity = pActivity;
		mSurfaceView = pSurfaceView;
		mLayerAndCameraHandler = pLayerAndCameraHandler;
		mLocationListener = null;
		mFloor = "";
		mPosition = new VgPosition();
	}

	/**
	 * This method simulates a device location (position, floor, accuracy...). It is
	 * rather simplistic : it takes the center screen point as a device location.
	 */
	public void simulatePosition() {
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// While the handler is in global view, a tick reports nothing at all, not even
				// accuracy.
				if (!mLayerAndCameraHandler.isGlobalView()) {
					// SIMULATE FLOOR
					String lFloor = mLayerAndCameraHandler.getFocusedLayerName();
					if (!lFloor.equals(mFloor)) {
						mFloor = lFloor;

						Handler mainHandler = new Handler(Looper.getMainLooper());
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								// The runnable reads mFloor when it runs on the main thread, so a
								// floor changed again before then is sent with its newer value.
								VgMyLocationManager.getInstance().notifyFloorDidChange(getName(), mFloor);
							}
						};
						mainHandler.post(myRunnable);
					}
					// SIMULATE POSITION
					VgICamera lCamera = mSurfaceView.getApplication().editEngine().editCamera();
					VgPosition lCameraPosition = lCamera.getPosition();

					double lPitch = lCamera.getPitch();
					double lHeading = lCamera.getHeading();
					// Length along the view ray from the camera to the ground, altitude /
					// |sin(pitch)|; for example altitude 100 and pitch -30 give 100 / 0.5 = 200,
					// while pitch 0 divides by zero and yields an infinite double.
					double lDistanceToGround = lCameraPosition.getMZOrAltitude() / Math.abs(Math.sin(Math.PI * lPitch / 180));

					VgPositionToolbox lPositionToolbox = mSurfaceView.getApplication().editEngine().getPositionToolbox();

					// Moving the camera position along its heading and pitch by that distance
					// gives the ground point seen at the screen center.
					VgPosition lGroundPositionOnCenterScreen = lPositionToolbox.offsetPosition(lCameraPosition, lHeading, lPitch, lDistanceToGround);
					lPositionToolbox.convert(lGroundPositionOnCenterScreen, VgSRSConstRefPtr.getNull());

					// Exact double comparison, so a camera that has not moved produces no position
					// notification.
					if (mPosition.getMXOrLongitude() != lGroundPositionOnCenterScreen.getMXOrLongitude()
							|| mPosition.getMYOrLatitude() != lGroundPositionOnCenterScreen
									.getMYOrLatitude()
							|| mPosition.getMZOrAltitude() != lGroundPositionOnCenterScreen
									.getMZOrAltitude()) {
						mPosition = lGroundPositionOnCenterScreen;

						Handler mainHandler = new Handler(Looper.getMainLooper());
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								VgMyLocationManager.getInstance().notifyPositionDidChange(getName(), mPosition);
							}
						};
						mainHandler.post(myRunnable);
					}

					// SIMULATE ACCURACY
					mAccuracy = randInt(0, 40);
					Handler mainHandler = new Handler(Looper.getMainLooper());
					Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							VgMyLocationManager.getInstance().notifyAccuracyDidChange(getName(), mAccuracy);
						}
					};
					mainHandler.post(myRunnable);
				}
			}
		});
	}

	/**
	 * Returns a value in [min, max] inclusive: min 0 and max 40 give nextInt(41) + 0, so 0 to 40;
	 * max must be at least min, or nextInt throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {

		// Usually this can be a field rather than a method variable
		Random rand = new Random();

		// nextInt is normally exclusive of the top value, so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}
	public boolean isSimulatePositionEnabled() {
		return mSimulateTimer != null;
	}

	public void startSimulatePosition() {
		// Delay 0 means the first sample is taken at once; the timer thread only queues work on
		// the surface view.
		mSimulateTimer = new Timer();
		mSimulateTimer.schedule(new TimerTask() {
									public void run() {
										simulatePosition();
									}
								}, 0, // delay
				2000); // period
	}

	public void stopSimulatePosition() {
		if( mSimulateTimer != null) {
			// cancel stops future ticks, but events already queued on the surface view can still
			// run afterwards.
			mSimulateTimer.cancel();
			mSimulateTimer.purge();
			mSimulateTimer = null;
		}
	}
	@Override
	public String getName() {
		// Fixed name passed as the provider key in every notification this class sends.
		return "test";
	}
	@Override
	public void enable() {
		// The guard makes a repeated enable do nothing; the enabled event is posted before the
		// timer starts, so it reaches the main looper ahead of any update.
		if( !isSimulatePositionEnabled() ) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					VgMyLocationManager.getInstance().notifyLocationProviderEnabled(getName());
				}
			};
			mainHandler.post(myRunnable);
			startSimulatePosition();
		}

	}
	@Override
	public boolean isEnabled() {
		return isSimulatePositionEnabled();
	}

	@Override
	public void disable() {
		// The timer is stopped first, then the disabled event is posted.
		if( isSimulatePositionEnabled() ) {
			stopSimulatePosition();
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					VgMyLocationManager.getInstance().notifyLocationProviderDisabled(getName());
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	/**
	 * These flags match what simulatePosition reports: position, accuracy and floor, but no
	 * heading or context.
	 */
	@Override
	public boolean supportsPosition() {
		return true;
	}

	@Override
	public boolean supportsAccuracy() {
		return true;
	}

	@Override
	public boolean supportsContext() {
		return false;
	}

	@Override
	public boolean supportsFloor() {
		return true;
	}

	@Override
	public boolean supportsHeading() {
		return false;
	}
	/**
	 * After this the view and handler are null, so the object must not be enabled again.
	 */
	public void release() {
		stopSimulatePosition();
		mSurfaceView = null;
		mLocationListener = null;
		mActivity = null;
		mLayerAndCameraHandler = null;
	}
}
