package com.pritalia.ui.fragment.plan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.Location;

import butterknife.BindView;
import butterknife.OnClick;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.account.LocalisationSettingsFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
    GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
	protected VgMySurfaceView mSurfaceView;
    protected VgMyTextureLoader mTextureLoader;
    protected VgMyGeometryManager mGeometryManager;
    public static HashMap<Integer, String> layerNames;
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    protected VgMyBasicApplicationController mBasicAppController;

    protected boolean isMapLoaded;
    protected int currentFloor = -1;

    private HashMap<String, Bitmap> mAvatarBitmaps;
    private Map<String, ImgTarget> imgTargetMap;

    protected Config mconfig;

    private VgMyConfigPreferences mConfigPreferences;
    private VgIMapModule lMapModule;

    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;

    protected int geolocState;

    protected SharedPreferences settings;

    private BroadcastReceiver mReceiver;
    private BroadcastReceiver geolocReceiver;

    private double rotationDegree;

    /**
     * Returns the altitude at the middle of the height range of the layer matched to the given
     * altitude, or -1.0 when no layer matches, the map is not loaded, there is no map module or
     * the range lookup fails. For example, a layer with max 10 and min 4 gives 7.
     */
    protected double getLayerAltitudeForLocationZ(double pLocationAltitude)
    {
    	double lAltitudeForLayer  = -1.0; 

        Integer mLayerPosition = getLayerPositionForAltitude(pLocationAltitude);
    	if (mLayerPosition != null && mSurfaceView != null && isMapLoaded)
        {
            // A position of -1 means no layer, so the default is returned without looking up a
            // name.
            if (mLayerPosition == -1) {
                return lAltitudeForLayer;
            }

            String lLayer = layerNames.get(mLayerPosition);
            
	        if (lMapModule != null)
	        {
		        float[] lHeightMax = new float[1]; 
		        float[] lHeightMin = new float[1];
		         
	        	if(lMapModule.getHeightRangeForLayer(lLayer, lHeightMax, lHeightMin)) 
	        		lAltitudeForLayer = (double)(lHeightMax[0]+lHeightMin[0])/2.0f;
	        }
        }
        return  lAltitudeForLayer; 
    }

    public void centerMapToPosition(final Location location)
    {
        centerMapToPosition(location, false);
    }

	public void centerMapToPosition(final Location location, final boolean centerOnCurrentUser)
	{
        LOGGER.d("centerMapToPosition : start");

        if (location == null) {
            return;
        }

        // Centering cannot start while the camera is animating. When the request is not for the
        // current user, a one-shot listener retries once the running animation ends with a layer
        // or view change. The retry uses the one-argument overload, so it always runs with
        // centerOnCurrentUser false.
        if (mBasicAppController.isPendingAnimation())
        {
            LOGGER.d("centerMapToPosition : il y a déjà une animation en cours");
            if (centerOnCurrentUser)
            {
                LOGGER.d("centerMapToPosition : centrage sur l'utilisateur courant");
            }
            else{

                LOGGER.d("centerMapToPosition : on attend la fin de l'animation en cours pour relancer le centrage");

                VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

                    // The flag and the removal make sure the retry fires once, even if both a
                    // layer and a view event arrive.
                    boolean animationPending = true;

                    @Override
                    public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                    }

                    @Override
                    public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                        if (animationPending) {
                            animationPending = false;
                            mBasicAppController.removeLayerAndCameraListener(this);
                            centerMapToPosition(location);
                        }
                    }

                    @Override
                    public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                    }

                    @Override
                    public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                        if (animationPending) {
                            animationPending = false;
                            mBasicAppController.removeLayerAndCameraListener(this);
                            centerMapToPosition(location);
                        }
                    }
                };
                mBasicAppController.addLayerAndCameraListener(cameraListener);
            }
            return;
        }

        // Any explicit centering on another position turns off follow-user mode. This runs on the
        // UI thread because it updates the view state.
        if (!centerOnCurrentUser) {
           LOGGER.d("centerMapToPosition : on désactive le centrage sur l'utilisateur courant");
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   disableMapCenteringOnUserLocation();
               }
           });
        }

        Integer mLayerPosition = getLayerPositionForAltitude(location.getAltitude());

        // An altitude outside every configured floor cannot be placed on a layer, so nothing is
        // centered.
        if (mLayerPosition ==null) {
            LOGGER.w("centerMapToPosition : centrage non effectué car altitude "+location.getAltitude()+" inconnue");
            LOGGER.d("centerMapToPosition : end");
            return;
        }
        LOGGER.d("centerMapToPosition : altitude connue");

        VgPosition lastVgPosition = new VgPosition(location.getLongitude(), location.getLatitude(),location.getAltitude());

        double lFloorHeight = lastVgPosition.getMZOrAltitude();
        // Centering is done in up to three passes. First switch floor, then switch to detailed
        // view, then move the camera. Each pass that needs an animation registers a one-shot
        // listener and calls this method again when that animation finishes.
        if (mLayerPosition != currentFloor && mLayerPosition != -1)
        {
            LOGGER.d("centerMapToPosition : changement d'étage "+currentFloor + " -> "+mLayerPosition);
            // once the floor has changed, centering is started again on the new floor
            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

                // The guard keeps the listener from recentering twice if more than one layer
                // change is reported.
                boolean layerDidChange  = false;

                @Override
                public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
                }

                @Override
                public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                    if(!layerDidChange) {
                        layerDidChange = true;
                        mBasicAppController.removeLayerAndCameraListener(this);
                        LOGGER.d("centerMapToPosition : on a changé d'étage");
                        // currentFloor is only updated once the change is confirmed, so the
                        // recursive call takes the final branch instead of changing floor again.
                        currentFloor = mLayerPosition;
                        LOGGER.d("centerMapToPosition currentFloor : " + currentFloor);
                        centerMapToPosition(location, centerOnCurrentUser);
                    }
                }

                @Override
                public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                }

                @Override
                public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                }
            };
            // The listener is added before changeFloor so the layer change event cannot be missed.
            mBasicAppController.addLayerAndCameraListener(cameraListener);
            changeFloor(mLayerPosition);
        }
        else if (mBasicAppController.isGlobalView())
        {

            LOGGER.d("centerMapToPosition : Passage en vue détaillée si besoin");
            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

                boolean viewDidChange = false;

                @Override
                public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {

                }

                @Override
                public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {

                }

                @Override
                public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {

                }

                @Override
                public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                    if (!viewDidChange) {
                        viewDidChange = true;
                        mBasicAppController.removeLayerAndCameraListener(this);
                        centerMapToPosition(location,centerOnCurrentUser);
                    }
                }
            };
            mBasicAppController.addLayerAndCameraListener(cameraListener);
            // Once the detailed view is shown, the recursive call reaches the camera branch.
            mBasicAppController.switchToDetailedView(true);
        }
        else
        {
            LOGGER.d("centerMapToPosition : centrage sur le user");
            final VgIApplication lVgApplication = mSurfaceView.getApplication();
            final	VgICamera lCamera = lVgApplication.editEngine().editCamera();
            final	VgPositionVector lPositions = new VgPositionVector();
            // two close positions give the camera a small area to frame around the user
            VgPosition avatarPosition =  new VgPosition(lastVgPosition.getMXOrLongitude(), lastVgPosition.getMYOrLatitude(), lFloorHeight);
            // The second point is offset by 0.0001 in both longitude and latitude.
            VgPosition closestPosition = new VgPosition(lastVgPosition.getMXOrLongitude() + 0.0001, lastVgPosition.getMYOrLatitude() + 0.0001, lFloorHeight);

            lPositions.add(avatarPosition);
            lPositions.add(closestPosition);

            VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(lPositions,0,0,0,0,lCamera.getPitch(),rotationDegree);
            // The computed altitude and pitch are replaced by the configured altitude and a near
            // top-down pitch of -85 degrees, so every geolocation centering looks the same. The
            // current heading rotationDegree is kept.
            viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
            viewPoint.setMPitch(-85.0);

            mBasicAppController.animateCameraToViewPoint(viewPoint, 1.0f, true);
        }
        LOGGER.d("centerMapToPosition : end");
    }

    /**
     * A zero X or Y is treated as "no position" and gives null.
     */
    protected VgPosition getVgPositionFromUtilisateur(User user) {
        if (user != null && user.getX() != 0 && user.getY() != 0)
            return new VgPosition(user.getX(), user.getY(), getLayerAltitudeForLocationZ(user.getZ()));

        return null;
    }

    protected VgPosition getVgPositionFromLocation(Location location) {
        if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0)
            return new VgPosition(location.getLongitude(), location.getLatitude(), getLayerAltitudeForLocationZ(location.getAltitude()));

        return null;
    }

    /**
     * Returns null unless both X and Y are non-zero. The provider name is left empty.
     */
    protected Location getLocationFromUtilisateur(User user) {

        Location location = new Location("");
        if (user != null && user.getX() != 0 && user.getY() != 0) {
            location.setLongitude(user.getX());
            location.setLatitude(user.getY());
            location.setAltitude(user.getZ());
        } else {
            location = null;
        }
        return location;
    }

    /**
     * Returns the index of the first configured floor altitude within ±0.2 of the given altitude.
     * For example, with altitudes {0, 5, 10}, 5.1 gives 1 and 7 gives null. It also returns null
     * while the fragment is not attached, because the resources are not reachable then.
     */
    public Integer getLayerPositionForAltitude(double locationAltitude) {
	    int layerPositon = 0;

        if (isAdded()) {
            int[] altitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);

            int cpt = 0;
            // an altitude belongs to a floor when it is within 0.2 of the floor's altitude
            for (int i : altitudes)
            {
                if (locationAltitude >= i - 0.2 && locationAltitude <= i + 0.2)
                {
                    layerPositon  = cpt;
                    return layerPositon;
                }
                cpt++;
            }
        }
		return null;
	}

    /**
     * Returns 0 both for a layer at position 0 and for an unknown name, so callers cannot tell
     * these apart.
     */
    public int getLayerPositionForLayerName(String layerName) {
        for (Integer position : layerNames.keySet())
        {
            if (layerNames.get(position).equals(layerName))
            {
                return position;
            }
        }
        return 0;
    }

    /**
     * Returns -1 when the index is past the end of the configured altitudes.
     */
    public double getAltitudeForLayer(int layer) {
        double altitude = -1;
        int[] altitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);
        if(altitudes.length>layer){
            altitude = altitudes[layer];
        }
        return altitude;
    }

    /**
     * Uses the layer name when layer names are known. A null position then gives null. Otherwise
     * the floor number is derived from an exact altitude match divided by the floor spacing, using
     * integer division. For example, altitude 10 with spacing 5 gives "2". The result is null when
     * nothing matches.
     */
    public String getFloor(double locationAltitude) {

        String floor = null;
        Integer floorNumberFromArray = getLayerPositionForAltitude(locationAltitude);
         if (layerNames != null && !layerNames.isEmpty())
         {
              floor = layerNames.get(floorNumberFromArray);
         }
        else
         {
            if (isAdded()) {
                int[] floorAltitudes = getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);
                int distanceBetweenFloors = 0;
                for (int floorAltitude : floorAltitudes) {
                    if (locationAltitude == floorAltitude) {
                        distanceBetweenFloors = getResources().getInteger(R.integer.conf_geoloc_telmeno_distance_between_floors);
                        return Integer.toString(floorAltitude / distanceBetweenFloors);
                    }
                }
            }
        }
        return floor;
    }

    private VgStringVector selectedEmplacementsIds;
    public VgStringVector getSelectedEmplacementsIds() {
        return selectedEmplacementsIds;
    }

    @OnClick(R.id.fab_geolocate)
    void centerClick() {
        GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate", "");
        // A connected user who has not accepted localisation is sent to the settings screen
        // instead of being located.
        if (ContainerActivity.isUserConnected() && !this.settings.getBoolean("mmLocalisationAccepted", false)) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.android_geolocation_title).setMessage(R.string.android_geolocation_message).setPositiveButton(R.string.label_edit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((ContainerActivity) getActivity()).changeMainFragment(new LocalisationSettingsFragment(), true);
                }
            }).setNeutralButton("OK", null).show();
            return;
        }
        // The states handled here are -2 (geolocation error), -1 (Bluetooth error), 1 (follow
        // user), 2 (follow user with orientation) and 3, which drops back to 1. Any other value
        // does nothing here.
        switch (this.geolocState) {
            case -2:
                showNotif(R.drawable.ico_geoloc_notif, getString(R.string.label_position), getString(R.string.meetmyfriends_geoloc_error_notif_subtitle));
                break;

            case -1:
                showNotif(R.drawable.ico_geoloc_bluetooth_notif, getString(R.string.meetmyfriends_bluetooth_error_notif_title), getString(R.string.meetmyfriends_bluetooth_error_notif_subtitle));
                break;


            case 1:
                enableMapCenteringOnUserLocation();
                break;

            case 2:
                enableMapCenteringOnUserLocationWithOrientation();
                break;
            case 3:
                setGeolocState(1);
                break;
        }

        // Only the two error states count as a failure. Every other state, including unhandled
        // ones, is reported as success.
        if (this.geolocState == -1 || this.geolocState == -2) {
            GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Fail", "");
        }
        else{
            GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Success", "");
        }
    }

    @Override
    public void onDestroy() {
        // Stop geolocation callbacks first so none arrive after the map objects below are
        // released.
        GeolocationService.getInstance().unregisterListener(this);

        if (this.mconfig.hasMeetMyFriend()) {
            // Avatar bitmaps exist only when the meet-my-friends feature is on, so they are only
            // recycled then.
            Set<String> keys = mAvatarBitmaps.keySet();
            for (String customerId:keys) {
                mAvatarBitmaps.get(customerId).recycle();
            }
            if (imgTargetMap != null)
                imgTargetMap.clear();
        }

        releaseMapObjects();

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }

        if (geolocReceiver != null) {
            getActivity().unregisterReceiver(geolocReceiver);
        }

        super.onDestroy();
    }

    /**
     * Each object is released and then set to null, so a second call skips everything already
     * freed.
     */
    private void releaseMapObjects()
    {
        if (mBasicAppController != null) {
            mBasicAppController.release();
            mBasicAppController = null;
        }

        if (mTextureLoader != null) {
            mTextureLoader.release();
            mTextureLoader = null;
        }

        if (mGeometryManager != null) {
            mGeometryManager.release();
            mGeometryManager = null;
        }

        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.release();
            mLayerAndCameraHandler = null;
        }

        if (mVgMyRemoteMapManager != null) {
            mVgMyRemoteMapManager.release();
            mVgMyRemoteMapManager = null;
        }

        if (mRemoteMapManagerConfig != null) {
            // The callback is cleared so the config no longer holds a reference back to this
            // fragment.
            mRemoteMapManagerConfig.mCallback = null;
            mRemoteMapManagerConfig = null;
        }

        if (mSurfaceView != null) {
            // The surface view is kept, but its loaded map configuration is unloaded.
            mSurfaceView.getApplication().editEngine().editDatabase().unloadConfiguration();
        }

        mConfigPreferences = null;
    }



    /**
     * The "notConnected" marker also counts as the current user.
     */
    private boolean isCurrentUser(String POIName)
    {
        return POIName != null &&
            (POIName.equals("notConnected") || POIName.equals(getUtilisateur().getCustomerId()));
    }

}
