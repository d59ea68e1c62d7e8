/*
 * Tracks the focused layer and whether the global or detailed view shows, and makes the engine's
 * layer visibility and camera pitch match. gotoLayer and switchView wrap each change in the
 * controller's fire calls, with the will-change call before the state moves and the did/changed
 * call after it, so listeners can read both states. Camera changes go through setViewpoint, which
 * also asks for a redraw. After release, switchView returns at once and refreshStackView and
 * animateCameraToViewPoint do nothing.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;

/**
 * Layers shown as a stack: the global view shows every floor at the stack pitch, the detailed
 * view shows the focused floor from above. It starts in the global view, focused on the first
 * layer. Changes are told to the controller's listeners, the layer left first.
 */
public class VgMyStackedLayerAndCameraHandler implements VgMyLayerAndCameraHandler {

    public enum VgMyConfigurableParam {
        eStackViewPitch,
        eLayerMaxSize
    }

    /**
     * Pitch used by the detailed view, in the same units as mStackViewPitch.
     */
    private static final double DETAILED_PITCH = -90;

    private VgMySurfaceView mSurfaceView;
    private VgMyBasicApplicationController mController;
    /**
     * mWidth and mHeight are only stored and returned by the getters.
     */
    private long mWidth;
    private long mHeight;
    private String mFocusedLayerName;
    private boolean mGlobalView = true;
    private float mStackViewPitch = -30;
    private float mLayerMaxSize = 1;

    public VgMyStackedLayerAndCameraHandler(VgMySurfaceView pSurfaceView, VgMyBasicApplicationController pController,
                                            int pWidth, int pHeight) {
        mSurfaceView = pSurfaceView;
        mController = pController;
        mWidth = pWidth;
        mHeight = pHeight;
        // A map without layers leaves the focus null; the first gotoLayer then reports the target
        // as both the layer left and the layer reached.
        VgLayerVector lLayers = layers();
        if (lLayers.size() > 0) {
            mFocusedLayerName = lLayers.get(0).getName();
        }
    }

    private VgLayerVector layers() {
        return mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
    }

    private VgICamera camera() {
        return mSurfaceView.getApplication().editEngine().editCamera();
    }

    public void setParam(VgMyConfigurableParam pParam, float pValue) {
        // Any value other than eStackViewPitch sets mLayerMaxSize.
        if (pParam == VgMyConfigurableParam.eStackViewPitch) {
            mStackViewPitch = pValue;
        } else {
            mLayerMaxSize = pValue;
        }
    }

    /**
     * Applies the stack parameters to the camera when the global view shows.
     */
    public void refreshStackView() {
        if (mGlobalView && mSurfaceView != null) {
            // Only the pitch of the current viewpoint changes; the position is kept. In the
            // detailed view nothing happens, and the new pitch takes effect at the next switch to
            // global.
            VgIViewPoint lViewPoint = camera().getViewpoint();
            lViewPoint.setMPitch(mStackViewPitch);
            setViewpoint(lViewPoint);
        }
    }

    private void setViewpoint(VgIViewPoint pViewPoint) {
        camera().setViewpoint(pViewPoint);
        mSurfaceView.requestRedraw();
    }

    /** The global view shows every floor, the detailed view the focused floor alone. */
    private void showLayers() {
        VgLayerVector lLayers = layers();
        for (int i = 0; i < lLayers.size(); i++) {
            // In the global view every layer is visible; otherwise only the layer whose name
            // equals the focus is.
            lLayers.get(i).setVisible(mGlobalView || lLayers.get(i).getName().equals(mFocusedLayerName));
        }
    }

    @Override
    public void release() {
        mSurfaceView = null;
        mController = null;
    }

    @Override
    public String getFocusedLayerName() {
        return mFocusedLayerName;
    }

    /**
     * An index out of the map's layers is ignored.
     */
    @Override
    public void gotoLayer(long pLayerId, boolean pAnimated) {
        VgLayerVector lLayers = layers();
        // Negative indexes and indexes at or past the layer count are dropped. The (int) cast
        // cannot overflow because the index is below size().
        if (pLayerId >= 0 && pLayerId < lLayers.size()) {
            gotoLayer(lLayers.get((int) pLayerId).getName(), pAnimated);
        }
    }

    /**
     * A name that is not one of the map's layers is ignored, so the layer left is always known.
     */
    @Override
    public void gotoLayer(String pLayerName, boolean pAnimated) {
        VgLayerVector lLayers = layers();
        boolean lKnown = false;
        for (int i = 0; i < lLayers.size(); i++) {
            lKnown |= lLayers.get(i).getName().equals(pLayerName);
        }
        if (!lKnown || mController == null) {
            return;
        }
        // With no focus yet, the target is reported as the layer left. Going to the already
        // focused layer still fires both events and redraws.
        String lFrom = mFocusedLayerName == null ? pLayerName : mFocusedLayerName;
        // Fired before mFocusedLayerName changes, so listeners still read the old focus.
        mController.fireLayerWillChange(lFrom, pLayerName);
        mFocusedLayerName = pLayerName;
        showLayers();
        mSurfaceView.requestRedraw();
        mController.fireLayerChanged(lFrom, pLayerName);
    }

    @Override
    public void gotoLookAtPosition(VgPosition pLookAtPosition, String pLayerName, boolean pAnimated) {
        VgIViewPoint lViewPoint = camera().getViewpoint();
        // Only the position of the current viewpoint is replaced; its orientation is kept.
        lViewPoint.setMPosition(pLookAtPosition);
        gotoViewpoint(lViewPoint, pLayerName, pAnimated);
    }

    @Override
    public void gotoViewpoint(VgIViewPoint pViewPoint, String pLayerName, boolean pAnimated) {
        // A null layer name keeps the current focus and only moves the camera.
        if (pLayerName != null) {
            gotoLayer(pLayerName, pAnimated);
        }
        animateCameraToViewPoint(pViewPoint, 1.0f, pAnimated);
    }

    /**
     * The camera is moved at once: nothing is drawn in between.
     */
    @Override
    public void animateCameraToViewPoint(VgIViewPoint pViewPoint, float pDuration, boolean pAnimated) {
        if (mSurfaceView != null && pViewPoint != null) {
            setViewpoint(pViewPoint);
        }
    }

    @Override
    public VgIViewPoint getCameraStartViewPoint() {
        return mController.getCameraStartViewPoint();
    }

    @Override
    public void switchToDetailedView(boolean pAnimated) {
        switchView(false);
    }

    @Override
    public void switchToGlobalView(boolean pAnimated) {
        switchView(true);
    }

    private void switchView(boolean pToGlobal) {
        // Asking for the view already showing does nothing and fires no events.
        if (mGlobalView == pToGlobal || mController == null) {
            return;
        }
        // The argument is true when going to the detailed view, both here and in
        // fireViewDidChange.
        mController.fireViewWillChange(!pToGlobal);
        mGlobalView = pToGlobal;
        showLayers();
        VgIViewPoint lViewPoint = camera().getViewpoint();
        // Only the pitch changes: mStackViewPitch for the global view, DETAILED_PITCH for the
        // detailed view. Position and heading are kept.
        lViewPoint.setMPitch(pToGlobal ? mStackViewPitch : DETAILED_PITCH);
        setViewpoint(lViewPoint);
        mController.fireViewDidChange(!pToGlobal);
    }

    @Override
    public boolean isGlobalView() {
        return mGlobalView;
    }

    @Override
    public void refreshParameters(long pWidth, long pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override
    public long getWidth() {
        return mWidth;
    }

    @Override
    public long getHeight() {
        return mHeight;
    }
}
