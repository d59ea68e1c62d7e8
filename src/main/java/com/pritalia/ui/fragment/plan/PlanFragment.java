package com.pritalia.ui.fragment.plan;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.PuissanceQuatreAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Blocks.VgStoreDialogView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMyPoiListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

/**
 * Map screen fragment. It renders the map on a VgMySurfaceView and listens to map layer/camera
 * changes, indoor geolocation updates and orientation sensors. All Bluetooth, geolocation and
 * sensor wiring exists only when hasTelmeno() is true.
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {


    protected static final String PIN_POINAME = "pin";

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    public static HashMap<Integer, String> layerNames;

    static {
        // The native VisioMove library is loaded once, when the class is first initialised. This
        // happens before any instance can create the map surface that depends on it.
        System.loadLibrary("VisioMove");
        layerNames = null;
    }

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    @BindView(R.id.map_footer)
    protected LinearLayout mapFooter;
    @BindView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;
    @BindView(R.id.btn_position_center)
    protected ImageView mcenterBtn;
    @BindView(R.id.btn_contact)
    protected ImageView mcontactBtn;
    @BindView(R.id.layout_contact)
    RelativeLayout mcontactLayout;
    @BindView(R.id.btn_visible)
    protected ImageView mvisibleBtn;
    @BindView(R.id.floor_selector)
    protected RelativeLayout floorSelector;
    @BindView(R.id.btn_floor_selector)
    protected ImageView btnFloorSelector;
    @BindView(R.id.txt_floor_selector)
    protected TextView txtFloorSelector;


    @BindView(R.id.meetme_info_message)
    protected TextView blinking_notification;


    @BindView(R.id.btn_cancel)
    protected ImageView btnCancel;
    @BindView(R.id.btn_ok)
    protected ImageView btnOk;

    @BindView(R.id.meetme_activation_layer)
    protected View meetmeActivationLayer;

    protected Config mconfig;
    protected boolean isMapLoaded;
    protected boolean mIsStartUp = true;
    protected boolean hasAccepted;
    protected Location userCurrentLocation;
    protected int geolocState;

    protected String emplacementDepart;
    protected String emplacementArrivee;
    protected String emplacementToSelect;

    protected SharedPreferences settings;

    private VgStoreDialogView mStoreDialogView;

    private static final String USER_NOT_CONNECTED = "notConnected";

    @BindView(R.id.map_footer_contact_actions)
    protected LinearLayout mapFooterContactActions;

    @BindView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;

    @BindView(R.id.background_translucent)
    protected View puissanceQuatreBackground;

    private View meetMeActivation;

    protected static final String VISIBILITY_AUTO = "mmVisibilityAuto";
    protected static final String LOCALISATION_ACCEPTED = "mmLocalisationAccepted";

    /**
     * Values of geolocState. FOLLOW and ORIENTATION are the two modes in which the map tracks the
     * user, and a manual touch on the map switches both off. The negative values are error states.
     */
    protected final static int ORIENTATION = 3;
    protected final static int FOLLOW = 2;
    protected static final int ENABLE = 1;
    protected static final int NOT_ENABLE = 0;
    protected static final int ERROR_BLUETOOTH = -1;
    protected static final int ERROR_POSITION = -2;


    // Matrice de 500 x 500 pixels
    private static final int BITMAP_WIDTH = 500;
    private static final int BITMAP_HEIGHT = 500;
    private Map<String,  ImgTarget > imgTargetMap;
    // Les variables mAvatarPoints et mAvatarListeners permettent de gérer les POI de contact sur la map
    protected HashMap< VgPointRefPtr,  VgMyPoiListener > mAvatarListeners;
    private HashMap< String,  VgPointRefPtr > mAvatarPoints;



    /**
     * Keyed by String and filled elsewhere. The map is created once per fragment instance, so it
     * is never null.
     */
    protected HashMap< String, PuissanceQuatreAdapter > puissanceQuatreAdapters = new HashMap< String, PuissanceQuatreAdapter >();

    protected User selectedContact = null; // the contact that have the focus on the fiche, since fiche shows 3 users, we need to keep the active one to manage MeetMe service
    protected User contactArrivee = null;
    protected VgPosition positionArrivee = null;
    protected BluetoothAdapter madapter;

    // Déclaration des différentes variables utiles au déroulement du filtre fidelité
    private boolean isCriteriaInitialized;
    private TextView classicButton;
    private TextView fidelityButton;
    private List<Offer> listFidOffers;
    private List<Category> listClassicCategories;
    private List<Store> listClassicStores;
    private List<Category> listFidCategories;
    private List<Store> listFidStores;
    private List<Store> listClassicAndFidStores;
    private List<Store> listAllStores;
    private List<Store> listStoreSeparateLocation;
    private List<Category> listCategories;
    private List<Service> listServices;
    private List<News> listPromotionNews;
    private List<Store> listStores;
    // Capteurs d'orientation
    private Sensor accelerometer;
    private Sensor magnetometer;
    //mGravity and mGeomagnetic are arrays holding values for mapping matrix r
    private float[] mGravity;
    private float[] mGeomagnetic;
    private double rotationDegree;
    private ImageView upArrow;
    /**
     * Values of navigationMode. In NAVIGATION_MULTIPOINT, onResume sets the "smartArtAllPush"
     * preference to true and the smartart menu action toggles the itinerary off.
     */
    public final static int NAVIGATION_STANDARD = 1;
    public final static int NAVIGATION_MULTIPOINT = 2;
    private int navigationMode;
    private LinearLayout categoriesLayout;

    // Smart Map
    protected VgMyGeometryManager mGeometryManager;
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;
    private List<VgPointRefPtr> mPinPoints = null;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver geolocReceiver;

    private EditText startPosition;
    private View smartMapFilterView;
    private View smartMapNavigationView;
    private HashMap<String, Integer> layerPositions = null;

    private String emplacementToSelectLabel = null;


    // The current active floor, -1 for not selected
    protected int currentFloor = -1;
    private boolean forceCenteringOnUserPosition = true;
    private Animation blinkAnimation;

    private Animation toTop;
    private Animation toBottom;
    private boolean btnFloorAnimated;

    private List<PieceOfArt> smartArtList;
    private List<String> smartArtLocationsList;

    private boolean isEmplacementPicto;
    public static final int NO_NAVIGATION = 0;

    private ListView listViewFilteredBoutiques;
    private VgMyInstructionView lInstructionView;

    private boolean isAnimationInProgress;
    private boolean emulated;
    protected View contentView;

    private boolean initiated;
    private ArrayList<Button> mapButtons;
    private ArrayList<View> mapUnderline;

    private View debugView;

    private TextView debugText;
    private TimerTask debugTask;

    private float btnFloorSelectorInitialHeight;
    private float btnFloorSelectorInitialWidth;
    private boolean firstMove;
    private int nbFloors;
    private VgStringVector colorizedPlaceIds;
    private List<VgPlaceDescriptor> selectedEmplacements;
    private VgStringVector selectedEmplacementsIds;
    private ArrayList<String> mAvatarsToUpdate;
    private HashMap<String, String> mAvatarsUrl;
    private HashMap<String, Bitmap> mAvatarBitmaps;
    private HashMap<Category, List<String>> mapCategoriesEmplacements = new HashMap<Category, List<String>>();
    private boolean canNavigationRefreshed;
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    private VgIMapModule lMapModule;
    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;
    private boolean comeFromFicheDetail;
    private VgMyConfigPreferences mConfigPreferences;
    protected VgMyTextureLoader mTextureLoader;
    private GestureDetector mMyGestureDetector;
    private boolean comeToSmartPark;
    private boolean isNavigationMode;
    protected VgMyBasicApplicationController mBasicAppController;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    private SensorManager mSensorManager;

    public VgMySurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mconfig = Centre.getInstance().getConfig();

        settings = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        // MeetMe location counts as accepted only when both the disclaimer flag and
        // LOCALISATION_ACCEPTED are true. A missing key defaults to false.
        hasAccepted = settings.getBoolean("mmDisclaimerAccepted", false) && settings.getBoolean(LOCALISATION_ACCEPTED, false);

        if (hasTelmeno()) {

            if (this instanceof MeetMeFragment) {
                ((ContainerActivity) getActivity()).setToolbarOverlay();
                ((ContainerActivity) getActivity()).setToolbarTransparency(0);
            }
            // The avatar maps and lists are created only on the hasTelmeno() path. Without it
            // they stay null, so any code using them must sit behind the same check.
            mAvatarPoints = new HashMap<String, VgPointRefPtr>(0);
            mAvatarListeners = new HashMap<VgPointRefPtr, VgMyPoiListener>(0);
            mAvatarBitmaps = new HashMap<String, Bitmap>(0);
            mAvatarsUrl = new HashMap<String, String>(0);
            mAvatarsToUpdate = new ArrayList<String>(0);
            //Verification du bluetooth
            madapter = BluetoothAdapter.getDefaultAdapter();

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    final String action = intent.getAction();

                    // getAction() can be null for an arbitrary intent. Here the filter only
                    // delivers ACTION_STATE_CHANGED, so action is set.
                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // When the extra is missing, BluetoothAdapter.ERROR is returned. It
                        // matches neither STATE_ON nor STATE_OFF, so nothing happens.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                BluetoothAdapter.ERROR);

                        if(state == BluetoothAdapter.STATE_ON){

                            hideNotif();
                            checkGeolocAvailable(true);

                            // The geolocation service is connected when the user is not logged in,
                            // or when the user is logged in and has accepted localisation.
                            if (hasTelmeno() && ( !ContainerActivity.isUserConnected() || settings.getBoolean(LOCALISATION_ACCEPTED, false) ) ){

                                LOGGER.papertrail(
                                        getActivity(),
                                        "Bluetooth state changed to ON : call connectService() of GeolocationService",
                                        "SmartMap");
                                // The result is stored in initiated. onPause and onResume only
                                // change the positioning power mode when this connection
                                // succeeded.
                                initiated =  GeolocationService.getInstance().connectService(getActivity().getApplicationContext(),(ContainerActivity) getActivity(),false);

                            }

                        } else if(state == BluetoothAdapter.STATE_OFF){

                            checkGeolocAvailable(true);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // mReceiver is registered here and again in onResume with the same filter. Any
            // unregister has to balance both calls.
            getActivity().registerReceiver(mReceiver, filter);
            geolocReceiver = new MyBroadcastReceiver();
            IntentFilter geolocFilter = new IntentFilter();
            // The action name ends with the app scheme. Only broadcasts from the geolocation
            // service built for this same app variant reach this receiver.
            geolocFilter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA." + getString(R.string.app_scheme));
            getActivity().registerReceiver(geolocReceiver, geolocFilter);

            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // getDefaultSensor returns null when the device has no such sensor. These fields are
            // later passed to registerListener in onResume.
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        removeLoader();
        if (getActivity()  instanceof  ContainerActivity) {
            ((ContainerActivity)getActivity()).restoreToolBar();
            ((ContainerActivity)getActivity()).removeToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
            ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        }

        // getLastAlert() is dereferenced below with contains(). It must not return null.
        String lastAlert = GeolocationService.getInstance().getLastAlert();

        // When a fix is available and the last alert is site or park entry, positioning is dropped
        // to low power while the map is hidden. onResume raises it back to HIGH under the same
        // condition.
        if(initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name())) ){
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.LOW);
        }

        if (mSurfaceView != null) {
            // The gesture detector is released here and rebuilt in onResume. The touch listener is
            // cleared in the same step, so it never calls a null detector.
            mMyGestureDetector = null;

            mSurfaceView.setOnTouchListener(null);
            mSurfaceView.pauseRendering();
            mSurfaceView.onPause();
        }


        // When another fragment is still on the stack, the smartart push flag is cleared. onDetach
        // clears it in every case.
        if(URActivity.fragmentStack.size()>1){
            settings.edit().putBoolean("smartArtAllPush", false).apply();
        }

    }

    @Override
    public void onDetach(){
        super.onDetach();

        settings.edit().putBoolean("smartArtAllPush", false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity()  instanceof  ContainerActivity) {
            // If the filter, navigation or instruction overlay is still showing, the toolbar stays
            // hidden so it does not cover them. It is then set to overlay mode with transparency
            // 0. onPause undoes this with transparency 255.
            if ( (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE)
                    || (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE)
                    || ((lInstructionView != null && lInstructionView.isVisible())  )) {
                ((ContainerActivity) getActivity()).hideToolbar();
            }
            ((ContainerActivity)getActivity()).setToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay=true;
            ((ContainerActivity) getActivity()).setToolbarTransparency(0);
        }

        if(navigationMode==NAVIGATION_MULTIPOINT){
            settings.edit().putBoolean("smartArtAllPush", true).apply();
        }
        if (mSurfaceView != null) {

            mMyGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent arg0){

                    if(mapFooterFloors.getVisibility()==View.VISIBLE) {
                        // A tap anywhere on the map closes the floor menu if it is open.
                        animateFloorButtons(false, currentFloor); //  hide the floor menu
                    }

                    return super.onSingleTapUp(arg0);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
                    return super.onScroll(e1,e2, distanceX, distanceY);
                }

                @Override
                public void onLongPress(MotionEvent e){
                    super.onLongPress(e);
                    // This compares a constant with the string "release". The debug view toggles
                    // on long press only when the DEV build type's name is "release".
                    if ("release".equals(Const.BuildType.DEV.toString())) {
                        toggleDebugView();
                    }
                }
            });

            // In the runnable mSurfaceView.addOnCreateRunnable we add an OnTouchListener to myVgSurfaceView GL Surface.
            Runnable lRunnable = new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // When the user presses the screen, we always want to hide the meetme
                            // bubble.
                            hideMeetMeBubble();
                            // Disable map follow user when moving manually
                            if (v != null && event != null) {
                                mMyGestureDetector.onTouchEvent(event);
                                // A manual gesture stops automatic centring, so the camera does
                                // not jump back to the user while they pan.
                                if (geolocState == FOLLOW || geolocState == ORIENTATION) {
                                    disableMapCenteringOnUserLocation();
                                }

                            }

                            // event is read here without a null check. In SmartParkFragment, the
                            // first drag sends one analytics event, and firstMove then stays
                            // false.
                            if (event.getAction() == MotionEvent.ACTION_MOVE && PlanFragment.this instanceof SmartParkFragment && firstMove) {
                                firstMove = false;
                                GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Drag", "");
                            }

                            // The touch is always forwarded to the surface, so the map keeps its
                            // own pan and zoom handling.
                            return mSurfaceView.onTouch(v, event);

                        }
                    });
                }
            };

            mSurfaceView.addOnCreateRunnable(lRunnable);
        }

        GeolocationService.getInstance().registerListener(this);

        if (hasTelmeno() ) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mReceiver, filter);
        }
        // This is the same power-mode condition as the check near the end of onResume. When it
        // holds, HIGH is requested twice on resume.
        if(initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_PARK.name())) ){
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
        }
        if (mSurfaceView != null) {
            mSurfaceView.resumeRendering();
            mSurfaceView.onResume();
            if(hasTelmeno()) {
                // The accelerometer and magnetometer are both needed. Their readings (mGravity,
                // mGeomagnetic) combine into a rotation matrix for the heading. SENSOR_DELAY_UI
                // limits how often updates arrive.
                mSensorManager.registerListener((SensorEventListener) this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener((SensorEventListener) this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        if(mcenterBtn != null && floorSelector != null) {
            if(hasTelmeno()) {
                mcenterBtn.setVisibility(View.VISIBLE);
            }
            floorSelector.setVisibility(View.VISIBLE);
        }


        String lastAlert = GeolocationService.getInstance().getLastAlert();
        if(initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name())) ){
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
        }

    }

    /**
     * Receives the geolocation service broadcasts. An intent with a "location" extra is handled as
     * a position update. Otherwise, an "alert" extra is handled as an alert. An intent with
     * neither is ignored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.i( "onReceive");
            if (intent.hasExtra("location")) {
                Location location = intent.getParcelableExtra("location");
                onLocationChanged(location);
            }else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }
        }


    }

    // Menu ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        boolean result = true;
        // MODE_MULTI_PROCESS is included so smartart push state written by another process is
        // re-read. The flag has been deprecated in recent Android versions.
        SharedPreferences smartArtPreferences= getActivity().getSharedPreferences("smartartPreferences", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

        switch (item.getItemId()) {

            case R.id.actionbar_smartart_fake_push:
                // Menu action that triggers a test alert. It picks a random piece of art and sends
                // its alert through the Nao provider. An empty list, or an entry with no alert
                // name, sends nothing.
                if(Utils.isNotEmptyList(smartArtList)){
                    Random random = new Random();

                    PieceOfArt pieceOfArt = smartArtList.get(random.nextInt(smartArtList.size()));

                    if(StringUtils.isNotEmpty(pieceOfArt.getAlertName())) {
                        NaoServiceProvider.getInstance().sendAlert(pieceOfArt.getAlertName());
                    }
                }
                break;

            case R.id.actionbar_smartart_reinitialize_day:

                // Only the stored push timestamp is removed, which resets the daily state. The
                // action below clears the whole smartart preference file.
                smartArtPreferences.edit().remove("smartArtPushTimestamp").apply();

                break;

            case R.id.actionbar_smartart_reinitialize:
                smartArtPreferences.edit().clear().apply();
                break;

            case R.id.actionbar_smartart:

                if(navigationMode != NAVIGATION_MULTIPOINT) {
                    Utils.logEvent(getActivity(), "Smartart / Map / Itinerary");

                    // Without a known user position there is no starting point, so the navigation
                    // view opens with no start or end instead of the itinerary.
                    if (userCurrentLocation == null) {
                        showSmartMapNavigationView(null, null);
                    } else {
                        toggleSmartArtItinerary();
                    }

                    settings.edit().putBoolean("smartArtAllPush", true).apply();

                    // The pending smartart alerts are cleared when all-push mode starts, so
                    // earlier alerts are not replayed.
                    NaoServiceProvider.getInstance().getSmartArtAlertList().clear();

                }else{
                    toggleSmartArtItinerary();
                    settings.edit().putBoolean("smartArtAllPush", false).apply();
                }

                // The menu is rebuilt so the smartart and filter icons match the new state.
                getActivity().invalidateOptionsMenu();

                break;
            case R.id.actionbar_filter:

                if (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE) {
                    closeSmartMapFilterView();
                } else {
                    showSmartMapFilterView();
                }

                getActivity().invalidateOptionsMenu();
                break;



            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
