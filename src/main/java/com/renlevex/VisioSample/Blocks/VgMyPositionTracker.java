package com.renlevex.VisioSample.Blocks;

import android.os.Handler;
import android.os.Looper;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.Vg2DManipulator;
import com.renlevex.libVisioMove.VgIDatabaseDatasetDescriptor;
import com.renlevex.libVisioMove.VgIDatabaseDatasetDescriptorVector;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgManipulator;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.Set;

/**
 * Receives location callbacks and, when enabled, moves the camera to follow the user. Camera
 * changes are queued on the surface view's event thread, while enable() and replays of the last
 * position are posted to the main looper. The tracking flags decide which of position, heading,
 * altitude and pitch are driven.
 */
public class VgMyPositionTracker implements VgMyLocationListener {
	// ==============================================
	// internal types
	// ==============================================
	/**
	 * Enumerate listing interactions that should be made by the VgPositionTracker.
	 * 
	 *
	 */
	public enum VgMyPositionTrackerFlags {
		/** Set the camera position */
		ePositionTrackerPosition,
		/** Set the camera heading */
		ePositionTrackerHeading,
		/** Set the camera's position altitude */
		ePositionTrackerAltitude,
		/** Set the camera's viewpoint's pitch */
		ePositionTrackerPitch;
	}
	
	/**
	 * Interface that each PoistionTracker listener implements
	 *
	 */
	public interface VgMyPositionTrackerListener {
		/**
		 * This method is triggered when the VgPositionTracker*is enabled
		 */
		public void notifyPositionTrackerEnabled();
		/**
		 * This method is triggered when the VgPositionTracker*is disabled
		 */
		public void notifyPositionTrackerDisabled();
	};

	// ==============================================
	// Public functions
	// ==============================================
	/**
	 * Constructor to create a VgMyPositionTracker. This class shows how to manage position of user with a simulated GPS.
	 * 
	 * The position given by a GPS only provides two coordinates (longitude, latitude) and does not rotate a camera heading.
	 * This class interpolates a third coordinate (i.e. "z" or "altitude") and calls the right "gotoViewpoint(...)" method to apply the position
	 * onto the camera.
	 * 
	 * 
	 * @param pSurfaceView : this rendering object (SurfaceView) controls the camera
	 * @param pLayerAndCameraHandler : helper class that will do camera manipulation.
	 * @param pFlags : set of flags to change how the manipulator will behave.
	 */
	public VgMyPositionTracker(VgMySurfaceView pSurfaceView, VgMyLayerAndCameraHandler pLayerAndCameraHandler, Set<VgMyPositionTrackerFlags> pFlags)
	{
		// initialize the surface view
		mSurfaceView = pSurfaceView;
		// initialize the layer and camera handler
		mLayerAndCameraHandler = pLayerAndCameraHandler;
		// initialize the current heading with something that could not be a valid heading.
		mCurrentHeading = HEADING_UNDEFINED;
		// initialize the original pitch with something that could not be a valid pitch.
		mOriginalPitch =PITCH_UNDEFINED;
		// set the tracking flags: this class will act on the camera accordingly.
		mTrackingFlags = pFlags;
		// set a default value for pitch
		setPitch(-60);
		// set a default value for altitude
		setAltitude(15);
		// set a default position on the map: here it is the center
		setPositionOnMap(0.5f, 0.5f);
	}
	
	/**
	 * This will enable/activate this position tracker: the camera will be moved as soon as a new position will be received
	 */
	public void enable()
	{
		// If a valid position was given
		final VgPosition lEmptyPos = new VgPosition();
		// A position equal to a default-constructed VgPosition in both x and y counts as "no
		// position yet". In that case enable() does nothing: the flag stays false and no listener
		// is notified. The first real fix calls enable() again from notifyPositionDidChange.
		if(lEmptyPos.getMXOrLongitude() != mCurrentPosition.getMXOrLongitude() 
			|| lEmptyPos.getMYOrLatitude() != mCurrentPosition.getMYOrLatitude())
		{
			// a valid position was given: the position tracker is now enabled!
			mIsEnabled = true;
			// this position tracker will change the camera pitch
			if(mTrackingFlags.contains(VgMyPositionTrackerFlags.ePositionTrackerPitch))
			{
				// save the current pitch
				mOriginalPitch = mSurfaceView.getApplication().editEngine().editCamera().getPitch();
			}
			// if we registered a listener
			if(mPositionTrackerListener != null)
			{
				// notify the listener the position tracker was enabled
				mPositionTrackerListener.notifyPositionTrackerEnabled();
			}
			// move the camera into the main thread
			Handler mainHandler = new Handler(Looper.getMainLooper());
			 
				Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					// Replays the last known position so the camera jumps to the user at once
					// instead of waiting for the next fix. mIsEnabled is already true here, so the
					// queued camera update is applied.
					notifyPositionDidChange("this", mCurrentPosition);
				} 
			};
			// Posted rather than called, so the camera move happens after enable() returns. The
			// original pitch above is captured before any tracked pitch is applied.
			mainHandler.post(myRunnable);
		}
	}
	
	/**
	 * This will disable this position tracker: the camera will not be moved.
	 */
	public void disable()
	{
		// the position tracker will be turned off!
		mIsEnabled = false;
		// if the position tracker was changing the pitch
		if(mTrackingFlags.contains(VgMyPositionTrackerFlags.ePositionTrackerPitch))
		{
			// queue an event to change the camera pitch back on track
			mSurfaceView.queueEvent(
					new Runnable() {
						// Runs on the surface view's event queue, where the camera is changed. It
						// restores the pitch saved by enable() and keeps the current camera
						// heading. The zero margins center the last tracked position on the
						// screen.
						public void run() {
							// create a position vector
							VgPositionVector pPos = new VgPositionVector();
							// add the current position of the position tracker
							pPos.add(mCurrentPosition);
							// get the viewpoint needed to center that position
							VgIViewPoint lViewpoint = mSurfaceView.getApplication()
									.editEngine().editCamera()
									.getViewpointFromPositions(pPos, 0, 0, 0, 0,
											mOriginalPitch, mSurfaceView
													.getApplication().editEngine()
													.editCamera().getHeading());
							// go to the viewpoint!
							mLayerAndCameraHandler.gotoViewpoint(lViewpoint, mCurrentLayer, true);
						}
					});
		}
		// if a listener is registered
		if(mPositionTrackerListener != null)
		{
			// notify this listener that the position tracker was disabled.
			mPositionTrackerListener.notifyPositionTrackerDisabled();
		}
	}
	
	/**
	 * Test if the position tracker is enabled
	 * @return true if the position tracker is enabled, false otherwise
	 */
	public boolean isEnabled()
	{
		// mIsEnabled is a Boolean that is only ever assigned true or false, so unboxing it here
		// cannot meet null.
		return mIsEnabled;
	}
	
	/**
	 * This method register a position tracker listener
	 * @param pPositionTrackerListener : the listener
	 */
	public void addPositionTrackerListener(VgMyPositionTrackerListener pPositionTrackerListener)
	{
		// register the new listener
		mPositionTrackerListener = pPositionTrackerListener;
	}

	/**
	 * This method remove any previously registered listener
	 * @param pPositionTrackerListener : the remove listener (this parameter is unused)
	 */
	void removePositionTrackerListener( VgMyPositionTrackerListener pPositionTrackerListener)
	{
		// clear the registered listener.
		mPositionTrackerListener = null;
	}
	
	/**
	 * get the camera position's altitude
	 * @return altitude value
	 */
	public double getAltitude() {
		// return the altitude
		return mAltitude;
	}

	/**
	 * set the camera position's altitude
	 * @param pAltitude : altitude value
	 */
	public void setAltitude(double pAltitude) {
		// Get the manipulator
		final VgManipulator lManipulatorTemp = mSurfaceView.getApplication().editManipulatorManager().editManipulatorObject("2D");
		// Cast the manipulator to a 2D manipulator.
		final Vg2DManipulator lManipulator = libVisioMove.castToVg2DManipulator(lManipulatorTemp);
		
		// get the maximum boundaries.
		VgPosition lPosMax = new VgPosition();
		// Filled by getBoundaries, together with lPosMax.
		VgPosition lPosMin = new VgPosition();
		// Clamping happens only when the 2D manipulator reports boundaries. Otherwise the altitude
		// is stored unchanged. The constructor calls this, so the surface view's application and
		// its "2D" manipulator must already exist when the tracker is built.
		if (lManipulator.getBoundaries(lPosMin, lPosMax))
		{
			// clamp the new altitude according to these boundaries.
			if (pAltitude > lPosMax.getMZOrAltitude() ){
				// Example: with a maximum altitude of 100, a request for 150 stores 100.
				pAltitude = lPosMax.getMZOrAltitude();
			} 
			else if (pAltitude < lPosMin.getMZOrAltitude() )
			{
				// Example: with a minimum altitude of 5, a request for 2 stores 5.
				pAltitude = lPosMin.getMZOrAltitude();
			}
		}
		// set the new altitude
		mAltitude = pAltitude;
	}

	/**
	 * get the camera position's pitch
	 * @return pitch value
	 */
	public double getPitch() {
		// return the pitch
		return mPitch;
	}
	
	/**
	 * set the camera position's pitch
	 * @param pPitch : pitch value
	 */
	public void setPitch(double pPitch) {
		// test for a valid pitch
		if( ( 0 >= pPitch ) && (-90 <= pPitch))
		{
			// set the pitch
			mPitch = pPitch;
		}
	}
	
	/**
	 * This will set the position of the user on the map. (0,0) is the bottom left of the screen while (1,1) is the top right of the screen.
	 * @param pX : the x coordinate of the position
	 * @param pY : the y coordinate of the position
	 */
	public void setPositionOnMap(float pX, float pY) {
		// test if pX is fine
		if(( 0 <= pX ) && (1 >= pX))
		{
			// pX is fine: position along the X axis can be set as this
			mXPositionOnMap = pX;
		}
		// test if pY is fine
		if(( 0 <= pY ) && (1 >= pY))
		{
			// pY is fine: position along the Y axis can be set as this
			mYPositionOnMap = pY;
		}
	}	
	
	// ==============================================
	// Internal functions
	// ==============================================
	
	/**
	 * this function is called when a new position from the GPS is received.
	 * This will takes action on the camera's view-point.
	 */
	public void notifyPositionDidChange(String pProvider, VgPosition pPosition) {
		// creates a new position
		final VgPosition lPosition = new VgPosition(pPosition);
		
		// post an event on the OpenGL thread (to take action on the camera)
		mSurfaceView.queueEvent( new Runnable() { public void run() {
			// True only when no position had been stored before this one, so only the first fix
			// triggers enable(). Later fixes never re-enable a tracker that disable() turned off.
			boolean lEnablePositionTrackerFlag = false;
			// Starts true; each check below can only veto the update, never restore it.
			boolean lUpdateCamera = true;
			// Reference value compared against mCurrentPosition, the same "no position yet" rule
			// used in enable().
			VgPosition lEmptyPos = new VgPosition();
			// check if we have a valid position so far.
			if( lEmptyPos.getMXOrLongitude() == mCurrentPosition.getMXOrLongitude() 
					&& lEmptyPos.getMYOrLatitude() == mCurrentPosition.getMYOrLatitude())
			{
				// this will be the first valid position: if a position tracing is set by the user, it should be started
				lEnablePositionTrackerFlag = true;
			}
			// copy previous position
			mPreviousPosition = new VgPosition(mCurrentPosition);
			// copy current position
			mCurrentPosition = new VgPosition(lPosition);
			// set a default value for z (i.e. the altitude over the floor)
			double lHeightRelativeToFloor = 2;
			// set the altitude of the current position to be "lHeightRealtiveToFloor" over the floor. 
			mCurrentPosition.setMZOrAltitude(lHeightRelativeToFloor);
			// did we register to enable the position tracker when a new valid position is received
			if(lEnablePositionTrackerFlag)			
			{
				// yes, enable it.
				// move the camera into the main thread
				Handler mainHandler = new Handler(Looper.getMainLooper());
				 
					// The first valid fix enables tracking, but through the main looper. This GL
					// event still sees mIsEnabled as it was, so the camera is not moved by this
					// pass. enable() then replays mCurrentPosition, which queues a second GL event
					// that does move it.
					Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						// Calling enable() again after the first fix is what notifies the listener
						// and saves the original pitch.
						enable();
					} 
				};
				mainHandler.post(myRunnable);
			}
			// Did we register to be enabled?
			if( mIsEnabled )
			{
				// yes
				// get the boundary's descriptors
				VgIDatabaseDatasetDescriptorVector lBoundaryDescriptors = mSurfaceView.getApplication().editEngine().editDatabase().getDatasetDescriptors();
				// Only the first dataset descriptor is used. With no descriptors, no boundary
				// check is made. The test treats a point as outside when it is farther from either
				// corner than the corners are from each other. Example: a diagonal of 100 and a
				// point 110 from the minimum corner means no camera update.
				if (lBoundaryDescriptors.size()>0)
				{
					// we have boundaries. get the position toolbox
					final VgPositionToolbox lPosToolbox = mSurfaceView.getApplication().editEngine().getPositionToolbox();
					// get the first boundary descriptor (there should only be one boundary!)
					VgIDatabaseDatasetDescriptor lBoundaryDescriptor = lBoundaryDescriptors.get(0);
					// Compute the distance between the minimum and maximum points of the boundary
					double lBoundaryDistance = lPosToolbox.computeDistance(lBoundaryDescriptor.getMMinimum(), lBoundaryDescriptor.getMMaximum());
					// Compute the distance between the minimum point of the boundary and the received position
					double lGpsAndBoundaryMinDistance = lPosToolbox.computeDistance(lBoundaryDescriptor.getMMinimum(), mCurrentPosition);
					// Compute the distance between the maximum point of the boundary and the received position
					double lGpsAndBoundaryMaxDistance = lPosToolbox.computeDistance(lBoundaryDescriptor.getMMaximum(), mCurrentPosition);
					// If one of these two distances are greater than the distance between the minimum and the maximum point of the boundary
					// the received position is outside the boundary
					if (lGpsAndBoundaryMinDistance > lBoundaryDistance || lGpsAndBoundaryMaxDistance > lBoundaryDistance)
					{
						// do not update the camera
						lUpdateCamera = false;
					}
				}
				// did we properly set the current layer?
				if( mCurrentLayer.length() == 0 )
				{
					// no: we don't have a layer to work on : a camera update cannot be done.
					lUpdateCamera = false;
				}
				// are we in global view?
				if( mLayerAndCameraHandler.isGlobalView())
				{
					// yes: a camera update cannot be done.
					lUpdateCamera = false;
				}
				// can the camera be updated?
				if(lUpdateCamera)
				{
					// yes
					// get a copy of the current viewpoint
					VgIViewPoint lViewPoint = new VgIViewPoint( mSurfaceView.getApplication().editEngine().editCamera().getViewpoint());
					// did we request to update the heading and we actually have a heading?
					if(mTrackingFlags.contains(VgMyPositionTrackerFlags.ePositionTrackerHeading)&&(mCurrentHeading != HEADING_UNDEFINED))
					{
						// The heading is applied only after at least one heading callback. A
						// reported heading equal to HEADING_UNDEFINED (-1) is treated as no
						// heading.
						lViewPoint.setMHeading(mCurrentHeading);
					}
					// did we request to update the pitch (and do we have a valid layer to work on? in global view do not apply the pitch)
					if(mTrackingFlags.contains(VgMyPositionTrackerFlags.ePositionTrackerPitch)&&(!mLayerAndCameraHandler.isGlobalView()))
					{
						// getPitch() is always within [-90, 0], because setPitch ignores values
						// outside that range.
						lViewPoint.setMPitch(getPitch());
					}
					// did we request to update the altitude over the ground?
					if(mTrackingFlags.contains(VgMyPositionTrackerFlags.ePositionTrackerAltitude))
					{
						// The altitude set here survives the position step below, because that
						// step backs up and restores the viewpoint altitude. The value comes from
						// setAltitude and is already clamped to the manipulator boundaries when
						// those are available.
						lViewPoint.getMPosition().setMZOrAltitude(getAltitude());
					}
					// did we request to update the position? 
					if( mTrackingFlags.contains(VgMyPositionTrackerFlags.ePositionTrackerPosition))
					{
						// yes: get the top and bottom offset from the surface view (used to center the device on one portion of the screen)
						long lTop = (long) (mLayerAndCameraHandler.getHeight()
								* (1 - mYPositionOnMap));
						// (0,0) is bottom left, so the top margin uses 1 - y. Example: height 1000
						// and y 0.25 give top 750 and bottom 250, which draws the position a
						// quarter of the way up. The cast to long truncates fractions.
						long lBottom = (long) (mLayerAndCameraHandler.getHeight() * mYPositionOnMap);
						// get the left and right offset from the surface view (used to center the device on one portion of the screen)
						long lLeft = (long) (mLayerAndCameraHandler.getWidth()
								* mXPositionOnMap);
						// Same rule horizontally: width 800 and x 0.5 give left 400 and right 400,
						// which centers the position.
						long lRight = (long) (mLayerAndCameraHandler.getWidth() * (1 - mXPositionOnMap));
						// create a position vector
						VgPositionVector pPos = new VgPositionVector();
						// Add current position to this vector
						pPos.add(mCurrentPosition);
						// backup the altitude of the viewpoint
						double lAltitude = lViewPoint.getMPosition().getMZOrAltitude();
						// Create the new viewpitn from the position vector
						lViewPoint = mSurfaceView.getApplication().editEngine().editCamera()
							.getViewpointFromPositions(
								pPos,
								lTop, lBottom,
								lLeft, lRight,
								lViewPoint.getMPitch(),
								lViewPoint.getMHeading()
								);
						// reset the altitude to its backed up value
						lViewPoint.getMPosition().setMZOrAltitude(lAltitude);
					}
					// process the viewpoint gotten from the GPS
					mLayerAndCameraHandler.gotoViewpoint(lViewPoint, mCurrentLayer, true);
				}
			}
		}
		});
	}

	/**
	 * this (callback) function is called when the floor (i.e. layer) is changed
	 */
	public void notifyFloorDidChange(String pProvider, String pFloor) {
		// is the valid as we must have a layer to work on?
		if(mIsEnabled && (!mLayerAndCameraHandler.getFocusedLayerName().contentEquals(pFloor)))
		{
			// notify the layer and camera handler that we want to focus the floor "pFloor"
			mLayerAndCameraHandler.gotoLayer(pFloor, true);
		}
		
		// Set the current layer
		mCurrentLayer = pFloor;
	}

	/**
	 * this (callback) function is unused
	 */
	public void notifyAccuracyDidChange(String pProvider, double pAccuracy) {
	}

	/**
	 * this (callback) function is unused
	 */
	public void notifyContextDidChange(String pProvider, int pContext) {
	}

	/**
	 * this (callback) function is called when the heading is changed
	 */
	public void notifyHeadingDidChange(String pProvider, double pHeading) {
		// set the camera's heading
		mCurrentHeading = pHeading;
	}

	/**
	 * this (callback) function is unused
	 */
	public void notifyStatusDidChange(String pProvider, int pStatus) {
	}

	/**
	 * this (callback) function is unused
	 */
	public void notifyLocationProviderEnabled(String pProvider) {
	}

	/**
	 * this (callback) function is unused
	 */
	public void notifyLocationProviderDisabled(String pProvider) {
	}

	// ==============================================
	// Variables
	// ==============================================
	/** The last position */
	protected VgPosition mCurrentPosition = new VgPosition();
	/** The position before the last position */
	protected VgPosition mPreviousPosition = new VgPosition();
	/** The altitude of the camera's view point when manipulated through the user position */
	double mAltitude;
	/** The pitch of the camera's view point when manipulated through the user position */
	double mPitch;
	/** The current heading */
	protected double mCurrentHeading;
	/** This is where VgMyPositionTracker gets moved to */
	float mXPositionOnMap;
	/** This is where VgMyPositionTracker gets moved to */
	float mYPositionOnMap;
	/** The layer on which the position was last acquired */
	protected String mCurrentLayer = "";
	/** Flag set when the VgMyPositionTracker is enabled. */
	protected Boolean mIsEnabled = false;
	/** Flags set by this object */
	protected Set<VgMyPositionTrackerFlags> mTrackingFlags;
	/** Original pitch. When the VgMyPositionTracker is disabled, the camera is set again onto the original pitch */
	double mOriginalPitch;
	/** The surface view that VgMyPositionTracker uses to act on the camera and change the view-point. */
	protected VgMySurfaceView mSurfaceView;
	/** The listener to be notified when the position tracker is enabled/disabled. */
	protected VgMyPositionTrackerListener mPositionTrackerListener = null;
	/** The class that will acts on the camera in depth */
	protected VgMyLayerAndCameraHandler mLayerAndCameraHandler;
	/** Constant value for "mCurrentHeading" while no heading has been received yet. */
	final static  double HEADING_UNDEFINED = -1;
	/** Constant value specific to the "mOriginalPitch" value: initialized with something that should not be a valid pitch. */
	final static double PITCH_UNDEFINED = 9999999d;

}
