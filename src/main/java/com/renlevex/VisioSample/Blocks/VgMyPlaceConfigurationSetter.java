/*
 * Gives map places their names from a supplied ID-to-name map and stores the parking places in
 * shared preferences. For a place with no supplied name whose ID passes the parking check, it
 * stores the converted position and layer of that place. The constructor keeps the surface view,
 * texture loader and activity. configurePlaces pauses rendering, walks every place ID of the "Map"
 * module, and then resumes rendering. release clears all three references, so configurePlaces must
 * not be called after it, or it throws a NullPointerException on the surface view.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPlaceIconDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class VgMyPlaceConfigurationSetter {

    private VgMySurfaceView mSurfaceView;
    private VgMyTextureLoader mTextureLoader;
    private Activity mActivity;

    public VgMyPlaceConfigurationSetter(VgMySurfaceView pSurfaceView,
                                        VgMyTextureLoader pTextureLoader, Activity pActivity) {

        mSurfaceView = pSurfaceView;
        mTextureLoader = pTextureLoader;
        mActivity = pActivity;
        loadTextures();
    }

    public void configurePlaces(HashMap<String, String> places) {

		/*
         * Before calling any method on the Engine, the rendering must be paused
		 */
        mSurfaceView.pauseRendering();

        // Sets collapse duplicate entries and floors. The joined strings follow HashSet iteration
        // order, not the order of the place IDs.
        Set<String> listParkingLots = new HashSet<>();
        Set<String> listFloorsWithParking = new HashSet<>();

        // If the module manager, the "Map" module or the cast is null, nothing is written to
        // preferences, but rendering is still resumed below.
        VgIModuleManager lModuleManager = mSurfaceView.getApplication()
                .editModuleManager();
        if (lModuleManager != null) {
            VgIModule lModule = lModuleManager.queryModule("Map");
            if (lModule != null) {
                VgIMapModule lMapModule = libVisioMove
                        .castToIMapModule(lModule);
                if (lMapModule != null) {
                    VgStringVector lPlaceIDs = new VgStringVector();
                    lMapModule.queryAllPlaceIDs(lPlaceIDs);
                    VgPlaceIconDescriptor lIconPlaceDesc = new VgPlaceIconDescriptor();

                    for (int i = 0; i < lPlaceIDs.size(); i++) {
                        String lID = lPlaceIDs.get(i);
                        String placeName = places.get(lID);
                        // A non-empty supplied name wins. Such a place is never recorded as
                        // parking, even when its ID would pass the parking check.
                        if (StringUtils.isNotEmpty(placeName)) {
                            lMapModule.setPlaceName(lID, placeName);
                        } else {
                            if (StringUtils.isParkingId(lID)) {
                                String placeLabel = StringUtils.getParkingPlaceName(mActivity, lID);
                                // le nom de la zone de parking
                                VgPlaceDescriptor descriptor = new VgPlaceDescriptor();
                                lMapModule.queryPlaceDescriptor(lID, descriptor);
                                VgPosition position = descriptor.getMViewpoint()
                                        .getMPosition();
                                VgPositionToolbox lPositionToolbox = mSurfaceView.getApplication().editEngine()
                                        .getPositionToolbox();
                                // The coordinates are read only after this conversion of the
                                // position object, so the stored x, y and z are the converted
                                // values, not the raw viewpoint values.
                                lPositionToolbox.geoConvert(position,
                                        VgSRSConstRefPtr
                                                .getNull());
                                double x = position.getMXOrLongitude();
                                double y = position.getMYOrLatitude();
                                double z = position.getMZOrAltitude();
                                String layerName = descriptor.getMLayerName();

                                // Each entry has six colon-separated fields: ID, label, x, y, z
                                // and layer. For example, ID "P1", label "A", x 2.5, y 48.0, z 0.0
                                // and layer "L1" give "P1:A:2.5:48.0:0.0:L1".
                                listParkingLots.add(lID + ":" + placeLabel + ":" + x + ":" + y + ":" + z + ":" + layerName);
                                if (!listFloorsWithParking.contains(layerName)) {
                                    listFloorsWithParking.add(layerName);
                                }

                            }
                        }
                    }
                    // Entries are separated by ';'. With no parking places, both strings are empty
                    // and still overwrite any earlier stored values.
                    String joined = TextUtils.join(";", listParkingLots);
                    String joinedFloors = TextUtils.join(";", listFloorsWithParking);

                    SharedPreferences settings = mActivity.getSharedPreferences("smartparkPreferences", Activity.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("parkingLots", joined);
                    editor.putString("floorsWithParking", joinedFloors);
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background, without reporting failure.
                    editor.apply();
                }

            }
        }

        // This pairs with the pauseRendering call at the start, whichever branch was taken above.
        mSurfaceView.resumeRendering();
    }

    private void loadTextures() {

    }

    /**
     * Clears the references so the activity and view are no longer held by this object.
     */
    public void release() {
        mActivity = null;
        mSurfaceView = null;
        mTextureLoader = null;
    }
}
