package com.pritalia.ui.fragment.plan;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import com.pritalia.R;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgMyAvatarDisplay;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyNavigationHelper;
import com.renlevex.VisioSample.Blocks.VgMyPlaceConfigurationSetter;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMySimulatedLocationProvider;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Blocks.VgStoreDialogView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMyLocationManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgLayerVector;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
        GeolocationListener, SensorEventListener {

    private final static Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    protected VgMyBasicApplicationController mBasicAppController;
    @BindView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;
    @BindView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;
    private VgStoreDialogView mStoreDialogView;
    protected VgMyGeometryManager mGeometryManager;
    protected VgMyTextureLoader mTextureLoader;

    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    protected int currentFloor = -1;
    private boolean btnFloorAnimated;
    private VgMyInstructionView lInstructionView;

    public static HashMap<Integer, String> layerNames;
    private List<String> smartArtLocationsList;
    private List<Store> listAllStores;
    private List<Service> listServices;
    private List<PieceOfArt> smartArtList;
    
    
    

    //=======================================================================================
    // Floor selector

    @OnClick(R.id.btn_floor_selector)
    protected void floorSelectorClick() {
        disableMapCenteringOnUserLocation();
        // In the global view -1 is passed instead of the current floor.
        if (mBasicAppController.isGlobalView())
            animateFloorButtons(true, -1);
        else
            animateFloorButtons(true, currentFloor);
        GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Floor/Edit", String.valueOf(currentFloor));
    }


    @Override
    public void viewWillChange(VgMyLayerAndCameraHandler pSender,
                               final boolean pDoesChangeFromGlobalToDetailed) {
        LOGGER.d("viewWillChange " + (pDoesChangeFromGlobalToDetailed?"from global to detail":"from detail to global"));
        // Layer and camera callbacks may arrive off the UI thread, so every view change below is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Resets the flag and cancels any running animation first, so a fade still in
                // progress cannot finish after this change and undo its visibility.
                btnFloorAnimated = false;
                txtFloorSelector.clearAnimation();

                if (pDoesChangeFromGlobalToDetailed) {
                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    // The label shows the name for currentFloor; with no entry in layerNames, for
                    // example while currentFloor is still -1, it gets null.
                    txtFloorSelector.setText(layerNames.get(currentFloor));
                    txtFloorSelector.setVisibility(View.VISIBLE);
                    // The fade-in only plays if the controller still reports the global view when
                    // this runs; otherwise the label just appears without animation.
                    if (mBasicAppController != null && mBasicAppController.isGlobalView()) {
                        Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
                        // Fill-after keeps the label at its final alpha once the fade ends instead
                        // of snapping back.
                        animationFadeIn.setFillAfter(true);
                        animationFadeIn.setDuration(500);
                        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {
                                btnFloorSelector.setImageResource(R.drawable.ico_floor);
                                txtFloorSelector.setText(layerNames.get(currentFloor));
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                txtFloorSelector.setVisibility(View.VISIBLE);
                            }
                        });
                        txtFloorSelector.startAnimation(animationFadeIn);
                    }
                } else {
                    // In the global view the icon swap and hiding wait until the fade-out ends;
                    // otherwise they apply at once.
                    if (mBasicAppController.isGlobalView()) {
                        Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                        animationFadeOut.setFillAfter(true);
                        animationFadeOut.setDuration(500);
                        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                btnFloorSelector.setImageResource(R.drawable.ico_stair);
                                txtFloorSelector.setVisibility(View.INVISIBLE);
                            }
                        });
                        txtFloorSelector.startAnimation(animationFadeOut);
                    } else {
                        btnFloorSelector.setImageResource(R.drawable.ico_stair);
                        txtFloorSelector.setVisibility(View.INVISIBLE);
                    }
                }


            }
        });

    }


    /**
     * - Interface VgLayerAndCameraListener
     */

    @Override
    public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
        LOGGER.d("viewDidChange " + (pDoesChangeFromGlobalToDetailed ? "from global to detail" : "from detail to global"));
    }

    // Lexicographic comparison of the two version strings
    static boolean isMapVersionOlderThanVersion(String pVersion1, String pVersion2) {
        boolean lResult = false;
        // For example "2.0" compared with "2.1" gives a negative result, so the first map is
        // reported as older; equal strings give false.
        Integer lCompareResult = pVersion1.compareTo(pVersion2);
        if (lCompareResult < 0)
            lResult = true;

        return lResult;
    }


    public String getPathStorage() {

        String lPathStorage = "";

        // Falls back to an empty string when external storage is unavailable and the directory is
        // null.
        File lFile = getActivity().getExternalFilesDir(null);
        if (lFile != null)
            lPathStorage = lFile.toString();

        return lPathStorage;
    }

    public String getPathTemp() {

        String lPathTemp = "";

        // Same fallback as getPathStorage: an empty string when the cache directory is null.
        File lFile = getActivity().getExternalCacheDir();
        if (lFile != null)
            lPathTemp = lFile.toString();

        return lPathTemp;
    }

    public boolean verifyMyMap(final VgMyConfigPreferences pConfig) {

        boolean[] lResultReturn = new boolean[1];
        final VgMySurfaceView lSurfaceView = new VgMySurfaceView(getActivity());
        boolean[] lResultStore = new boolean[1];
        // The database check runs on the GL thread of a throwaway surface view; the FutureTask
        // hands back lResultStore, whose single slot the runnable fills before the task completes.
        FutureTask<boolean[]> lRetrieveResultFromGLThread = new FutureTask<boolean[]>(new Runnable() {
            public void run() {
                VgIDatabase lDatabase = lSurfaceView.getApplication().editEngine().editDatabase();


                boolean lIsValid = false;
                if (lDatabase.loadConfiguration(pConfig.mConfigurationFile, pConfig.mSecret, pConfig.mLicenseURL)) {
                    lIsValid = true;
                } else {
                    VgErrorCode lErrorCode = lSurfaceView.getApplication().editEngine().getLastError();
                    String lErrorStr = lSurfaceView.getApplication().editEngine().getErrorString(lErrorCode);
                    // The user message is posted to the UI thread because this code runs on the GL
                    // thread.
                    displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
                    LOGGER.e("erreur lors de la verification des données du plan : " + lErrorStr);
                }


                lResultStore[0] = lIsValid;
            }
        }, lResultStore);


        lSurfaceView.queueEvent(lRetrieveResultFromGLThread);

        try {
            // Blocks the calling thread until the queued task has run on the GL thread, so this
            // must not be called from a thread that the GL thread itself waits on.
            lResultReturn = lRetrieveResultFromGLThread.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If get() throws, lResultReturn keeps its fresh array and the method returns false, the
        // same as a configuration that failed to load.
        return lResultReturn[0];
    }

    /**
     * - Initialisation de la map
     * Creation des objets utilisés par l'application
     */

    public void createLocalObjects() {

        // The loader, geometry manager and controller all wrap mSurfaceView, so it must already be
        // bound before this is called.
        mTextureLoader = new VgMyTextureLoader(this.getActivity(), mSurfaceView);
        mGeometryManager = new VgMyGeometryManager(mSurfaceView);

        // Create the basic application controller (gestion des interactions utilisateurs)
        mBasicAppController = new VgMyBasicApplicationController(getActivity(), mSurfaceView);
    }


    /**
     * - Module d'application
     * Initialisation des modules utilisés par l'application
     */

    protected void setupAppBlocks() {



        // Nothing is set up unless the engine reports a valid configuration; the layer handler
        // then stays null.
        if (mBasicAppController.isVisioMoveValid()) {


            // Check that there is (at least) a single layer
            // Le plan
            VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();

            if (lLayers.size() > 0) {


                // Layer and camera events only matter when there is more than one layer to switch
                // between.
                if (lLayers.size() > 1) {
                    // Register to the layer/camera events
                    mBasicAppController.addLayerAndCameraListener(this);
                }
                // Init Layer handler
                mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(mSurfaceView, mBasicAppController, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                mBasicAppController.setLayerAndCameraHandler((mLayerAndCameraHandler));
                // Called after the handler is registered with the controller so the configuration
                // applies to the handler in use.
                configureStackedLayerAndCameraHandler();

                //---------------------------------------------
                // Map module
                if (mBasicAppController.hasMapModule()) {

                    ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);

                    // The smart park screen has no store dialog, so it neither anchors one nor
                    // listens for view changes with it.
                    if (!(this instanceof SmartParkFragment)) {


                        mStoreDialogView = new VgStoreDialogView(this, mSurfaceView, lViewGroup);
                        mBasicAppController.setAnchoredDisplay(mStoreDialogView);
                        mBasicAppController.addLayerAndCameraListener(mStoreDialogView);

                    }

                    // The provider is built only for its side effect; no reference is kept here.
                    new VgMySimulatedLocationProvider(getActivity(), mSurfaceView, mBasicAppController);
                    // Place configuration Setter
                    VgMyPlaceConfigurationSetter lPlaceConfigSetter = new VgMyPlaceConfigurationSetter(mSurfaceView, mTextureLoader, this.getActivity());

                    // Maps each place location to a label: the store name, service name or art id.
                    HashMap<String, String> mapPlaces = new HashMap<String, String>();

                    // Stores are added first, then services, then art; a location shared by
                    // several entries keeps the last one written.
                    if (Utils.isNotEmptyList(listAllStores)) {
                        for (Store store : listAllStores) {
                            if (Utils.isNotEmptyList(store.getLocations())) {
                                for (String location : store.getLocations()) {
                                    mapPlaces.put(location, store.getName());
                                }
                            }
                        }
                    }
                    if (Utils.isNotEmptyList(listServices)) {
                        for (Service service : listServices) {
                            if (Utils.isNotEmptyList(service.getLocations())) {
                                for (String location : service.getLocations()) {
                                    mapPlaces.put(location, service.getName());
                                }

                            }
                        }
                    }
                    if (Utils.isNotEmptyList(smartArtLocationsList)) {
                        for (PieceOfArt smartArt : smartArtList) {
                            // Art without an id is skipped, since its id is the value put in the
                            // map.
                            if (Utils.isNotEmptyList(smartArt.getLocations()) && StringUtils.isNotEmpty(smartArt.getId())) {
                                for (String emplacement : smartArt.getLocations()) {
                                    mapPlaces.put(emplacement, smartArt.getId());
                                }
                            }
                        }
                    }


                    // Places are configured once with the full map; entries added later are not
                    // applied.
                    lPlaceConfigSetter.configurePlaces(mapPlaces);

                    // Free Callback Class (used in configurePlaces call)
                    lPlaceConfigSetter.release();


                }          // end of Map module

                //---------------------------------------------
                // Routing module
                if (mBasicAppController.hasRoutingModule()) {

                    // Routing module
                    final VgMyRoutingHelper lRoutingHelper = new VgMyRoutingHelper(mSurfaceView, mTextureLoader, mGeometryManager, mBasicAppController.mRouteCallback, mBasicAppController);

                    // The same helper both creates and displays routes.
                    mBasicAppController.setRouteCreator(lRoutingHelper);
                    mBasicAppController.addRouteDisplay(lRoutingHelper);

                }    // end of Routing module

                //---------------------------------------------
                // Navigation module
                if (mBasicAppController.hasNavigationModule()) {

                    final VgMyNavigationHelper lNavigationHelper = new VgMyNavigationHelper(this.getActivity(), mSurfaceView);

                    mBasicAppController.setNavigationCreator(lNavigationHelper);

                    // The instruction view shares the map frame with the store dialog.
                    FrameLayout lInstructionLayoutContainer = (FrameLayout) findViewById(R.id.visio_map_frame);
                    lInstructionView = new VgMyInstructionView(getActivity(), mBasicAppController,
                            mSurfaceView, lInstructionLayoutContainer);
                    mBasicAppController.addInstructionDisplay(lInstructionView);

                    //---------------------------------------------
                    // Avatar on route

                    final VgMyAvatarDisplay lAvatarOnTrackDisplay = new VgMyAvatarDisplay(mSurfaceView,
                            mTextureLoader, mGeometryManager, "AvatarOnRoute", R.drawable.avatar);

                    // Registered under the key "navigation" so the avatar follows location updates
                    // along the route.
                    VgMyLocationManager.getInstance().addListener("navigation", lAvatarOnTrackDisplay);

                }    // end of Navigation module
            }
        }
    }

}
