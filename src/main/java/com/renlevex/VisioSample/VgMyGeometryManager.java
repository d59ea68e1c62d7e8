/*
 * Creates marker points on the map through the engine's instance factory and keeps every point it
 * made. This lets removePoint or release hide them later. All methods lock the manager, so points
 * can be created and removed from different threads. Once release has run, the surface view is
 * gone, so createPoint must not be called again.
 */
package com.renlevex.VisioSample;

import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the marker points that the blocks put on the map (route ends, avatars) and keeps them,
 * so that they can be taken off the map again.
 */
public class VgMyGeometryManager {

    private VgMySurfaceView mSurfaceView;
    private final List<VgPointRefPtr> mPoints = new ArrayList<VgPointRefPtr>();

    public VgMyGeometryManager(VgMySurfaceView pSurfaceView) {
        mSurfaceView = pSurfaceView;
    }

    /**
     * A point drawn on top, at an absolute altitude, with the given marker (none when null), on
     * the named layer (none when null).
     */
    public synchronized VgPointRefPtr createPoint(VgMarkerDescriptorRefPtr pMarker, VgPosition pPosition, String pLayerName) {
        // The engine is fetched on each call, through the surface view that release sets to null.
        VgIEngine lEngine = mSurfaceView.getApplication().editEngine();
        VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
        lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        lDescriptor.setMDrawOnTop(true);
        if (pMarker != null) {
            lDescriptor.getMMarkerDescriptors().add(pMarker);
        }
        VgPointRefPtr lPoint = lEngine.editInstanceFactory().instantiate(lDescriptor);
        if (pLayerName != null) {
            // The layer is looked up by name. A null name leaves the point on no layer.
            lPoint.setLayer(lEngine.editLayerManager().editLayer(pLayerName));
        }
        lPoint.setPosition(pPosition);
        mPoints.add(lPoint);
        return lPoint;
    }

    public synchronized void removePoint(VgPointRefPtr pPoint) {
        // The point is hidden, not destroyed, and it is dropped from the list so that release does
        // not touch it again.
        pPoint.get().setVisible(false);
        mPoints.remove(pPoint);
    }

    public synchronized void release() {
        // release hides every point that is still held before it forgets them.
        for (VgPointRefPtr lPoint : mPoints) {
            lPoint.get().setVisible(false);
        }
        mPoints.clear();
        mSurfaceView = null;
    }
}
