/*
 * Stores route points as positions with layer names, turns them into request parameters when
 * computeRoute runs, asks the "Routing" module, and reports the outcome to the callback. As a
 * route display it places one marker per point of a computed route through the geometry manager.
 * It keeps those markers in mRoutePoints so clear, show and hide can reach them. The constructor
 * registers the textures, so the texture loader must be usable at construction time.
 */
package com.renlevex.VisioSample.Blocks;

import com.pritalia.R;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.Interfaces.VgMyRouteDisplay;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRouteConstRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates routes and shows them. A route goes through its points in order: START, the stops
 * that are set, END. A point is a position (its layer is the one whose height range holds its
 * altitude, else the focused layer) or a place id. The route's start, end and stops are marked
 * with the "start", "end" and "waypoint" textures.
 */
public class VgMyRoutingHelper implements VgMyRouteCreator, VgMyRouteDisplay {

    /**
     * Told of each route result.
     */
    public interface VgMyRouteCallback {
        void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute);

        void notifyRouteFailed();
    }

    private VgMySurfaceView mSurfaceView;
    private VgMyTextureLoader mTextureLoader;
    private VgMyGeometryManager mGeometryManager;
    private VgMyRouteCallback mRouteCallback;
    private VgMyBasicApplicationController mController;

    /**
     * Indexed from RoutePoint.START to RoutePoint.END; a null entry means that point is unset.
     * mLayers holds the layer name for the same index.
     */
    private final VgPosition[] mPositions = new VgPosition[RoutePoint.END + 1];
    private final String[] mLayers = new String[RoutePoint.END + 1];
    /**
     * Kept between computeRoute calls so edits made through editRoutingRequestParameters apply.
     * Only its point list is cleared and refilled on each call.
     */
    private VgIRouteRequestParameters mParameters = new VgIRouteRequestParameters();
    private float mRouteWidth = 3.f;
    /**
     * Added to each marker's altitude so markers sit above the route. For example, a route point
     * at altitude 2 with the default 1 gets a marker at 3.
     */
    private float mRouteMarkerHeight = 1.f;
    private boolean mAvoidStairs;
    private VgMyRouteStyler.RouteStyle mRouteStyle = VgMyRouteStyler.RouteStyle.eDefault;
    private final List<VgPointRefPtr> mRoutePoints = new ArrayList<VgPointRefPtr>();
    /**
     * Also applied to markers created later, so a route built while hidden stays hidden.
     */
    private boolean mVisible = true;

    public VgMyRoutingHelper(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, VgMyGeometryManager pGeometryManager,
                             VgMyRouteCallback pRouteCallback, VgMyBasicApplicationController pController) {
        mSurfaceView = pSurfaceView;
        mTextureLoader = pTextureLoader;
        mGeometryManager = pGeometryManager;
        mRouteCallback = pRouteCallback;
        mController = pController;
        loadTextures();
    }

    /**
     * Sets the route's textures to their defaults.
     */
    public void loadTextures() {
        mTextureLoader.setImage("start", R.drawable.track_start);
        mTextureLoader.setImage("end", R.drawable.track_end);
        mTextureLoader.setImage("track", R.drawable.smartart_track);
        mTextureLoader.setImage("trackBase", R.drawable.smartart_track);
        mTextureLoader.setImage("waypoint", R.drawable.pin_green);
        // Each marker takes the image of the same name registered just above.
        for (String lName : new String[]{"start", "end", "waypoint"}) {
            mTextureLoader.setMarker(lName, lName);
        }
    }

    public VgMyTextureLoader getTextureLoader() {
        return mTextureLoader;
    }

    private VgIMapModule mapModule() {
        return libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
    }

    /**
     * Returns the first layer, in the layer manager's order, whose range [min, max) holds the
     * altitude. The lower bound is inclusive and the upper exclusive: with ranges [0,3) and [3,6),
     * altitude 3 falls in the second layer. Layers whose range query fails are skipped. If no
     * layer matches, the controller's focused layer is used.
     */
    private String layerAtAltitude(double pAltitude) {
        VgIMapModule lMapModule = mapModule();
        VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
        float[] lMax = new float[1];
        float[] lMin = new float[1];
        for (int i = 0; i < lLayers.size(); i++) {
            String lName = lLayers.get(i).getName();
            // getHeightRangeForLayer writes the maximum first, then the minimum, into the
            // one-element arrays.
            if (lMapModule.getHeightRangeForLayer(lName, lMax, lMin) && pAltitude >= lMin[0] && pAltitude < lMax[0]) {
                return lName;
            }
        }
        return mController.getFocusedLayerName();
    }

    private static boolean isIndex(int pRoutePoint) {
        return pRoutePoint >= RoutePoint.START && pRoutePoint <= RoutePoint.END;
    }

    @Override
    public boolean setRoutePoint(int pRoutePoint, VgPosition pPosition) {
        if (!isIndex(pRoutePoint) || pPosition == null) {
            return false;
        }
        // The position is copied, so later changes to the caller's object do not move the stored
        // point.
        mPositions[pRoutePoint] = new VgPosition(pPosition);
        // The layer is fixed now, when the point is set, so later focus changes do not alter it.
        mLayers[pRoutePoint] = layerAtAltitude(pPosition.getMZOrAltitude());
        return true;
    }

    /**
     * False for a place the map doesn't hold.
     */
    @Override
    public boolean setRoutePoint(int pRoutePoint, String pPositionName) {
        VgPlaceDescriptor lPlace = new VgPlaceDescriptor();
        // queryPlaceDescriptor fills lPlace. The place's viewpoint position and layer name then
        // become the point.
        if (!isIndex(pRoutePoint) || pPositionName == null || !mapModule().queryPlaceDescriptor(pPositionName, lPlace)) {
            return false;
        }
        mPositions[pRoutePoint] = new VgPosition(lPlace.getMViewpoint().getMPosition());
        mLayers[pRoutePoint] = lPlace.getMLayerName();
        return true;
    }

    @Override
    public void resetRoutePoint(int pRoutePoint) {
        if (isIndex(pRoutePoint)) {
            mPositions[pRoutePoint] = null;
            mLayers[pRoutePoint] = null;
        }
    }

    @Override
    public boolean isRoutePointSet(int pRoutePoint) {
        return isIndex(pRoutePoint) && mPositions[pRoutePoint] != null;
    }

    public void clearRoutePoints() {
        for (int i = RoutePoint.START; i <= RoutePoint.END; i++) {
            resetRoutePoint(i);
        }
    }

    @Override
    public void resetRoutingRequestParameters() {
        // Discards every edit made through editRoutingRequestParameters.
        mParameters = new VgIRouteRequestParameters();
    }

    @Override
    public VgIRouteRequestParameters editRoutingRequestParameters() {
        return mParameters;
    }

    /**
     * Needs START and END; the result goes to the callback.
     */
    @Override
    public void computeRoute() {
        // The route stays null when START or END is unset, when the module is missing, or when the
        // module returns null. All of these cases are reported as notifyRouteFailed.
        VgIRouteRefPtr lRoute = null;
        if (isRoutePointSet(RoutePoint.START) && isRoutePointSet(RoutePoint.END)) {
            // Clearing first stops points from an earlier call from piling up in the reused
            // parameters.
            mParameters.clearPoints();
            // Points are added in index order and unset stops are skipped. For example, with
            // START, one middle stop and END set, three points are sent, in that order.
            for (int i = RoutePoint.START; i <= RoutePoint.END; i++) {
                if (mPositions[i] != null) {
                    mParameters.addPoint(mPositions[i], mLayers[i]);
                }
            }
            VgIRoutingModule lRouting = libVisioMove.castToIRoutingModule(
                    mSurfaceView.getApplication().editModuleManager().queryModule("Routing"));
            lRoute = lRouting == null ? null : lRouting.computeRoute(mParameters);
        }
        if (lRoute == null) {
            mRouteCallback.notifyRouteFailed();
        } else {
            mRouteCallback.notifyRouteComputed(VgRouteRequestStatus.eSuccess, lRoute);
        }
    }

    @Override
    public void setRouteWidth(float pRouteWidth) {
        mRouteWidth = pRouteWidth;
    }

    @Override
    public void setRouteMarkerHeight(float pRouteMarkerHeight) {
        mRouteMarkerHeight = pRouteMarkerHeight;
    }

    @Override
    public void setRouteStyle(VgMyRouteStyler.RouteStyle pRouteStyle, boolean pApplyOnCurrentRoute) {
        mRouteStyle = pRouteStyle;
    }

    @Override
    public void setAvoidStairs(boolean pAvoidStairs) {
        mAvoidStairs = pAvoidStairs;
    }

    @Override
    public VgMyRouteStyler.RouteStyle getRouteStyle() {
        return mRouteStyle;
    }

    //==========================================================================
    // VgMyRouteDisplay

    /**
     * Marks the route's points; an earlier route's marks are removed first.
     */
    @Override
    public boolean createRouteObjects(VgIRouteConstRefPtr pRoute) {
        // clear runs first, so an invalid or null route still leaves no markers from the previous
        // route.
        clear();
        if (pRoute == null || !pRoute.isValid()) {
            return false;
        }
        // For a one-point route lLast is 0, so that point gets "start". For an empty route the
        // loop does not run.
        int lLast = pRoute.getNumPoints() - 1;
        for (int i = 0; i <= lLast; i++) {
            String lMarker = i == 0 ? "start" : (i == lLast ? "end" : "waypoint");
            VgPosition lPosition = pRoute.getPosition(i);
            // The position returned by the route is raised by mRouteMarkerHeight before the marker
            // is placed.
            lPosition.setMZOrAltitude(lPosition.getMZOrAltitude() + mRouteMarkerHeight);
            VgPointRefPtr lPoint = mGeometryManager.createPoint(mTextureLoader.getMarker(lMarker), lPosition, pRoute.getLayer(i));
            lPoint.get().setVisible(mVisible);
            mRoutePoints.add(lPoint);
        }
        return true;
    }

    @Override
    public void clear() {
        // After release mGeometryManager is null, so only the list is emptied.
        if (mGeometryManager != null) {
            for (VgPointRefPtr lPoint : mRoutePoints) {
                mGeometryManager.removePoint(lPoint);
            }
        }
        mRoutePoints.clear();
    }

    @Override
    public void show() {
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
    }

    /**
     * The flag is stored so that markers created later by createRouteObjects get the same
     * visibility.
     */
    private void setVisible(boolean pVisible) {
        mVisible = pVisible;
        for (VgPointRefPtr lPoint : mRoutePoints) {
            lPoint.get().setVisible(pVisible);
        }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Safe to call twice (the controller releases it as creator and as display).
     */
    @Override
    public void release() {
        // mGeometryManager is nulled after clear, so a second call only empties an already empty
        // list.
        clear();
        mGeometryManager = null;
    }
}
