/*
 * Keeps one map point in step with a location provider's notifications. The constructor registers
 * the texture and marker under the given name. The point is created on the first position, with
 * the floor and visibility last reported, and later notifications move it, change its layer or
 * show and hide it. The synchronized methods share mAvatar, mFloor and mEnabled, so notifications
 * from different threads can't create the point twice or lose a floor or visibility that came in
 * before it.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;

/**
 * An avatar that follows a location provider: it is put on the map at the first position, moves
 * with each new one, takes the floor the provider gives, and shows only while the provider is
 * enabled.
 */
public class VgMyAvatarDisplay implements VgMyLocationListener {

    private VgMySurfaceView mSurfaceView;
    private final VgMyTextureLoader mTextureLoader;
    private final VgMyGeometryManager mGeometryManager;
    private final String mName;
    private VgPointRefPtr mAvatar;
    private String mFloor;
    private boolean mEnabled = true;

    public VgMyAvatarDisplay(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, VgMyGeometryManager pGeometryManager,
                             String pName, int pDrawable) {
        mSurfaceView = pSurfaceView;
        mTextureLoader = pTextureLoader;
        mGeometryManager = pGeometryManager;
        mName = pName;
        // Image and marker are both keyed by the name, which is how getMarker finds the marker
        // again when the point is made.
        mTextureLoader.setImage(pName, pDrawable);
        mTextureLoader.setMarker(pName, pName);
    }

    public VgPointRefPtr getAvatar() {
        return mAvatar;
    }

    @Override
    public synchronized void notifyPositionDidChange(String pProviderName, VgPosition pPosition) {
        if (mAvatar == null) {
            // The point appears only with the first position, so a floor or enabled state reported
            // earlier is applied here; a floor never reported is passed as null.
            mAvatar = mGeometryManager.createPoint(mTextureLoader.getMarker(mName), pPosition, mFloor);
            mAvatar.get().setVisible(mEnabled);
        } else {
            mAvatar.setPosition(pPosition);
        }
        // Asks the surface to redraw so the moved or new point shows.
        mSurfaceView.requestRedraw();
    }

    @Override
    public void notifyAccuracyDidChange(String pProviderName, double pAccuracy) {
    }

    @Override
    public void notifyStatusDidChange(String pProviderName, int pStatus) {
    }

    @Override
    public void notifyHeadingDidChange(String pProviderName, double pHeading) {
    }

    @Override
    public synchronized void notifyFloorDidChange(String pProviderName, String pFloor) {
        // Kept even before the point exists, so its creation uses it.
        mFloor = pFloor;
        if (mAvatar != null) {
            // Moves the existing point onto the layer that the floor names.
            mAvatar.setLayer(mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(pFloor));
        }
    }

    @Override
    public void notifyContextDidChange(String pProviderName, int pContext) {
    }

    @Override
    public void notifyLocationProviderEnabled(String pProviderName) {
        setEnabled(true);
    }

    @Override
    public void notifyLocationProviderDisabled(String pProviderName) {
        setEnabled(false);
    }

    private synchronized void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
        if (mAvatar != null) {
            mAvatar.get().setVisible(pEnabled);
        }
    }
}
