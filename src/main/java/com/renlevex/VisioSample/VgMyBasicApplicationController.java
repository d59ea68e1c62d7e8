/*
 * Holds the map's building blocks and sits between the screen and them. setup loads the map from
 * the configuration file, secret code and licence URL that were set beforehand, then fits the
 * camera over every dataset. Layer and camera calls are passed on to the handler, and the fire
 * methods tell every listener, passing the controller itself. Route points go to the route
 * creator, which computes a route once both ends are set. mRouteCallback sends the result to the
 * route displays and asks the navigation creator for a navigation. mNavigationListener then shows
 * the new navigation on the instruction displays. Until a block is set, and after release, the
 * calls meant for it do nothing or return null, false or 0.
 */
package com.renlevex.VisioSample;

import android.app.Activity;

import com.renlevex.VisioSample.Blocks.VgMyNavigationHelper;
import com.renlevex.VisioSample.Blocks.VgMyRouteStyler;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyInstructionDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyNavigationCreator;
import com.renlevex.VisioSample.Interfaces.VgMyNavigationListener;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.Interfaces.VgMyRouteDisplay;
import com.renlevex.libVisioMove.VgIDatabaseDatasetDescriptorVector;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgINavigationRequestParameters;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties the map's blocks together: it loads the map, hands layer and camera work to the layer
 * handler and tells the layer/camera listeners, and runs routes: a route computed by the route
 * creator goes to the route displays and to the navigation creator, whose navigation goes to the
 * instruction displays.
 */
public class VgMyBasicApplicationController implements VgMyLayerAndCameraHandler, VgMyRouteCreator {

    private final Activity mActivity;
    private final VgMySurfaceView mSurfaceView;

    /**
     * These three values are read only by setup, so they must be set before it is called.
     */
    private String mConfigurationFile;
    private String mLicenseUrl;
    private long mSecretCode;
    /**
     * This flag stays false until setup loads the map, and each call to setup sets it again.
     */
    private boolean mIsVisioMoveValid;
    /**
     * This stays null until setup succeeds, and getCameraStartViewPoint falls back to a new
     * default viewpoint while it is null.
     */
    private VgIViewPoint mStartViewPoint;

    /**
     * The handler is null until setLayerAndCameraHandler and again after release, and every layer
     * and camera call checks it.
     */
    private VgMyLayerAndCameraHandler mLayerAndCameraHandler;
    private final List<VgMyLayerAndCameraListener> mLayerAndCameraListeners = new ArrayList<VgMyLayerAndCameraListener>();
    private VgMyAnchoredDisplay mAnchoredDisplay;

    /**
     * The route creator is null until setRouteCreator and again after release, and every route
     * call checks it.
     */
    private VgMyRouteCreator mRouteCreator;
    private final List<VgMyRouteDisplay> mRouteDisplays = new ArrayList<VgMyRouteDisplay>();
    private VgMyNavigationCreator mNavigationCreator;
    private final List<VgMyInstructionDisplay> mInstructionDisplays = new ArrayList<VgMyInstructionDisplay>();

    /** The navigation of the current route, null while there is none. */
    public VgINavigationRefPtr mNavigation;

    /** Told of each route result after the controller (the screen that shows the map). */
    public VgMyRoutingHelper.VgMyRouteCallback mRouteListener;

    /** Told by the routing helper of each route result. */
    public final VgMyRoutingHelper.VgMyRouteCallback mRouteCallback = new VgMyRoutingHelper.VgMyRouteCallback() {
        @Override
        public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {
            // The loop walks a copy, so a display added or removed while a route is being drawn
            // does not disturb it.
            for (VgMyRouteDisplay lDisplay : new ArrayList<VgMyRouteDisplay>(mRouteDisplays)) {
                lDisplay.createRouteObjects(pRoute);
            }
            // The navigation does not come back here. It arrives later through
            // mNavigationListener, and only when the creator is a VgMyNavigationHelper.
            if (mNavigationCreator != null) {
                VgINavigationRequestParameters lParameters = new VgINavigationRequestParameters();
                lParameters.setMRoute(pRoute);
                mNavigationCreator.createNavigation(lParameters);
            }
            // The screen's listener is told last, after the displays have drawn the route and the
            // navigation has been requested.
            if (mRouteListener != null) {
                mRouteListener.notifyRouteComputed(pStatus, pRoute);
            }
        }

        @Override
        public void notifyRouteFailed() {
            // A failed route drops the current navigation but leaves the route and instruction
            // displays as they were.
            mNavigation = null;
            if (mRouteListener != null) {
                mRouteListener.notifyRouteFailed();
            }
        }
    };

    private final VgMyNavigationListener mNavigationListener = new VgMyNavigationListener() {
        @Override
        public void notifyNavigationCreated(VgINavigationRefPtr pNavigation) {
            mNavigation = pNavigation;
            // Every registered display shows instruction 0 of the new navigation, provided the
            // navigation has at least one instruction.
            for (VgMyInstructionDisplay lDisplay : instructionDisplays()) {
                showNavigation(lDisplay);
            }
        }

        @Override
        public void notifyNavigationDestroyed(VgINavigationRefPtr pNavigation) {
            // This is a reference comparison, so destroying a navigation that was already replaced
            // leaves the current one in place.
            if (mNavigation == pNavigation) {
                mNavigation = null;
            }
        }
    };

    public VgMyBasicApplicationController(Activity pActivity, VgMySurfaceView pSurfaceView) {
        mActivity = pActivity;
        mSurfaceView = pSurfaceView;
    }

    //==========================================================================
    // Setup

    public void setConfigurationFile(String pConfigurationFile) {
        mConfigurationFile = pConfigurationFile;
    }

    public void setLicenseUrl(String pLicenseUrl) {
        mLicenseUrl = pLicenseUrl;
    }

    public void setSecretCode(long pSecretCode) {
        mSecretCode = pSecretCode;
    }

    /**
     * Loads the map; on success the camera looks straight down at the middle of the map, and that
     * viewpoint is the start viewpoint.
     */
    public boolean setup() {
        VgIEngine lEngine = mSurfaceView.getApplication().editEngine();
        // When the load fails, the camera is left untouched and false is returned.
        mIsVisioMoveValid = lEngine.editDatabase().loadConfiguration(mConfigurationFile, mSecretCode, mLicenseUrl);
        if (mIsVisioMoveValid) {
            VgPositionVector lBounds = new VgPositionVector();
            VgIDatabaseDatasetDescriptorVector lDatasets = lEngine.editDatabase().getDatasetDescriptors();
            // Each dataset adds its minimum and maximum corner, so two datasets give four
            // positions, and the viewpoint is fitted to all of them.
            for (int i = 0; i < lDatasets.size(); i++) {
                lBounds.add(lDatasets.get(i).getMMinimum());
                lBounds.add(lDatasets.get(i).getMMaximum());
            }
            mStartViewPoint = lEngine.editCamera().getViewpointFromPositions(lBounds, 0, 0, 0, 0, -90, 0);
            lEngine.editCamera().setViewpoint(mStartViewPoint);
            mSurfaceView.requestRedraw();
        }
        return mIsVisioMoveValid;
    }

    public boolean isVisioMoveValid() {
        return mIsVisioMoveValid;
    }

    public boolean hasMapModule() {
        // queryModule returns null when the named module is absent. The three checks differ only
        // in the name they look up.
        return mSurfaceView.getApplication().editModuleManager().queryModule("Map") != null;
    }

    public boolean hasRoutingModule() {
        return mSurfaceView.getApplication().editModuleManager().queryModule("Routing") != null;
    }

    public boolean hasNavigationModule() {
        return mSurfaceView.getApplication().editModuleManager().queryModule("Navigation") != null;
    }

    //==========================================================================
    // Layer and camera

    public synchronized void addLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
        // A listener that is already registered is not added again, so it is told only once per
        // event.
        if (!mLayerAndCameraListeners.contains(pListener)) {
            mLayerAndCameraListeners.add(pListener);
        }
    }

    public synchronized void removeLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
        mLayerAndCameraListeners.remove(pListener);
    }

    // Listeners may remove themselves while they are told, so a copy is walked.
    private synchronized List<VgMyLayerAndCameraListener> layerAndCameraListeners() {
        return new ArrayList<VgMyLayerAndCameraListener>(mLayerAndCameraListeners);
    }

    /**
     * The handler tells the listeners through these, with the layer left first and the layer
     * reached second.
     */
    public void fireLayerWillChange(String pLayerFrom, String pLayerTo) {
        // Each listener receives this controller as the handler, not the inner handler that raised
        // the event.
        for (VgMyLayerAndCameraListener lListener : layerAndCameraListeners()) {
            lListener.layerWillChangeFrom(this, pLayerFrom, pLayerTo);
        }
    }

    public void fireLayerChanged(String pLayerFrom, String pLayerTo) {
        for (VgMyLayerAndCameraListener lListener : layerAndCameraListeners()) {
            lListener.layerChangedTo(this, pLayerFrom, pLayerTo);
        }
    }

    /**
     * pToDetailed is true when the view goes from the global view to the detailed one.
     */
    public void fireViewWillChange(boolean pToDetailed) {
        for (VgMyLayerAndCameraListener lListener : layerAndCameraListeners()) {
            lListener.viewWillChange(this, pToDetailed);
        }
    }

    public void fireViewDidChange(boolean pToDetailed) {
        for (VgMyLayerAndCameraListener lListener : layerAndCameraListeners()) {
            lListener.viewDidChange(this, pToDetailed);
        }
    }

    public void setLayerAndCameraHandler(VgMyLayerAndCameraHandler pHandler) {
        mLayerAndCameraHandler = pHandler;
    }

    public void setAnchoredDisplay(VgMyAnchoredDisplay pAnchoredDisplay) {
        mAnchoredDisplay = pAnchoredDisplay;
    }

    @Override
    public String getFocusedLayerName() {
        // This returns null while no handler is set.
        return mLayerAndCameraHandler == null ? null : mLayerAndCameraHandler.getFocusedLayerName();
    }

    @Override
    public void gotoLayer(long pLayerId, boolean pAnimated) {
        // These calls do nothing while no handler is set. The same holds for the other goto and
        // animate calls below.
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLayer(pLayerId, pAnimated);
        }
    }

    @Override
    public void gotoLayer(String pLayerName, boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLayer(pLayerName, pAnimated);
        }
    }

    @Override
    public void gotoLookAtPosition(VgPosition pLookAtPosition, String pLayerName, boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLookAtPosition(pLookAtPosition, pLayerName, pAnimated);
        }
    }

    @Override
    public void gotoViewpoint(VgIViewPoint pViewPoint, String pLayerName, boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoViewpoint(pViewPoint, pLayerName, pAnimated);
        }
    }

    @Override
    public void animateCameraToViewPoint(VgIViewPoint pViewPoint, float pDuration, boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.animateCameraToViewPoint(pViewPoint, pDuration, pAnimated);
        }
    }

    @Override
    public VgIViewPoint getCameraStartViewPoint() {
        // Before a successful setup, this returns a new default viewpoint. Otherwise it returns a
        // new object built from the start viewpoint, never the stored instance.
        return mStartViewPoint == null ? new VgIViewPoint() : new VgIViewPoint(mStartViewPoint);
    }

    /**
     * Camera moves are applied at once, so none is ever pending.
     */
    public boolean isPendingAnimation() {
        return false;
    }

    @Override
    public void switchToDetailedView(boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.switchToDetailedView(pAnimated);
        }
    }

    @Override
    public void switchToGlobalView(boolean pAnimated) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.switchToGlobalView(pAnimated);
        }
    }

    @Override
    public boolean isGlobalView() {
        // This reports false, which means the detailed view, while no handler is set.
        return mLayerAndCameraHandler != null && mLayerAndCameraHandler.isGlobalView();
    }

    @Override
    public void refreshParameters(long pWidth, long pHeight) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.refreshParameters(pWidth, pHeight);
        }
    }

    @Override
    public long getWidth() {
        // The width and height are 0 while no handler is set.
        return mLayerAndCameraHandler == null ? 0 : mLayerAndCameraHandler.getWidth();
    }

    @Override
    public long getHeight() {
        return mLayerAndCameraHandler == null ? 0 : mLayerAndCameraHandler.getHeight();
    }

    //==========================================================================
    // Routes and navigation

    public void setRouteCreator(VgMyRouteCreator pRouteCreator) {
        mRouteCreator = pRouteCreator;
    }

    public VgMyRouteCreator getRouteCreator() {
        return mRouteCreator;
    }

    public synchronized void addRouteDisplay(VgMyRouteDisplay pRouteDisplay) {
        // Unlike the other lists, this one has no duplicate check, so a display added twice is
        // called twice per route.
        mRouteDisplays.add(pRouteDisplay);
    }

    public synchronized void clearRouteDisplay() {
        // This removes each display's drawn route but keeps the display registered for the next
        // route.
        for (VgMyRouteDisplay lDisplay : mRouteDisplays) {
            lDisplay.clear();
        }
    }

    public void setNavigationCreator(VgMyNavigationCreator pNavigationCreator) {
        mNavigationCreator = pNavigationCreator;
        // Only a VgMyNavigationHelper gets the listener. With any other creator, mNavigation never
        // changes when a navigation is created.
        if (pNavigationCreator instanceof VgMyNavigationHelper) {
            ((VgMyNavigationHelper) pNavigationCreator).setNavigationListener(mNavigationListener);
        }
    }

    private synchronized List<VgMyInstructionDisplay> instructionDisplays() {
        return new ArrayList<VgMyInstructionDisplay>(mInstructionDisplays);
    }

    private void showNavigation(VgMyInstructionDisplay pDisplay) {
        // mNavigation is read once, so the null check and the calls below see the same navigation
        // even if another thread clears the field.
        VgINavigationRefPtr lNavigation = mNavigation;
        if (lNavigation != null && lNavigation.getNumInstructions() > 0) {
            pDisplay.updateWithInstruction(lNavigation, 0);
            pDisplay.show();
        }
    }

    /**
     * A display added while there is a navigation shows it at once.
     */
    public void addInstructionDisplay(VgMyInstructionDisplay pDisplay) {
        // A null display is ignored, and one that is already registered is not added twice.
        if (pDisplay == null) {
            return;
        }
        synchronized (this) {
            if (!mInstructionDisplays.contains(pDisplay)) {
                mInstructionDisplays.add(pDisplay);
            }
        }
        // This runs outside the lock. The display shows instruction 0 at once when a navigation
        // with instructions exists, and otherwise it waits for the next navigation.
        showNavigation(pDisplay);
    }

    public void removeAllInstructionDisplays() {
        // The displays are hidden before they are unregistered. The current navigation is kept, so
        // a display added later still shows it.
        for (VgMyInstructionDisplay lDisplay : instructionDisplays()) {
            lDisplay.hide();
        }
        synchronized (this) {
            mInstructionDisplays.clear();
        }
    }

    /**
     * Ends the navigation: the displays stay registered but show nothing.
     */
    public void clearInstructionDisplays() {
        // The next navigation that is created is shown again on these same displays.
        mNavigation = null;
        for (VgMyInstructionDisplay lDisplay : instructionDisplays()) {
            lDisplay.clear();
        }
    }

    //==========================================================================
    // VgMyRouteCreator: handed to the route creator. A route is computed again as soon as both
    // its start and its end are set.

    @Override
    public boolean setRoutePoint(int pRoutePoint, VgPosition pPosition) {
        // Without a route creator, this returns false and no route is computed.
        boolean lResult = mRouteCreator != null && mRouteCreator.setRoutePoint(pRoutePoint, pPosition);
        computeRouteWhenComplete(lResult);
        return lResult;
    }

    @Override
    public boolean setRoutePoint(int pRoutePoint, String pPositionName) {
        boolean lResult = mRouteCreator != null && mRouteCreator.setRoutePoint(pRoutePoint, pPositionName);
        computeRouteWhenComplete(lResult);
        return lResult;
    }

    private void computeRouteWhenComplete(boolean pPointSet) {
        // mRouteCreator cannot be null here, because pPointSet is true only when it existed. For
        // example, setting START computes nothing, then setting END computes the route, and moving
        // START again recomputes it because END is still set.
        if (pPointSet && mRouteCreator.isRoutePointSet(RoutePoint.START) && mRouteCreator.isRoutePointSet(RoutePoint.END)) {
            mRouteCreator.computeRoute();
        }
    }

    @Override
    public void resetRoutePoint(int pRoutePoint) {
        if (mRouteCreator != null) {
            mRouteCreator.resetRoutePoint(pRoutePoint);
        }
    }

    @Override
    public boolean isRoutePointSet(int pRoutePoint) {
        // This returns false while no route creator is set.
        return mRouteCreator != null && mRouteCreator.isRoutePointSet(pRoutePoint);
    }

    @Override
    public void resetRoutingRequestParameters() {
        if (mRouteCreator != null) {
            mRouteCreator.resetRoutingRequestParameters();
        }
    }

    @Override
    public VgIRouteRequestParameters editRoutingRequestParameters() {
        // This returns null while no route creator is set.
        return mRouteCreator == null ? null : mRouteCreator.editRoutingRequestParameters();
    }

    @Override
    public void computeRoute() {
        if (mRouteCreator != null) {
            mRouteCreator.computeRoute();
        }
    }

    @Override
    public void setRouteWidth(float pRouteWidth) {
        if (mRouteCreator != null) {
            mRouteCreator.setRouteWidth(pRouteWidth);
        }
    }

    @Override
    public void setRouteMarkerHeight(float pRouteMarkerHeight) {
        if (mRouteCreator != null) {
            mRouteCreator.setRouteMarkerHeight(pRouteMarkerHeight);
        }
    }

    @Override
    public void setRouteStyle(VgMyRouteStyler.RouteStyle pRouteStyle, boolean pApplyOnCurrentRoute) {
        if (mRouteCreator != null) {
            mRouteCreator.setRouteStyle(pRouteStyle, pApplyOnCurrentRoute);
        }
    }

    @Override
    public void setAvoidStairs(boolean pAvoidStairs) {
        if (mRouteCreator != null) {
            mRouteCreator.setAvoidStairs(pAvoidStairs);
        }
    }

    @Override
    public VgMyRouteStyler.RouteStyle getRouteStyle() {
        return mRouteCreator == null ? null : mRouteCreator.getRouteStyle();
    }

    /**
     * Releases every block the controller holds.
     */
    @Override
    public void release() {
        // Each block is released and its field cleared, so later calls become no-ops.
        // mRouteListener is not cleared.
        if (mRouteCreator != null) {
            mRouteCreator.release();
            mRouteCreator = null;
        }
        for (VgMyRouteDisplay lDisplay : mRouteDisplays) {
            lDisplay.release();
        }
        mRouteDisplays.clear();
        if (mNavigationCreator != null) {
            mNavigationCreator.release();
            mNavigationCreator = null;
        }
        // The instruction displays are walked through a copy, as elsewhere, before the list is
        // emptied.
        for (VgMyInstructionDisplay lDisplay : instructionDisplays()) {
            lDisplay.release();
        }
        mInstructionDisplays.clear();
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.release();
            mAnchoredDisplay = null;
        }
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.release();
            mLayerAndCameraHandler = null;
        }
        mLayerAndCameraListeners.clear();
        mNavigation = null;
    }
}
