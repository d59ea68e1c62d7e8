/*
 * Shows the indoor map and drives everything drawn on it: floor switching, place highlighting,
 * user and contact avatars, route and tour navigation, and the offer and category filter.
 * afterSetContentView combines the data sources and hands each result to allWSLoaded, which fills
 * the store, service, news, offer and smart art lists before chargementPlanRenlevex picks a map
 * configuration. loadMap then queues engine work on the GL thread: it builds the controller and
 * helpers, reads the layers into the static layerNames, builds the floor footer, and applies the
 * default floor and the arguments. Location fixes from GeolocationService move the avatar,
 * re-centre the camera and refresh a running route. Floor and view changes coordinate through
 * layer and camera callbacks, often one-shot listeners that call a method again once an animation
 * ends. State such as geolocState, currentFloor and navigationMode is shared between the UI thread
 * and the GL thread.
 */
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
import com.pritalia.BuildConfig;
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
import android.view.Menu;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import butterknife.ButterKnife;
import com.pritalia.datas.bean.PlanWSBean;
import com.pritalia.ui.utils.MapUtils;
import java.util.Arrays;
import rx.Observable;
import rx.Subscriber;
import rx.functions.FuncN;
import android.app.Activity;
import android.widget.Toast;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Restaurant;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Utils.InstallHelper;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.libVisioMove;
import java.util.Collections;
import java.util.Comparator;
import javax.microedition.khronos.opengles.GL10;
import rx.functions.Func3;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import butterknife.OnClick;
import com.renlevex.VisioSample.Blocks.VgMyAvatarDisplay;
import com.renlevex.VisioSample.Blocks.VgMyNavigationHelper;
import com.renlevex.VisioSample.Blocks.VgMyPlaceConfigurationSetter;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMySimulatedLocationProvider;
import com.renlevex.VisioSample.VgMyLocationManager;
import com.renlevex.libVisioMove.VgErrorCode;
import com.renlevex.libVisioMove.VgIDatabase;
import java.io.File;
import java.util.concurrent.FutureTask;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import com.pritalia.ui.animation.ResizeAnimation;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartart.SmartArtDetailsFragment;
import com.pritalia.ui.utils.ScreenUtils;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.pritalia.ui.fragment.account.LocalisationSettingsFragment;
import com.renlevex.libVisioMove.VgICamera;
import java.util.Set;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLoopModes;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import java.io.ByteArrayOutputStream;
import android.os.Handler;
import android.view.MenuInflater;
import android.widget.RadioButton;
import com.bumptech.glide.Glide;
import com.pritalia.ui.widget.CustomRadioButton;
import java.util.Iterator;
import java.util.Timer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.MapFilterItemView;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritalia.ui.utils.ImageUtils;
import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import java.util.Stack;

/**
 * Map screen fragment. It renders the map on a VgMySurfaceView and listens to map layer/camera
 * changes, indoor geolocation updates and orientation sensors. All Bluetooth, geolocation and
 * sensor wiring exists only when hasTelmeno() is true.
 * <p>
 * Fragment affichant la vue plan
 * <p>
 * Map screen fragment that drives route navigation (mode 1) and multi-stop smart art navigation
 * (mode 2) on the map surface view. It reacts to location updates, layer and camera changes,
 * remote map updates and broadcast intents.
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener, VgMyRoutingHelper.VgMyRouteCallback {


    /**
     * Same text as the name addPinMarker registers its pin texture and marker under, so all pins
     * share one image.
     */
    protected static final String PIN_POINAME = "pin";

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    /**
     * Résoudre le nom des étages a partir de leur indexe
     */
    // Noms des étages de la map, indexés par leur position.
    public static HashMap<Integer, String> layerNames;

    static {
        // The native VisioMove library is loaded once, when the class is first initialised. This
        // happens before any instance can create the map surface that depends on it. Where it is
        // missing (the JVM host), the engine's Java stand-in runs the map without it.
        try {
            System.loadLibrary("VisioMove");
        } catch (UnsatisfiedLinkError e) {
            LOGGER.w("VisioMove native library not found: " + e.getMessage());
        }
        layerNames = null;
    }

    /**
     * The map SurfaceView which will handle OpenGL rendering
     */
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

    /**
     * Centre configuration read once in onCreate; hasTelmeno() and most feature switches read it,
     * so it must be set before anything else in onCreate.
     */
    protected Config mconfig;
    /**
     * Set in loadMap only after the layers are read; addMarker and selectEmplacements do nothing
     * until it is true.
     */
    protected boolean isMapLoaded;
    /**
     * Lets loadMap log the engine version on the first successful load only, not on reloads after
     * a map update.
     */
    protected boolean mIsStartUp = true;
    /**
     * True only when both the disclaimer and the localisation preference are true, read once in
     * onCreate; it gates the visibility button and the per-floor contact columns.
     */
    protected boolean hasAccepted;
    /**
     * Last fix received; null until the first fix and reset to null when the last alert leaves the
     * site. Navigation uses it as the start point when no start place is chosen.
     */
    protected Location userCurrentLocation;
    /**
     * One of the six state constants below; written inside setGeolocState's UI runnable and read
     * by touch, sensor and click handlers.
     */
    protected int geolocState;

    /** The start location for a given navigation */
    protected String emplacementDepart;
    /** The end location for a given navigation */
    protected String emplacementArrivee;
    /**
     * Place id, or several ids joined by ';', to show once the map is loaded; taken from
     * MAP_PLACE_KEY or the SmartPark preferences, consumed and reset to null by checkParams.
     */
    protected String emplacementToSelect;

    protected SharedPreferences settings;

    /**
     * Created by setupAppBlocks except on SmartParkFragment, so it can be null and every use
     * checks it.
     */
    private VgStoreDialogView mStoreDialogView;

    /**
     * Same value as the marker name addMarker uses when the user has no customer id.
     */
    private static final String USER_NOT_CONNECTED = "notConnected";

    @BindView(R.id.map_footer_contact_actions)
    protected LinearLayout mapFooterContactActions;

    @BindView(R.id.puissance_quatre_layout)
    protected LinearLayout puissanceQuatreLayout;

    @BindView(R.id.background_translucent)
    protected View puissanceQuatreBackground;

    private View meetMeActivation;

    /**
     * Preference keys; VISIBILITY_AUTO is tested with contains() as well as its value, since
     * "absent" and "false" are handled differently.
     */
    protected static final String VISIBILITY_AUTO = "mmVisibilityAuto";
    protected static final String LOCALISATION_ACCEPTED = "mmLocalisationAccepted";

    /**
     * Values of geolocState. The two positive follow modes recentre the camera, ENABLE shows the
     * position without following, NOT_ENABLE waits for a first fix, and the negatives are errors
     * that centerClick answers with a notification.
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
    /**
     * One Glide target per customer id, created lazily by addContactImage; a target is replaced
     * when that customer's picture URL changes.
     */
    private Map<String,  ImgTarget > imgTargetMap;
    // Les variables mAvatarPoints et mAvatarListeners permettent de gérer les POI de contact sur la map
    protected HashMap< VgPointRefPtr,  VgMyPoiListener > mAvatarListeners;
    /**
     * Avatar marker per POI name, which is a customer id or "notConnected"; addMarker reuses an
     * entry instead of creating a second marker, and deleteMarker removes it.
     */
    private HashMap< String,  VgPointRefPtr > mAvatarPoints;



    /**
     * Keyed by layer name; filled by initFloorFooter only for a MeetMeFragment whose user is
     * connected and has accepted.
     */
    protected HashMap< String, PuissanceQuatreAdapter > puissanceQuatreAdapters = new HashMap< String, PuissanceQuatreAdapter >();

    /** The user selected during a navigation request */
    protected User selectedContact = null; // the contact that have the focus on the fiche, since fiche shows 3 users, we need to keep the active one to manage MeetMe service
    /**
     * Destination when navigating to a contact instead of a place; positionArrivee is recomputed
     * from it on each fix and both are cleared by stopNavigation.
     */
    protected User contactArrivee = null;
    protected VgPosition positionArrivee = null;
    /**
     * Null on a device without Bluetooth; checkGeolocAvailable then treats Bluetooth as available.
     */
    protected BluetoothAdapter madapter;

    // Déclaration des différentes variables utiles au déroulement du filtre fidelité
    private boolean isCriteriaInitialized;
    private TextView classicButton;
    private TextView fidelityButton;
    // Liste des offres fidélité
    private List<Offer> listFidOffers;
    /**
     * Built lazily in updateRadioButtons, and only while both this and listFidCategories are still
     * null.
     */
    private List<Category> listClassicCategories;
    private List<Store> listClassicStores;
    private List<Category> listFidCategories;
    private List<Store> listFidStores;
    /**
     * Receives the fidelity stores and then the classic stores, appended rather than merged;
     * filterShops reads it when both offer buttons are selected.
     */
    private List<Store> listClassicAndFidStores;
    /**
     * Liste de tous les points d'intérêt
     */
    //Data
    private List<Store> listAllStores;
    /**
     * One Store copy per location, built lazily by filterListBoutiquesByEmplacement from
     * listStores for the start-place search list.
     */
    private List<Store> listStoreSeparateLocation;
    /**
     * Liste des catégories associées aux enseignes
     */
    private List<Category> listCategories;
    // Liste de services
    private List<Service> listServices;
    // Liste des news de promotion
    private List<News> listPromotionNews;
    /**
     * Liste des points d'intérêt affichés. Elle peut être différente de {@link PlanFragment#listAllStores} si l'utilisateur
     * recherche une enseigne particulière (search)
     */
    private List<Store> listStores;
    // Capteurs d'orientation
    private Sensor accelerometer;
    private Sensor magnetometer;
    //mGravity and mGeomagnetic are arrays holding values for mapping matrix r
    private float[] mGravity;
    private float[] mGeomagnetic;
    /**
     * Compass heading in degrees, 0 to 360, from onSensorChanged; centerMapToPosition passes it as
     * the camera heading.
     */
    private double rotationDegree;
    private ImageView upArrow;
    /**
     * Values of navigationMode, together with NO_NAVIGATION (0).
     */
    public final static int NAVIGATION_STANDARD = 1;
    public final static int NAVIGATION_MULTIPOINT = 2;
    // Navigation mode 0=none / 1=route / 2=smartart
    private int navigationMode;
    /**
     * Assigned when the filter panel is first shown; filterShops and getCheckedCategories treat
     * null as "no category rows yet".
     */
    private LinearLayout categoriesLayout;

    // Smart Map
    protected VgMyGeometryManager mGeometryManager;
    /**
     * SinusoidalFuncDes for marker animation.
     */
    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;
    /**
     * Pins created by addPinMarker, hidden and dropped together by deletePinMarkers.
     */
    private List<VgPointRefPtr> mPinPoints = null;
    /**
     * Bluetooth state receiver registered in onCreate with hasTelmeno() and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver geolocReceiver;

    private EditText startPosition;
    private View smartMapFilterView;
    private View smartMapNavigationView;
    /**
     * Inverse of layerNames (name to index); null before the first map load, which layerChangedTo
     * checks before using it.
     */
    private HashMap<String, Integer> layerPositions = null;

    private String emplacementToSelectLabel = null;


    // The current active floor, -1 for not selected
    protected int currentFloor = -1; // pas initialisé
    /**
     * When true, each location fix moves the camera onto the user; a manual touch or an explicit
     * selection sets it false.
     */
    private boolean forceCenteringOnUserPosition = true;
    private Animation blinkAnimation;

    private Animation toTop;
    private Animation toBottom;
    /**
     * Set when updateFloorLabel's fade-in starts and cleared at the start of any new label change,
     * so a fade-out that ends later only swaps to the stair icon if no newer change happened.
     */
    private boolean btnFloorAnimated;

    private List<PieceOfArt> smartArtList;
    /**
     * Every location of every piece of art, flattened; non-null only once smart arts are loaded,
     * and onPrepareOptionsMenu hides the smart art action while it is null.
     */
    private List<String> smartArtLocationsList;

    /**
     * From MAP_PLACE_PICTO: when true the selected places get a green pin instead of being
     * coloured.
     */
    private boolean isEmplacementPicto;
    public static final int NO_NAVIGATION = 0;

    //UI
    private ListView listViewFilteredBoutiques;
    /**
     * Created by setupAppBlocks only when the navigation module exists, so null checks guard it.
     */
    private VgMyInstructionView lInstructionView;

    // Indique si une animation de fondu est en cours.
    private boolean isAnimationInProgress;
    private boolean emulated;
    protected View contentView;

    /**
     * Result of the last connectService call; the power-mode changes in onPause, onResume and
     * onStatusChanged require it.
     */
    private boolean initiated;
    /**
     * mapButtons and mapUnderline are parallel lists indexed by floor, rebuilt by initFloorFooter.
     */
    private ArrayList<Button> mapButtons;
    private ArrayList<View> mapUnderline;

    private View debugView;

    private TextView debugText;
    /**
     * Timer task refreshing the debug overlay once a second; cancelled when the overlay is hidden.
     */
    private TimerTask debugTask;

    /**
     * Size of the floor selector saved when the footer opens and restored when it closes.
     */
    private float btnFloorSelectorInitialHeight;
    private float btnFloorSelectorInitialWidth;
    /**
     * Reset in afterSetContentView so the SmartPark drag event is sent once per view.
     */
    private boolean firstMove;
    /**
     * Number of map layers, set in loadMap; footer sizes are computed from nbFloors + 1 slots.
     */
    private int nbFloors;
    /**
     * Places currently coloured through the filter or a selection; a non-empty value switches the
     * filter action icon on.
     */
    private VgStringVector colorizedPlaceIds;
    /**
     * Descriptors found by the latest getEmplacementsFromList call, overwritten by every call;
     * selectEmplacements reads them.
     */
    private List<VgPlaceDescriptor> selectedEmplacements;
    private VgStringVector selectedEmplacementsIds;
    /**
     * Customer ids whose picture arrived after their marker was built; addMarker swaps the texture
     * and removes the id.
     */
    private ArrayList<String> mAvatarsToUpdate;
    private HashMap<String, String> mAvatarsUrl;
    private HashMap<String, Bitmap> mAvatarBitmaps;
    /**
     * Category to the place ids of its stores, filled by getCategoriesEmplacements and read when
     * checked categories are turned into places.
     */
    private HashMap<Category, List<String>> mapCategoriesEmplacements = new HashMap<Category, List<String>>();
    // Whether the navigation may currently be refreshed
    private boolean canNavigationRefreshed;
    /**
     * Created lazily on the network thread by loadMapFromNetwork and released in
     * releaseMapObjects.
     */
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    //Map
    private VgIMapModule lMapModule;
    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;
    /**
     * Set when the screen opens on a given place; it suppresses the "localizing" notification and
     * keeps loadMap from moving to the default floor.
     */
    private boolean comeFromFicheDetail;
    /**
     * MY VG config preferences
     */
    private VgMyConfigPreferences mConfigPreferences;
    protected VgMyTextureLoader mTextureLoader;
    /**
     * Created in onResume and set to null in onPause, when the touch listener using it is removed
     * as well.
     */
    private GestureDetector mMyGestureDetector;
    private boolean comeToSmartPark;
    private boolean isNavigationMode;
    /**
     * Created on the GL thread by createLocalObjects and released and nulled in releaseMapObjects.
     */
    protected VgMyBasicApplicationController mBasicAppController;
    /**
     * Created by setupAppBlocks only when the map has at least one layer.
     */
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    /**
     * Only set with hasTelmeno(); null otherwise, which is why onPause checks it and onResume
     * registers sensors only on that path.
     */
    private SensorManager mSensorManager;

    public VgMySurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The chosen places are kept in the arguments, which a screen opened without any lacks.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        // Read first because hasTelmeno() reads mconfig; calling it earlier would dereference
        // null.
        mconfig = Centre.getInstance().getConfig();

        settings = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        // Both flags must be true: for example, a disclaimer accepted without the localisation
        // preference leaves hasAccepted false and updateVisibleButton hides the eye button.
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

            // On Bluetooth ON the notification is hidden, the state recomputed and the service
            // connected; on OFF only the state is recomputed, which then yields ERROR_BLUETOOTH.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    final String action = intent.getAction();

                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                BluetoothAdapter.ERROR);

                        if(state == BluetoothAdapter.STATE_ON){

                            hideNotif();
                            checkGeolocAvailable(true);

                            // Anonymous users connect right away; a connected user connects only
                            // after accepting localisation, the same rule initGeoloc applies.
                            if (hasTelmeno() && ( !ContainerActivity.isUserConnected() || settings.getBoolean(LOCALISATION_ACCEPTED, false) ) ){

                                LOGGER.papertrail(
                                        getActivity(),
                                        "Bluetooth state changed to ON : call connectService() of GeolocationService",
                                        "SmartMap");
                                initiated =  GeolocationService.getInstance().connectService(getActivity().getApplicationContext(),(ContainerActivity) getActivity(),false);

                            }

                        } else if(state == BluetoothAdapter.STATE_OFF){

                            checkGeolocAvailable(true);
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered once, for the fragment's life (unregistered in onDestroy). The geolocation
            // service's fixes and alerts come through its listener (onResume), not its broadcast.
            getActivity().registerReceiver(mReceiver, filter);

            // getDefaultSensor returns null when the sensor is missing; both are registered in
            // onResume and unregistered in onPause.
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // registered again in onResume
        GeolocationService.getInstance().unregisterListener(this);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener((SensorEventListener) this);
        }
        // Undoes onResume's toolbar overlay: full opacity (255) and no overlay, so the next screen
        // gets a normal toolbar.
        removeLoader();
        if (getActivity()  instanceof  ContainerActivity) {
            ((ContainerActivity)getActivity()).restoreToolBar();
            ((ContainerActivity)getActivity()).removeToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
            ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        }

        // Power drops to LOW only while connected, with a fix available and the last alert inside
        // the site or car park; onResume raises it back to HIGH under the same test.
        String lastAlert = GeolocationService.getInstance().getLastAlert();

        if(initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name())) ){
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.LOW);
        }

        // The gesture detector is dropped and the touch listener removed together, so no touch
        // reaches a null detector while paused.
        if (mSurfaceView != null) {
            mMyGestureDetector = null;

            mSurfaceView.setOnTouchListener(null);
            mSurfaceView.pauseRendering();
            mSurfaceView.onPause();
        }


        // More than one fragment on the stack means another screen is on top; the tour push flag
        // is cleared, and onResume sets it again in tour mode.
        if(URActivity.fragmentStack.size()>1){
            settings.edit().putBoolean("smartArtAllPush", false).apply();
        }

    }

    @Override
    public void onDetach(){
        super.onDetach();

        // Clears the tour push flag when the fragment leaves its activity, whatever the stack.
        settings.edit().putBoolean("smartArtAllPush", false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity()  instanceof  ContainerActivity) {
            // Any open overlay (filter, itinerary or instructions) keeps the toolbar hidden; the
            // toolbar is always made a transparent overlay, which onPause undoes.
            if ( (smartMapFilterView != null && smartMapFilterView.getVisibility() == View.VISIBLE)
                    || (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE)
                    || ((lInstructionView != null && lInstructionView.isVisible())  )) {
                ((ContainerActivity) getActivity()).hideToolbar();
            }
            ((ContainerActivity)getActivity()).setToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay=true;
            ((ContainerActivity) getActivity()).setToolbarTransparency(0);
        }

        // Re-enables the tour push flag that onPause cleared, so a running tour keeps its pushes.
        if(navigationMode==NAVIGATION_MULTIPOINT){
            settings.edit().putBoolean("smartArtAllPush", true).apply();
        }
        if (mSurfaceView != null) {

            // A single tap closes the floor menu when open; a long press toggles the debug overlay
            // in a DEV build.
            mMyGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent arg0){

                    if(mapFooterFloors.getVisibility()==View.VISIBLE) {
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
                    // The debug view toggles on long press in a debug build only.
                    if (Const.BuildType.DEV.toString().equals(BuildConfig.BUILD_TYPE)) {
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
                                // A manual touch while following stops the follow, turning the
                                // icon back to ENABLE.
                                if (geolocState == FOLLOW || geolocState == ORIENTATION) {
                                    disableMapCenteringOnUserLocation();
                                }

                            }

                            // Sent once per view because firstMove is cleared on the first drag.
                            if (event.getAction() == MotionEvent.ACTION_MOVE && PlanFragment.this instanceof SmartParkFragment && firstMove) {
                                firstMove = false;
                                GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Drag", "");
                            }

                            // The surface view's own handler still gets the event, so the map
                            // keeps panning and zooming.
                            return mSurfaceView.onTouch(v, event);

                        }
                    });
                }
            };

            mSurfaceView.addOnCreateRunnable(lRunnable);
        }

        // Unregistered in onPause, so fixes and alerts only arrive while resumed.
        GeolocationService.getInstance().registerListener(this);
        // Raises power to HIGH under the same test onPause uses to lower it.
        if(initiated && GeolocationService.getInstance().getLastStatus() == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || GeolocationService.getInstance().getLastAlert().contains(NaoServiceProvider.Alert.ENTER_PARK.name())) ){
            NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
        }
        if (mSurfaceView != null) {
            mSurfaceView.resumeRendering();
            mSurfaceView.onResume();
            // Registration needs mSensorManager, which exists only with hasTelmeno().
            if(hasTelmeno()) {
                mSensorManager.registerListener((SensorEventListener) this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                mSensorManager.registerListener((SensorEventListener) this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        // The centre button needs geolocation; the floor selector is shown in every case.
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
     * Turns an intent into a listener call: a "location" parcelable goes to onLocationChanged,
     * otherwise an "alert" string goes to onAlertChanged.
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
        // MODE_MULTI_PROCESS makes writes from another process visible when this file is read.
        SharedPreferences smartArtPreferences= getActivity().getSharedPreferences("smartartPreferences", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

        switch (item.getItemId()) {

            // Picks a random piece of art and sends its alert name through the provider; a piece
            // without alert name sends nothing.
            case R.id.actionbar_smartart_fake_push:
                if(Utils.isNotEmptyList(smartArtList)){
                    Random random = new Random();

                    PieceOfArt pieceOfArt = smartArtList.get(random.nextInt(smartArtList.size()));

                    if(StringUtils.isNotEmpty(pieceOfArt.getAlertName())) {
                        NaoServiceProvider.getInstance().sendAlert(pieceOfArt.getAlertName());
                    }
                }
                break;

            case R.id.actionbar_smartart_reinitialize_day:

                // Removes only the push timestamp, while the reset action below clears the whole
                // file.
                smartArtPreferences.edit().remove("smartArtPushTimestamp").apply();

                break;

            case R.id.actionbar_smartart_reinitialize:
                smartArtPreferences.edit().clear().apply();
                break;

            // Starts or stops the art tour. Without a known position the itinerary panel opens so
            // a start place can be chosen; otherwise the tour starts from the position. Starting
            // enables pushes and empties the pending alert list, stopping disables pushes.
            case R.id.actionbar_smartart:

                if(navigationMode != NAVIGATION_MULTIPOINT) {
                    Utils.logEvent(getActivity(), "Smartart / Map / Itinerary");

                    if (userCurrentLocation == null) {
                        showSmartMapNavigationView(null, null);
                    } else {
                        toggleSmartArtItinerary();
                    }

                    settings.edit().putBoolean("smartArtAllPush", true).apply();

                    NaoServiceProvider.getInstance().getSmartArtAlertList().clear();

                }else{
                    toggleSmartArtItinerary();
                    settings.edit().putBoolean("smartArtAllPush", false).apply();
                }

                // Makes onPrepareOptionsMenu run again to swap the tour and filter icons.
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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Debug actions are hidden outside DEV; the tour action is shown only when smart art is
        // configured and its locations are loaded, with an on icon during tour mode.
        MenuItem smartArtItem = menu.findItem(R.id.actionbar_smartart);
        if (smartArtItem != null) {
            // These debug actions stay visible in a debug build only.
            if (!Const.BuildType.DEV.toString().equals(BuildConfig.BUILD_TYPE)) {
                menu.findItem(R.id.actionbar_smartart_fake_push).setVisible(false);
                menu.findItem(R.id.actionbar_smartart_reinitialize).setVisible(false);
                menu.findItem(R.id.actionbar_smartart_reinitialize_day).setVisible(false);
            }
            if (mconfig.getHasSmartart() && smartArtLocationsList != null) {
                if (navigationMode == NAVIGATION_MULTIPOINT) {
                    smartArtItem.setIcon(getResources().getDrawable(R.drawable.smartart_on));
                } else {
                    smartArtItem.setIcon(getResources().getDrawable(R.drawable.smartart_off));
                }
            } else {
                smartArtItem.setVisible(false);
                menu.findItem(R.id.actionbar_smartart_fake_push).setVisible(false);
                menu.findItem(R.id.actionbar_smartart_reinitialize).setVisible(false);
                menu.findItem(R.id.actionbar_smartart_reinitialize_day).setVisible(false);
            }
        }
        MenuItem filterItem = menu.findItem(R.id.actionbar_filter);
        if (filterItem != null) {
            // Filter icon is on while at least one place is coloured.
            if (colorizedPlaceIds == null || colorizedPlaceIds.isEmpty()) {
                filterItem.setIcon(getResources().getDrawable(R.drawable.smartmap_filtre_off));
            } else {
                filterItem.setIcon(getResources().getDrawable(R.drawable.smartmap_filtre_on));
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    //==========================================================================================================
    // MAP STATUS & ICON MANAGEMENT
    //==========================================================================================================

    public void initGeoloc() {
        // Connects when emulated, or when Bluetooth is on and the user is anonymous or has
        // accepted localisation; in all cases the icon state is then recomputed.
        if (emulated || (madapter != null && madapter.isEnabled() && (!ContainerActivity.isUserConnected() || settings.getBoolean("mmLocalisationAccepted", false)))) {
            LOGGER.papertrail(getActivity(), "Init plan : call connectService() of GeolocationService", "SmartMap");
            this.initiated = GeolocationService.getInstance().connectService(getActivity().getApplicationContext(), (ContainerActivity) getActivity(),false);
        }
        checkGeolocAvailable(true);
    }

    /**
     * Cette fonction affiche une notification "Géolocalisation..."
     */
    private void showNotificationGeolocInProgress() {
        // The bound view may be missing, so findViewById is the fallback; the blink animation is
        // loaded once and reused.
        if (getActivity() != null) {
            if (blinkAnimation == null) {
                blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            }
            if (blinking_notification == null) {
                blinking_notification = (TextView) findViewById(R.id.meetme_info_message);
            }

            blinking_notification.setText(getString(R.string.meetmyfriends_loading_position));
            blinking_notification.setTextColor(getResources().getColor(R.color.WHITE));
            blinking_notification.setVisibility(View.VISIBLE);
            blinking_notification.startAnimation(blinkAnimation);
        }
    }

    /**
     * Cette fonction supprime la notification
     */
    private void hideNotificationGeolocInProgress() {
        if (blinking_notification != null) {
            // Posted to the UI thread because geolocation callbacks call it from other threads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blinking_notification.clearAnimation();
                    blinking_notification.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Derives geolocState from Bluetooth and the last alert, in this order: Bluetooth off gives
     * ERROR_BLUETOOTH; an alert containing EXIT_SITE gives ERROR_POSITION and removes the user's
     * avatar; an ENTER_SITE, ENTER_PARK or ENTER_ART alert without a fix gives NOT_ENABLE and may
     * show the notification; any other alert, empty included, gives ERROR_POSITION. With a fix
     * inside the site the state is left as it is.
     */
    public void checkGeolocAvailable(boolean showLocalizingNotification) {
        if (hasTelmeno()) {
            // With location emulation on and no fix yet, the icon shows off before the checks
            // below run.
            if (settings.getBoolean("locationEmulation", false) && userCurrentLocation == null) {
                mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                if (showLocalizingNotification && !comeFromFicheDetail) {
                    showNotificationGeolocInProgress();
                }
            }
            // (ON CHECK BLUETOOTH ADAPTER)
            // POUR SAVOIR SI ON PEUT CONNECTER TELMENO
           if ((emulated || madapter == null || madapter.isEnabled()) == false) {
                setGeolocState(ERROR_BLUETOOTH);
               hideNotificationGeolocInProgress();
            }

            // On se base sur la dernière alerte reçue
            else {
                String lastAlert = GeolocationService.getInstance().getLastAlert();
                if(lastAlert.contains(NaoServiceProvider.Alert.EXIT_SITE.name())){
                    setGeolocState(ERROR_POSITION);
                    hideNotificationGeolocInProgress();
                    // Supprimer l'avatar de l'utilisateur
                    if (ContainerActivity.getCurrentUser() != null) {
                        deleteMarker(ContainerActivity.getCurrentUser().getCustomerId());
                        toggleUserActiveStatus(false);
                    }
                    userCurrentLocation = null;
                    if (lInstructionView != null) lInstructionView.closeView();
                } else {
                    if(lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_ART.name())) {
                        if (userCurrentLocation == null) {
                            setGeolocState(NOT_ENABLE);
                            if (showLocalizingNotification && !comeFromFicheDetail) {
                                showNotificationGeolocInProgress();
                            }
                        }
                    } else {
                        // Désactiver la géolocalisation
                        setGeolocState(ERROR_POSITION);
                        hideNotificationGeolocInProgress();
                        userCurrentLocation = null;
                    }
                }
            }
        }
    }

    /**
     * Contrôler le bouton de visibilité
     */
    protected void updateVisibleButton() {
        // The eye button needs the meet-my-friend feature, a connected user and acceptance.
        // Without a stored preference a MeetMeFragment turns automatic visibility off; otherwise
        // the icon reflects the stored value.
        if (mconfig.hasMeetMyFriend()) {
            if (ContainerActivity.isUserConnected() && hasAccepted) {
                mvisibleBtn.setVisibility(View.VISIBLE);
                if (!settings.contains("mmVisibilityAuto")) {
                    if (this instanceof MeetMeFragment) {
                        ((MeetMeFragment) this).setVisibilityAutoOn(false);
                    }
                } else {
                    if (settings.getBoolean("mmVisibilityAuto", false)) {
                        mvisibleBtn.setImageResource(R.drawable.ico_eye_on);
                    } else {
                        mvisibleBtn.setImageResource(R.drawable.ico_eye_off);
                    }
                }
            } else {
                mvisibleBtn.setVisibility(View.GONE);
            }
        } else {
            mvisibleBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Activation only happens when automatic visibility is stored as true, while deactivation is
     * unconditional; the menu header is refreshed on the UI thread either way.
     */
    public void toggleUserActiveStatus(boolean isActive) {
        if (ContainerActivity.getCurrentUser() != null) {
            // Afficher l'avatar ou l'enlever
            if (isActive) {
                if (settings.contains("mmVisibilityAuto") && settings.getBoolean("mmVisibilityAuto", false)) {
                    ContainerActivity.getCurrentUser().setActive(true);
                }
            } else {
                ContainerActivity.getCurrentUser().setActive(false);
            }
			runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null) {
                        ((ContainerActivity) getActivity()).updateMenuHeader();
                    }
                }
            });
        }
    }

    /**
     * Désactiver le centrage sur la position
     */
    protected void disableMapCenteringOnUserLocation() {
        // The flag always changes, but the icon only changes when a fix is known, so without a fix
        // the error or off icon stays.
        if (userCurrentLocation != null) {
            setGeolocState(ENABLE);
        }
        forceCenteringOnUserPosition = false;
    }

    protected void enableMapCenteringOnUserLocation() {
        if (userCurrentLocation != null) {
            setGeolocState(FOLLOW);
        }
        forceCenteringOnUserPosition = true;
    }

    protected void enableMapCenteringOnUserLocationWithOrientation() {
        if (userCurrentLocation != null) {
            setGeolocState(ORIENTATION);
        }
        forceCenteringOnUserPosition = true;
    }

    /**
     * The field and the icon are set together inside the posted runnable, so they stay in step;
     * unknown values leave both unchanged.
     */
    protected void setGeolocState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case ENABLE:
                        geolocState = ENABLE;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_on);
                        break;
                    case FOLLOW:
                        geolocState = FOLLOW;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_follow);
                        break;
                    case ORIENTATION:
                        geolocState = ORIENTATION;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_orientation);
                        break;
                    case ERROR_BLUETOOTH:
                        geolocState = ERROR_BLUETOOTH;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_error_bluetooth);
                        break;
                    case ERROR_POSITION:
                        geolocState = ERROR_POSITION;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_error);
                        break;
                    case NOT_ENABLE:
                        geolocState = NOT_ENABLE;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //====================================================================================
    // Suppression d'une bulle
    //====================================================================================

    /**
     * hide all active avatars
     */
    protected void hideMeetMeBubble() {
        // Closes every open contact bubble; no-op without avatars, including when hasTelmeno() is
        // false and the map is null.
        if (mAvatarListeners == null || mAvatarListeners.isEmpty()) {
            return;
        }
        for (VgPointRefPtr vgPointRefPtr : mAvatarListeners.keySet()) {
            VgMyPoiListener vgMyPoiListener = mAvatarListeners.get(vgPointRefPtr);
            if (vgMyPoiListener != null && vgMyPoiListener.getBubbleView() != null) {
                vgMyPoiListener.getBubbleView().hide();
            }
        }
    }

    //====================================================================================
    // GESTION DES ETAGES
    //====================================================================================

    @Override
    public boolean overrideBackPressed() {
        //Si l'une des vues superposées ou les boutons etage sont affichés, on les ferme
        boolean override = false;
        // Closes every open overlay in one press and returns true if any was closed, so the back
        // press is consumed instead of leaving the screen.
        if (smartMapFilterView!=null) {
            if (smartMapFilterView.getVisibility() == View.VISIBLE) {
                closeSmartMapFilterView();
                override = true;
            }
        }
        if (smartMapNavigationView!=null) {
            if (smartMapNavigationView.getVisibility() == View.VISIBLE) {
                closeSmartMapNavigationView();
                override = true;
            }
        }
        if (mStoreDialogView != null && mStoreDialogView.isVisible()) {
            mStoreDialogView.hide();
            override = true;
        }
        if (mapFooterFloors.getVisibility() == View.VISIBLE){
            animateFloorButtons(false, currentFloor);
            override = true;
        }
        return override;
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Maps";
    }

    @Override
    public View findViewById(int id) {
        // Returns null before afterSetContentView sets contentView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    /**
     * Appelé quand la vue principale est injectée et acessible dans onCreateView de sous classe
     */
    @Override
    protected void afterSetContentView() {
        // Resets the floor so layerChangedTo takes the first layer change as the current floor.
        currentFloor = -1;
        contentView = getMainLayout();
        ButterKnife.bind(this, contentView);

        firstMove = true;


        if (getActivity() instanceof ContainerActivity) {
            //==== Afficher l'image de l'utilisateur

            if (hasTelmeno()) {
                // Preloads the user's own picture so the avatar can use it once the first fix
                // arrives.
                if (getUtilisateur() != null && getUtilisateur().getProfilePicture() != null) {
                    String url = getUtilisateur().getProfilePicture().getUrl();
                    if (url != null) {
                        addContactImage(getUtilisateur().getCustomerId(), url);
                    }
                }
            } else {
                mcenterBtn.setVisibility(View.GONE);
            }

            //==== Si le parametre MAP_PLACE_KEY est passé, c'est que l'utilisateur demande un emplacement spécifique à afficher
            Bundle args = getArguments();
            // A given place disables following so the camera stays on that place.
            if (args != null && args.size() > 0 && args.containsKey("MAP_PLACE_KEY")) {
                emplacementToSelect = args.getString("MAP_PLACE_KEY");
                isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
                comeFromFicheDetail = true;
                disableMapCenteringOnUserLocation();
            }
            // When opened from a notification the suggested position is shown, otherwise the saved
            // car position if any.
            if (this instanceof SmartParkFragment) {
                comeToSmartPark = true;
                SharedPreferences prefs = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

                if(getArguments() != null && getArguments().containsKey("openFromNotification")) {
                    emplacementToSelect = prefs.getString("smartparkSuggestedPosition", null);
                } else if (prefs.contains("smartparkSavedPosition")) {
                    emplacementToSelect = prefs.getString("smartparkSavedPosition", null);
                }
                disableMapCenteringOnUserLocation();
            }

            if (hasTelmeno()) {
                //Démarrer le service de géoloc sur cette classe : alert, notif, ranging...
                setGeolocState(ENABLE);

                // Cleared so the power logic waits for a fresh connectService result.
                initiated = false;
                initGeoloc();
            } else {
                mcenterBtn.setVisibility(View.GONE);
            }

            listAllStores = new ArrayList<>();
            listServices = new ArrayList<>();
            listCategories = new ArrayList<>();
            listPromotionNews = new ArrayList<>();
            listFidOffers = new ArrayList<>();

            // The combiner gets the latest values in the order sources are added: stores,
            // restaurants, then services, news and offers except on SmartPark, then smart arts
            // when configured, so two to six values arrive.
            final List<Observable<?>> observableList = new ArrayList<>();

            observableList.add(mdataManager.getStores());
            observableList.add(mdataManager.getRestaurants());

            if (!(this instanceof SmartParkFragment)) {
                observableList.add(mdataManager.getServices());
                observableList.add(mdataManager.getNewsList());
                observableList.add(mdataManager.getOffers());
            }

            if(mconfig.getHasSmartart()){
                observableList.add(mdataManager.getSmartArts());
            }

            // combineLatest emits once every source has emitted and again whenever one emits
            // later; each emission calls allWSLoaded, which appends to the lists and starts the
            // map loading.
            Observable.combineLatest(observableList, new FuncN<PlanWSBean>() {
                @Override
                public PlanWSBean call(final Object... args) {
                    PlanWSBean holder = new PlanWSBean();
                    holder.setArgs(args);
                    return holder;
                }
            }).subscribe(new Subscriber<PlanWSBean>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(final Throwable e) {
                    LOGGER.e("onError", e);
                    // The map is still loaded after a data error, with empty lists.
                    chargementPlanRenlevex();
                }

                @Override
                public void onNext(final PlanWSBean holder) {
                    allWSLoaded(holder);
                }
            });


            // The slide-up hides the toolbar and blocks interaction until it ends; fillAfter keeps
            // the panel in place.
            toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            toTop.setFillAfter(true);
            toTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ((ContainerActivity) getActivity()).hideToolbar();
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ContainerActivity.blockInterraction = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // At the end of the slide-down both panels are hidden and the toolbar restored, except
            // during standard navigation where instructions use that space.
            toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            toBottom.setFillAfter(true);
            toBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (smartMapFilterView != null) {
                        smartMapFilterView.clearAnimation();
                        smartMapFilterView.setVisibility(View.GONE);
                    }
                    if (smartMapNavigationView != null) {
                        smartMapNavigationView.clearAnimation();
                        smartMapNavigationView.setVisibility(View.GONE);
                    }
                    if (navigationMode != NAVIGATION_STANDARD) {
                        ((ContainerActivity) getActivity()).restoreToolBar();
                    }
                    ContainerActivity.blockInterraction = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Charger l'étage initial selon qu'on est sur Smartpark ou sur le plan
     */
    protected void loadDefaultFloor() {
        // SmartPark and the map each have their own initial floor in the configuration.
        int floorToLoad;
        if (this instanceof SmartParkFragment) {
            floorToLoad = mconfig.getSmartParkInitialPosition();
        } else {
            floorToLoad = mconfig.getMapinitialposition();
        }

        //Déplacer vers l'étage
        changeFloor(floorToLoad, false);
        // Set right away, without waiting for layerChangedTo, so the footer and label see the new
        // floor at once.
        currentFloor = floorToLoad;
        mLayerAndCameraHandler.switchToDetailedView(false);
    }

    //====================================================================================
    // MAIN TITLE AND FILTERS
    //====================================================================================

    private void checkParams() {
        // Runs at the end of loadMap, once layers and floors are known; SmartPark enters even
        // without arguments so it can show the car or a parking floor.
        Bundle args = getArguments();
        if (args != null && (args.size() > 0 || this instanceof SmartParkFragment)) {
            //==== Si le parametre MAP_PLACE_KEY est passé, c'est que l'utilisateur demande un emplacement spécifique à afficher
            // (emplacementToSelect holds it since afterSetContentView; on the car park, the car's place instead)
            if (args.containsKey("MAP_PLACE_KEY") || this instanceof SmartParkFragment) {
                comeFromFicheDetail = true;
                disableMapCenteringOnUserLocation();
                mLayerAndCameraHandler.switchToDetailedView(false);
                // Applied on the UI thread and then consumed. The map splits on ';' and colours
                // every id, e.g. "A12;B07" colours two places; SmartPark selects the single place.
                if (emplacementToSelect != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (emplacementToSelect != null) {
                                if (PlanFragment.this instanceof SmartParkFragment) {
                                    selectEmplacement(emplacementToSelect);
                                } else {
                                    List<String> tmp = Arrays.asList(emplacementToSelect.split(";"));
                                    selectAndColorizeEmplacements(tmp);
                                }
                                emplacementToSelect = null;
                            }
                        }
                    });
                } else {
                    // Without a car position each floor containing parking is visited and the last
                    // match wins: with parking on floors 1 and 3 of 0 to 3, the map ends on floor
                    // 3.
                    SharedPreferences prefs = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                    String floorsWithParking = prefs.getString("floorsWithParking", null);
                    for (int i = 0; i < nbFloors; i++) {
                        if (StringUtils.isNotEmpty(floorsWithParking) && MapUtils.isFloorContainsParking(floorsWithParking, PlanFragment.layerNames.get(i))) {
                            changeFloor(i, false);
                            currentFloor = i;
                        }
                    }
                }
                //==== Si le parametre promos est passé, on présélectionne le filtre des promotions demandé
            } else if (args.containsKey("promos")) {
                // "offers" selects the classic button, "fid" the fidelity button, "all" both; the
                // filter stub is inflated if it never was, and filterShops builds the selection
                // right away.
                final String wichPromos = args.getString("promos");
                if (StringUtils.isNotEmpty(wichPromos)) {
                    PlanFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(smartMapFilterView == null) {
                                ViewStub vs = (ViewStub) findViewById(R.id.smartmap_filter_import);
                                smartMapFilterView = vs.inflate();
                            }

                            classicButton = (TextView) findViewById(R.id.classic);
                            fidelityButton = (TextView) findViewById(R.id.fidelity);

                            switch (wichPromos) {
                                case "offers":
                                    classicButton.setSelected(true);
                                    break;
                                case "fid":
                                    fidelityButton.setSelected(true);
                                    break;
                                case "all":
                                    classicButton.setSelected(true);
                                    fidelityButton.setSelected(true);
                                    break;
                            }

                            isCriteriaInitialized = false;
                            filterShops();
                            getActivity().invalidateOptionsMenu();
                        }
                    });
                }
            }
        }
    }


    /**
     * The embedded configuration has no configuration file, so choosing it makes loadLocalMap run
     * the installer. The installed configuration is kept unless missing or older than the bundled
     * version: installed "1.4" against embedded "1.5" picks the embedded map.
     */
    protected void chargementPlanRenlevex() {

        VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
        lEmbeddedMapConfig.mSecret = Config.getInstance().getMapRenlevexSecret();
        lEmbeddedMapConfig.mConfigurationFile = "";
        lEmbeddedMapConfig.mVersion = Utils.getMapVersionFromFile(getActivity()); // version de la map "embarquée" sur l'appli.

        mConfigPreferences = VgMyConfigPreferences.getFromPreferences(getActivity()); // map déjà installée ?
        if (mConfigPreferences == null || isMapVersionOlderThanVersion(mConfigPreferences.mVersion, lEmbeddedMapConfig.mVersion)) {
            // si la map embarquée est plus récente, on charge la nouvelle version.
            mConfigPreferences = lEmbeddedMapConfig;
        }

        loadLocalMap(mConfigPreferences); // map locale (si déjà téléchargée) ou nouvelle map embarquée si on vient de mettre à jour l'application.

        // The update check runs on its own thread because the list call is a network request.
        if (Utils.isInternetConnected(getActivity())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadMapFromNetwork();
                }
            }).start();
        }
    }

    /**
     * Called on a worker thread. The remote manager is built once from the visio configuration;
     * list() only starts the request, and listFinished receives the answer.
     */
    public void loadMapFromNetwork() {
        // recherche de mise à jour de la map
        LOGGER.d("recherche de mise \u00e0 jour de la map");

        if (mVgMyRemoteMapManager == null) {
            mRemoteMapManagerConfig = new VgMyRemoteMapManager.VgMyRemoteMapManagerConfig();

            String lMapName = Config.getInstance().getVisioConfig().getMapName();
            mRemoteMapManagerConfig.mServerURL = Config.getInstance().getVisioConfig().getMapHost();
            mRemoteMapManagerConfig.mHash = Config.getInstance().getVisioConfig().getMapHash();
            mRemoteMapManagerConfig.mHashSlotIndexFilename = Config.getInstance().getVisioConfig().getHashSlotIndexFilename();
            mRemoteMapManagerConfig.mCallback = new VgMyControllerRemoteMapManagerCallback(lMapName);
            String lStoragePath = getPathStorage();
            String lTempPath = getPathTemp();

            mVgMyRemoteMapManager = new VgMyRemoteMapManagerImpl(this, mSurfaceView.getApplication(), mRemoteMapManagerConfig, lStoragePath, lTempPath);
        }

        // si tout s'est bien passé lors de l'initialisation du mVgMyRemoteMapManager,
        // "list" lancera un appel ws afin de récupérer les informations de version de la map
        if (!mVgMyRemoteMapManager.list()) {
            // A false list() means the request could not start; the toast and the error view go to
            // the UI thread.
            LOGGER.e("erreur lors de la recherche de mise \u00e0 jour de la map : pb de conf pour l'appel ws de liste");
            // le toast doit être affiché sur le thread UI
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.map_list_error_generic), Toast.LENGTH_LONG).show();
                }
            });
            displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
        }
    }

    /**
     * A configuration file means the map is installed or downloaded and is loaded directly;
     * otherwise the bundled map is installed first and loaded when that succeeds.
     */
    public void loadLocalMap(final VgMyConfigPreferences pConfig) {

        if (pConfig.mConfigurationFile.length() > 0) {
            // le fichier de configuration existe => la map a déjà été téléchargée ou est embarquée
            // on charge la map
            loadMap(pConfig);

        } else {
            // pas de fichier de configuraiton existant => aucune map téléchargée => on doit lancer une installation de la map
            Intent lIntent = new Intent(getActivity(), InstallHelper.class);
            lIntent.putExtra("preferenceID", "preferenceFile");
            LOGGER.d("premiere installation de la map....");
            // On n'affiche pas le loader sur le SmartParkFragment.
            if (!(this instanceof SmartParkFragment)) {
                showLoader();
            }
            // The callback is ignored once the fragment is no longer added, since getActivity()
            // would be null.
            InstallHelper installHelper = new InstallHelper(getActivity(), new InstallHelper.MapInstallListener() {

                @Override
                public void installFinished(int result, Intent data) {
                    if (isAdded()) {
                        removeLoader();

                        if (result == Activity.RESULT_OK) {
                            LOGGER.d("installation termin\u00e9e");
                            SharedPreferences lPrefs = getActivity().getSharedPreferences("preferenceFile", 0);
                            // "vg_config.xml" is used when the installer saved no file name.
                            // The map installed is pConfig's: a newer one that the update check
                            // downloaded meanwhile stands in mConfigPreferences, saved, for its
                            // dialog, and stays the one saved.
                            pConfig.mConfigurationFile = lPrefs.getString("vg_config_xml", "vg_config.xml");
                            // The installed files are checked before saving or loading, so a bad
                            // install shows the error from verifyMyMap instead of loading.
                            if (verifyMyMap(pConfig)) {
                                if (pConfig == mConfigPreferences) {
                                    pConfig.save(getActivity());
                                }
                                loadMap(pConfig);
                            }

                        } else {
                            LOGGER.e("erreur lors de l'installation");
                            displayErrorMessage_OnUiThread(R.string.map_error_unzip);
                        }
                    }
                }
            });

            installHelper.startInstall(lIntent);
        }
    }

    /**
     * A partir de la configuration en entrée, charge la map Renlevex
     *
     * @param pConfig :
     *        configuration correcte de la map
     */
    public void loadMap(final VgMyConfigPreferences pConfig) {
        // The listener and visibility are set on the calling thread; everything touching the
        // engine is queued on the GL thread in this order: objects, configuration, setup, blocks,
        // map module, then layers.
        mSurfaceView.addSurfaceViewListener(this);
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                createLocalObjects();
                // Entree de la visio
                mBasicAppController.setConfigurationFile(pConfig.mConfigurationFile);
                mBasicAppController.setLicenseUrl(pConfig.mLicenseURL);
                mBasicAppController.setSecretCode(pConfig.mSecret);

                // lance le setup de la map
                if (mBasicAppController.setup()) {
                    mSurfaceView.resumeRendering();
                    setupAppBlocks();
                    // Récupération du MapModule
                    VgIModuleManager lModuleManager = mSurfaceView.getApplication().editModuleManager();
                    if (lModuleManager != null) {
                        VgIModule lModule = lModuleManager.queryModule("Map");
                        if (lModule != null) {
                            lMapModule = libVisioMove.castToIMapModule(lModule);
                        }
                    }
                    // Récupération du nombre d'étages/couches
                    VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
                    // The static maps are cleared rather than replaced, so a reload after a map
                    // update keeps the same instances.
                    if (layerNames == null) {
                        layerNames = new HashMap<Integer, String>();
                    } else {
                        layerNames.clear();
                    }
                    if (layerPositions == null) {
                        layerPositions = new HashMap<String, Integer>();
                    } else {
                        layerPositions.clear();
                    }

                    if (lLayers.size() == 0) {
                        // La map n'a pas d'étages => problème de config
                        displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
                    } else {
                        // on n'affiche pas les sélecteurs d'étages si 1 seul étage.
                        if (lLayers.size() == 1 && btnFloorSelector != null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    floorSelector.setVisibility(View.GONE);
                                }
                            });
                        }

                        for (int i = 0; i < lLayers.size(); i++) {
                            layerNames.put(i, lLayers.get(i).getName());
                            layerPositions.put(lLayers.get(i).getName(), i);
                        }
                        nbFloors = (int) lLayers.size();

                        initFloorFooter();

                        if (mIsStartUp) {
                            LOGGER.i("Version du SDK Renlevex (VisioMove) : " + mSurfaceView.getApplication().editEngine().editLicenseManager().getVersion());
                            mIsStartUp = false;
                        }

                        isMapLoaded = true;

                        // Set when the user accepts a downloaded map; stores, restaurants and
                        // services are fetched again so their places match the new map, then the
                        // flag is cleared.
                        if (settings.getBoolean("isMapUpdated", false)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    listAllStores = new ArrayList<>();
                                    listCategories = new ArrayList<>();
                                    Observable.combineLatest(mdataManager.getStores(), mdataManager.getRestaurants(), mdataManager.getServices(),
                                            new Func3<ListWithCategoryResult<Store>, ListWithCategoryResult<Restaurant>, ListWithCategoryResult<Service>, PlanWSBean>() {

                                                @Override
                                                public PlanWSBean call(ListWithCategoryResult<Store> stores, ListWithCategoryResult<Restaurant> restaurants,
                                                        ListWithCategoryResult<Service> services) {
                                                    final PlanWSBean holder = new PlanWSBean();
                                                    holder.setStores(stores);
                                                    holder.setRestaurants(restaurants);
                                                    holder.setServices(services);
                                                    return holder;
                                                }
                                            }
                                    ).subscribe(new Subscriber<PlanWSBean>() {

                                        @Override
                                        public void onCompleted() {}

                                        @Override
                                        public void onError(Throwable e) {}

                                        @Override
                                        public void onNext(final PlanWSBean holder) {
                                            allWSLoaded(holder);
                                        }
                                    });
                                }
                            });
                            settings.edit().putBoolean("isMapUpdated", false).apply();
                        }

                        // A contact handed over through ContainerActivity.contact is centred on
                        // once and then cleared.
                        if (ContainerActivity.contact != null && isMapLoaded) {
                            // check si une géolocalisation est disponible
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    checkGeolocAvailable(false);
                                }
                            });
                            centerMapToPosition(getLocationFromUtilisateur(ContainerActivity.contact));
                            ContainerActivity.contact = null;
                        }
                        // A screen opened on a given place keeps its own floor; checkParams runs
                        // last because it needs the layers and the floor.
                        if (!comeFromFicheDetail) {
                            loadDefaultFloor();
                        }

                        checkParams();
                    }
                }
            }
        });
    }

    /**
     * Merges one data emission into the lists. Categories without items are dropped; restaurants
     * join listAllStores next to stores; only news of the promotions category and offers with a
     * store id are kept; smart art locations are flattened.
     */
    public void allWSLoaded(PlanWSBean holder) {
        if (listCategories == null) {
            listCategories = new ArrayList<>();
        }

        if (holder.getStores() != null) {
            listAllStores.addAll(holder.getStores().getItems());

            if (Utils.isNotEmptyList(holder.getStores().getCategories())) {
                for (final Category category : holder.getStores().getCategories()) {
                    if (Utils.isNotEmptyList(category.getItems())) {
                        listCategories.add(category);
                    }
                }
            }
        }

        if (holder.getRestaurants() != null) {
            listAllStores.addAll(holder.getRestaurants().getItems());

            if (Utils.isNotEmptyList(holder.getRestaurants().getCategories())) {
                for (final Category category : holder.getRestaurants().getCategories()) {
                    if (Utils.isNotEmptyList(category.getItems())) {
                        listCategories.add(category);
                    }
                }

            }

        }

        if (holder.getServices() != null) {
            listServices.addAll(holder.getServices().getItems());
        }

        if (holder.getNews() != null) {
            for (final News news : holder.getNews().getItems()) {
                if (news.getCategory() != null && news.getCategory().getCode() == NewsType.PROMOTIONS.getCode()) {
                    listPromotionNews.add(news);
                }
            }
        }

        if (holder.getOffers() != null) {
            for (final Offer offer : holder.getOffers()) {
                if (offer.getStoreId() != null) {
                    listFidOffers.add(offer);
                }
            }
        }

        if (holder.getPiecesOfArt() != null) {
            smartArtList = holder.getPiecesOfArt();

            smartArtLocationsList = new ArrayList<>();
            for (final PieceOfArt art : smartArtList) {
                if (Utils.isNotEmptyList(art.getLocations())) {
                    for (final String location : art.getLocations()) {
                        smartArtLocationsList.add(location);
                    }
                }
            }
        }

        // listStores becomes the same list object as listAllStores until a filter points it
        // elsewhere.
        listStores = listAllStores;
        retrieveAllStoresWithOffers();

        // The map loads after the data so setupAppBlocks can label places with store, service and
        // art names.
        chargementPlanRenlevex();

        getActivity().invalidateOptionsMenu();
    }

    /**
     * A GONE view is made visible and fades in over 400 ms; any other view fades out over 200 ms
     * and ends GONE. A call during a running fade is ignored.
     */
    protected void toggleViewFading(final View view) {
        if (!isAnimationInProgress) {
            int animationType = android.R.anim.fade_out;
            long duration = 200;
            if (view.getVisibility() == View.GONE) {
                animationType = android.R.anim.fade_in;
                view.setVisibility(View.VISIBLE);
                duration = 400;
            }

            final Animation anim = AnimationUtils.loadAnimation(getActivity(), animationType);
            anim.setDuration(duration);
            final int animType = animationType;
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                    ContainerActivity.blockInterraction = true;
                    isAnimationInProgress = true;
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    isAnimationInProgress = false;
                    if (animType == android.R.anim.fade_out) {
                        view.setVisibility(View.GONE);
                    }
                    ContainerActivity.blockInterraction = false;
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {}

            });

            view.startAnimation(anim);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_plans;
    }

    // Méthode de tri utilisé pour trié une liste de contenus par
    // occurrence de la chaine de caractère saisie par l'utilisateur
    private void sortCollection(ArrayList<Object> listeFiltree, final String occurence) {
        // enchainer 2 sort d'abord par ordre alphabétique et ensuite par plus petit index
        // collection.sort est stable donc ça fonctionnera
        Collections.sort(listeFiltree, new Comparator<Object>() {

            @Override
            public int compare(Object obj1, Object obj2) {
                String str1; // Contiens la première chaine de caractère à comparer
                String str2; // Contiens la deuxième chaine de caractère à comparer
                // On vérifie si les objets passés sont de type Store
                if (obj1 instanceof Store) {
                    str1 = ((Store) obj1).getName();
                } else {
                    str1 = ((Service) obj1).getName();
                }
                if (obj2 instanceof Store) {
                    str2 = ((Store) obj2).getName();
                } else {
                    str2 = ((Service) obj2).getName();
                }
                return str1.compareTo(str2);
            }
        });
        Collections.sort(listeFiltree, new Comparator<Object>() {

            @Override
            public int compare(Object obj1, Object obj2) {
                String str1; // Contiens la première chaine de caractère à comparer
                String str2; // Contiens la deuxième chaine de caractère à comparer
                // On vérifie si les objets passés sont de type Store
                if (obj1 instanceof Store) {
                    str1 = ((Store) obj1).getName();
                } else {
                    str1 = ((Service) obj1).getName();
                }
                if (obj2 instanceof Store) {
                    str2 = ((Store) obj2).getName();
                } else {
                    str2 = ((Service) obj2).getName();
                }
                return Integer.valueOf(str1.toLowerCase().indexOf(occurence)).compareTo(Integer.valueOf(str2.toLowerCase().indexOf(occurence)));
            }
        });
    }

    /**
     * Sizes are refreshed before the pitch and layer size are applied again.
     */
    @Override
    public void onSurfaceChanged(final GL10 gl, final int pWidth, final int pHeight) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.refreshParameters(pWidth, pHeight);
        }
        mSurfaceView.setVisibility(View.VISIBLE);
        configureStackedLayerAndCameraHandler();
    }

    @Override
    public void onSurfaceDestroyed() {}

    /**
     * Config la pitch et la max layer size
     */
    public void configureStackedLayerAndCameraHandler() {
        // Values that fail to parse, null included, stay -1 and leave the engine default; for
        // example a pitch "45" is applied as 45 and an empty string is skipped.
        if (mLayerAndCameraHandler != null) {
            String pitch = mconfig.getMapVisioPitchforglobalview();
            String layerMaxSize = mconfig.getMapVisioLayermaxsizeforglobalview();

            float mapPitchForGlobalView = -1f;
            float mapLayerMaxSizeForGlobalView = -1f;

            try {
                mapPitchForGlobalView = Float.parseFloat(pitch);
            } catch (Exception e) {}
            try {
                mapLayerMaxSizeForGlobalView = Float.parseFloat(layerMaxSize);
            } catch (Exception e) {}

            // application du pitch s'il est bien renseigné
            if (mapPitchForGlobalView != -1d) {
                mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eStackViewPitch, mapPitchForGlobalView);
            }

            if (mapLayerMaxSizeForGlobalView != -1d) {
                mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, mapLayerMaxSizeForGlobalView);
            }
            mLayerAndCameraHandler.refreshStackView();
        }
    }

    @Override
    public void layerWillChangeFrom(final VgMyLayerAndCameraHandler pSender, final String pLayerFrom, final String pLayerTo) {
        LOGGER.d("layerWillChangeFrom " + pLayerFrom + " to " + pLayerTo);
    }

    @Override
    public void layerChangedTo(final VgMyLayerAndCameraHandler pSender, String pLayerFrom, final String pLayerTo) {
        LOGGER.d("layerChangedTo " + pLayerFrom + " to " + pLayerTo);
        if (layerPositions != null) {
            final int from = layerPositions.get(pLayerFrom);
            final int to = layerPositions.get(pLayerTo);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if ((currentFloor == -1) || (from < to && to >= layerPositions.get(layerNames.get(currentFloor))) || (to < from && to < layerPositions.get(layerNames.get(currentFloor)))) {
                        currentFloor = layerPositions.get(pLayerTo);
                        LOGGER.d("layerChangedTo currentFloor : " + currentFloor);
                        updateFloorLabel();
                    }
                }
            });
        }
    }
    
    
    

    //=======================================================================================
    // Floor selector

    @OnClick(R.id.btn_floor_selector)
    protected void floorSelectorClick() {
        // In global view the footer opens from the stack button (-1), otherwise from the current
        // floor's button.
        disableMapCenteringOnUserLocation();
        if (mBasicAppController.isGlobalView())
            animateFloorButtons(true, -1);
        else
            animateFloorButtons(true, currentFloor);
        GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Floor/Edit", String.valueOf(currentFloor));
    }


    /**
     * Global to detailed shows the floor icon and current floor name, fading the label in while
     * the controller still reports global view; detailed to global shows the stair icon and hides
     * the label, faded when still global.
     */
    @Override
    public void viewWillChange(VgMyLayerAndCameraHandler pSender,
                               final boolean pDoesChangeFromGlobalToDetailed) {
        LOGGER.d("viewWillChange " + (pDoesChangeFromGlobalToDetailed?"from global to detail":"from detail to global"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Clearing the flag stops an earlier updateFloorLabel fade-out from swapping the
                // icon after this change.
                btnFloorAnimated = false;
                txtFloorSelector.clearAnimation();

                if (pDoesChangeFromGlobalToDetailed) {
                    btnFloorSelector.setImageResource(R.drawable.ico_floor);
                    txtFloorSelector.setText(layerNames.get(currentFloor));
                    txtFloorSelector.setVisibility(View.VISIBLE);
                    if (mBasicAppController != null && mBasicAppController.isGlobalView()) {
                        Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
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
        Integer lCompareResult = pVersion1.compareTo(pVersion2);
        if (lCompareResult < 0)
            lResult = true;

        return lResult;
    }


    /**
     * Returns "" when external storage is unavailable and getExternalFilesDir gives null;
     * getPathTemp does the same with the cache directory.
     */
    public String getPathStorage() {

        String lPathStorage = "";

        File lFile = getActivity().getExternalFilesDir(null);
        if (lFile != null)
            lPathStorage = lFile.toString();

        return lPathStorage;
    }

    public String getPathTemp() {

        String lPathTemp = "";

        File lFile = getActivity().getExternalCacheDir();
        if (lFile != null)
            lPathTemp = lFile.toString();

        return lPathTemp;
    }

    /**
     * Loads the configuration into the engine of a separate surface view to test it. The
     * FutureTask returns lResultStore once its runnable has run, and get() blocks the caller until
     * then; on an exception the result stays false.
     */
    public boolean verifyMyMap(final VgMyConfigPreferences pConfig) {

        boolean[] lResultReturn = new boolean[1];
        final VgMySurfaceView lSurfaceView = new VgMySurfaceView(getActivity());
        boolean[] lResultStore = new boolean[1];
        FutureTask<boolean[]> lRetrieveResultFromGLThread = new FutureTask<boolean[]>(new Runnable() {
            public void run() {
                VgIDatabase lDatabase = lSurfaceView.getApplication().editEngine().editDatabase();


                boolean lIsValid = false;
                if (lDatabase.loadConfiguration(pConfig.mConfigurationFile, pConfig.mSecret, pConfig.mLicenseURL)) {
                    lIsValid = true;
                } else {
                    VgErrorCode lErrorCode = lSurfaceView.getApplication().editEngine().getLastError();
                    String lErrorStr = lSurfaceView.getApplication().editEngine().getErrorString(lErrorCode);
                    displayErrorMessage_OnUiThread(R.string.map_error_load_configuration);
                    LOGGER.e("erreur lors de la verification des données du plan : " + lErrorStr);
                }


                lResultStore[0] = lIsValid;
            }
        }, lResultStore);


        lSurfaceView.queueEvent(lRetrieveResultFromGLThread);

        try {
            lResultReturn = lRetrieveResultFromGLThread.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lResultReturn[0];
    }

    /**
     * - Initialisation de la map
     * Creation des objets utilisés par l'application
     */

    public void createLocalObjects() {

        // Runs on the GL thread from loadMap; setting the route listener to this fragment routes
        // notifyRouteComputed and notifyRouteFailed here.
        mTextureLoader = new VgMyTextureLoader(this.getActivity(), mSurfaceView);
        mGeometryManager = new VgMyGeometryManager(mSurfaceView);

        // Create the basic application controller (gestion des interactions utilisateurs)
        mBasicAppController = new VgMyBasicApplicationController(getActivity(), mSurfaceView);
        mBasicAppController.mRouteListener = this;
    }


    /**
     * - Module d'application
     * Initialisation des modules utilisés par l'application
     */

    protected void setupAppBlocks() {



        // Wires the engine blocks once setup succeeded, and only when there is at least one layer.
        if (mBasicAppController.isVisioMoveValid()) {


            // Check that there is (at least) a single layer
            // Le plan
            VgLayerVector lLayers = mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();

            if (lLayers.size() > 0) {


                // With a single layer this fragment is not registered, so layerChangedTo and the
                // view callbacks only reach it for multi-floor maps.
                if (lLayers.size() > 1) {
                    // Register to the layer/camera events
                    mBasicAppController.addLayerAndCameraListener(this);
                }
                // Init Layer handler
                mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(mSurfaceView, mBasicAppController, mSurfaceView.getWidth(), mSurfaceView.getHeight());
                // The handler is built with the surface size at this moment; onSurfaceChanged
                // refreshes it later.
                mBasicAppController.setLayerAndCameraHandler((mLayerAndCameraHandler));
                configureStackedLayerAndCameraHandler();

                //---------------------------------------------
                // Map module
                if (mBasicAppController.hasMapModule()) {

                    ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);

                    if (!(this instanceof SmartParkFragment)) {


                        mStoreDialogView = new VgStoreDialogView(this, mSurfaceView, lViewGroup);
                        mBasicAppController.setAnchoredDisplay(mStoreDialogView);
                        mBasicAppController.addLayerAndCameraListener(mStoreDialogView);

                    }

                    new VgMySimulatedLocationProvider(getActivity(), mSurfaceView, mBasicAppController);
                    // Place configuration Setter
                    VgMyPlaceConfigurationSetter lPlaceConfigSetter = new VgMyPlaceConfigurationSetter(mSurfaceView, mTextureLoader, this.getActivity());

                    // Place id to label; later loops overwrite earlier ones, so for a place shared
                    // by a store and a piece of art the label is the art's id.
                    HashMap<String, String> mapPlaces = new HashMap<String, String>();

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
                    // The list test uses smartArtLocationsList while the loop reads smartArtList;
                    // allWSLoaded sets both together.
                    if (Utils.isNotEmptyList(smartArtLocationsList)) {
                        for (PieceOfArt smartArt : smartArtList) {
                            if (Utils.isNotEmptyList(smartArt.getLocations()) && StringUtils.isNotEmpty(smartArt.getId())) {
                                for (String emplacement : smartArt.getLocations()) {
                                    mapPlaces.put(emplacement, smartArt.getId());
                                }
                            }
                        }
                    }


                    lPlaceConfigSetter.configurePlaces(mapPlaces);

                    // Free Callback Class (used in configurePlaces call)
                    lPlaceConfigSetter.release();


                }          // end of Map module

                //---------------------------------------------
                // Routing module
                if (mBasicAppController.hasRoutingModule()) {

                    // Routing module
                    final VgMyRoutingHelper lRoutingHelper = new VgMyRoutingHelper(mSurfaceView, mTextureLoader, mGeometryManager, mBasicAppController.mRouteCallback, mBasicAppController);

                    mBasicAppController.setRouteCreator(lRoutingHelper);
                    mBasicAppController.addRouteDisplay(lRoutingHelper);

                }    // end of Routing module

                //---------------------------------------------
                // Navigation module
                if (mBasicAppController.hasNavigationModule()) {

                    // Instructions appear in the map frame; the avatar on route is fed by the
                    // location manager under the "navigation" key.
                    final VgMyNavigationHelper lNavigationHelper = new VgMyNavigationHelper(this.getActivity(), mSurfaceView);

                    mBasicAppController.setNavigationCreator(lNavigationHelper);

                    FrameLayout lInstructionLayoutContainer = (FrameLayout) findViewById(R.id.visio_map_frame);
                    lInstructionView = new VgMyInstructionView(getActivity(), mBasicAppController,
                            mSurfaceView, lInstructionLayoutContainer);
                    mBasicAppController.addInstructionDisplay(lInstructionView);

                    //---------------------------------------------
                    // Avatar on route

                    final VgMyAvatarDisplay lAvatarOnTrackDisplay = new VgMyAvatarDisplay(mSurfaceView,
                            mTextureLoader, mGeometryManager, "AvatarOnRoute", R.drawable.avatar);

                    VgMyLocationManager.getInstance().addListener("navigation", lAvatarOnTrackDisplay);

                }    // end of Navigation module
            }
        }
    }

	/**
	 * rolledIn true opens the footer: the selector moves towards the target button, fades and
	 * resizes while the footer slides in; false runs the reverse. btnFloorSelectorTo holds the
	 * selector and btnFloorSelectorFrom the footer button, so the "from" and "to" arrays hold the
	 * selector's and the button's positions.
	 */
	public void animateFloorButtons(final boolean rolledIn, int floorTo) {
		// Floor name: layerNames.get(floor)
		if (!rolledIn && meetMeActivation != null && meetMeActivation.getVisibility() == View.VISIBLE) {
			meetMeActivation.setVisibility(View.GONE);
			meetmeActivationLayer.setVisibility(View.GONE);
		}
		final int floorTo2 = floorTo;
		float alphaStart;
		float alphaEnd;
		if (rolledIn) {
			alphaStart = 1f;
			alphaEnd = 0f;
		} else {
			alphaStart = 0f;
			alphaEnd = 1f;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Get the location of the floor button matching the destination floor
		// (the stack button for -1 or an unknown floor)
		View btnFloorSelectorTo = btnFloorSelector;
		int[] locationFromFlootButton = new int[2];
		int[] locationToFlootButton = new int[2];
		View btnFloorSelectorFrom;
		// -1 or a floor beyond the buttons uses the stack button, measured first so the measured
		// sizes below are filled in.
		if (floorTo == -1) {
			btnFloorSelectorFrom = findViewById(R.id.stack_button);
			if (btnFloorSelectorFrom != null) {
				btnFloorSelectorFrom.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			if (floorTo < mapButtons.size()) {
				btnFloorSelectorFrom = mapButtons.get(floorTo);
			} else {
				btnFloorSelectorFrom = findViewById(R.id.stack_button);
				if (btnFloorSelectorFrom != null) {
					btnFloorSelectorFrom.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
		btnFloorSelectorTo.getLocationOnScreen(locationFromFlootButton);
		if (btnFloorSelectorFrom != null) {
			btnFloorSelectorFrom.getLocationOnScreen(locationToFlootButton);
		}
		float heightFrom = btnFloorSelectorTo.getMeasuredHeight();
		float widthFrom = btnFloorSelectorTo.getMeasuredWidth();
		// Without a button the size and location stay 0, so the selector moves towards the
		// screen's left edge.
		float heightTo = btnFloorSelectorFrom != null ? btnFloorSelectorFrom.getMeasuredHeight() : 0;
		float widthTo = btnFloorSelectorFrom != null ? btnFloorSelectorFrom.getMeasuredWidth() : 0;

		// Animation for floor selector
		AnimationSet animationSetForFloorSelector = new AnimationSet(true);
		// Translation animation for floor selector
		TranslateAnimation translateAnimationFloorSelector;
		// X distance between the centers of the floor button and the floor
		// selector; rolling in and out use it in opposite directions
		float translateValueForFloorSelector = locationToFlootButton[0] + widthTo / 2.0f
				- (locationFromFlootButton[0] + widthFrom / 2.0f);
		if (rolledIn) {
			translateAnimationFloorSelector = new TranslateAnimation(0, translateValueForFloorSelector, 0, 0);
		} else {
			translateAnimationFloorSelector = new TranslateAnimation(translateValueForFloorSelector, 0, 0, 0);
		}
		// when rolling in we have an alpha of 1 to 0 else 0 to 1
		AlphaAnimation alphaAnimationFloorSelector = new AlphaAnimation(alphaStart, alphaEnd);
		ResizeAnimation resizeAnimationFloorSelector;
		// The target width is one of nbFloors + 1 equal slots: on a 1080 pixel screen with 3
		// floors, 1080 / 4 = 270.
		if (rolledIn) {
			// Save first the (initial) size of the floor selector
			this.btnFloorSelectorInitialWidth = widthFrom;
			this.btnFloorSelectorInitialHeight = heightFrom;
			// the floor selector takes the width of one of the "nbFloors + 1"
			// footer buttons and the height of the destination button
			resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, widthFrom, widthFrom,
					metrics.widthPixels / (nbFloors + 1), heightTo);
		} else {
			resizeAnimationFloorSelector = new ResizeAnimation(btnFloorSelector, widthFrom, heightFrom,
					btnFloorSelectorInitialWidth, btnFloorSelectorInitialHeight);
		}
		// add translation animation
		animationSetForFloorSelector.addAnimation(translateAnimationFloorSelector);
		// add alpha animation
		animationSetForFloorSelector.addAnimation(alphaAnimationFloorSelector);
		// add resize animation
		animationSetForFloorSelector.addAnimation(resizeAnimationFloorSelector);
		animationSetForFloorSelector.setDuration(500);
		animationSetForFloorSelector.setFillAfter(true);
		animationSetForFloorSelector.setAnimationListener(new Animation.AnimationListener() {
			// Interaction is blocked for the 500 ms; opening disables the selector, closing shows
			// the destination's icon and label at the start.
			public void onAnimationStart(Animation a) {
				// disable user interaction to avoid animation bugs
				ContainerActivity.blockInterraction = true;
				if (rolledIn) {
					btnFloorSelector.setEnabled(false);
				} else {
					if (floorTo2 == -1) {
						btnFloorSelector.setImageResource(R.drawable.ico_stair);
						txtFloorSelector.setVisibility(View.GONE);
					} else {
						btnFloorSelector.setImageResource(R.drawable.ico_floor);
						txtFloorSelector.setText(layerNames.get(floorTo2));
						txtFloorSelector.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				// Opening sets the icon and label of the target floor at the end, closing
				// re-enables the selector.
				if (rolledIn) {
					if (floorTo2 == -1) {
						btnFloorSelector.setImageResource(R.drawable.ico_stair);
						txtFloorSelector.setVisibility(View.GONE);
					} else {
						btnFloorSelector.setImageResource(R.drawable.ico_floor);
						txtFloorSelector.setText(layerNames.get(floorTo2));
						txtFloorSelector.setVisibility(View.VISIBLE);
					}
				} else {
					btnFloorSelector.setEnabled(true);
				}
				// reenable user interaction
				ContainerActivity.blockInterraction = false;
			}
		});

		// Get the screen location of the floor selector button
		int[] locationFloorSelector = new int[2];
		btnFloorSelector.getLocationOnScreen(locationFloorSelector);
		// Animation for floor footer
		// translation + fade
		AnimationSet animationSetForFloorFooter = new AnimationSet(true);
		// Translation animation for floor footer
		TranslateAnimation translateAnimationFooter;
		// opposite X distance of the floor selector translation
		float translateValueForFloorFooter = locationFromFlootButton[0] + widthFrom / 2.0f
				- (locationToFlootButton[0] + widthTo / 2.0f);
		// Moves opposite to the selector, so both meet around the destination button.
		if (rolledIn) {
			translateAnimationFooter = new TranslateAnimation(translateValueForFloorFooter, 0, 0, 0);
		} else {
			translateAnimationFooter = new TranslateAnimation(0, translateValueForFloorFooter, 0, 0);
		}
		// when rolling in we have an alpha of 0 to 1 else 1 to 0 -- inverted
		// alpha values
		AlphaAnimation alphaAnimationFooter = new AlphaAnimation(alphaEnd, alphaStart);
		// add translation animation for floor footer
		animationSetForFloorFooter.addAnimation(translateAnimationFooter);
		// add alpha animation for floor footer
		animationSetForFloorFooter.addAnimation(alphaAnimationFooter);
		animationSetForFloorFooter.setDuration(500);
		// Visible from the start when opening and GONE at the end when closing, so it never
		// lingers.
		animationSetForFloorFooter.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
				if (rolledIn) {
					mapFooterFloors.setVisibility(View.VISIBLE);
				}
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				if (!rolledIn) {
					mapFooterFloors.setVisibility(View.GONE);
				}
			}
		});
		// Fade animation for the map action buttons
		AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, alphaEnd);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		if (this instanceof SmartParkFragment) {
			btnOk.startAnimation(alphaAnimation);
			btnCancel.startAnimation(alphaAnimation);
		}
		if (this instanceof MeetMeFragment) {
			mcenterBtn.startAnimation(alphaAnimation);
			mvisibleBtn.startAnimation(alphaAnimation);
			mcontactBtn.startAnimation(alphaAnimation);
		} else {
			mcenterBtn.startAnimation(alphaAnimation);
		}
		floorSelector.startAnimation(animationSetForFloorSelector);
		mapFooterFloors.startAnimation(animationSetForFloorFooter);

	}

	public void animatePuissanceQuatre(boolean expand) {
		SearchUtils.fadeView(getActivity(), puissanceQuatreLayout, expand);
		SearchUtils.fadeView(getActivity(), puissanceQuatreBackground, expand);
	}

	/**
	 * Posted to the UI thread because loadMap calls it from the GL thread; any exception is logged
	 * and leaves the footer as far as it was built.
	 */
	protected void initFloorFooter() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					mapFooterFloors.removeAllViews();
					puissanceQuatreLayout.removeAllViews();
					// Tags give the floor; -1 switches to global view if needed. A valid floor
					// changes floor with a camera reset, goes to detailed view, stops following
					// and highlights the button. The footer always closes towards the touched
					// floor.
					View.OnClickListener buttonFloorOnClickListener = new View.OnClickListener() {
						public void onClick(View v) {
							LOGGER.d("click on button floor");
							if (PlanFragment.this instanceof MeetMeFragment
									&& ContainerActivity.isUserConnected() && hasAccepted) {
								animatePuissanceQuatre(false);
								reinitializePuissanceQuatreAdapters();
							}
							if (v.getTag() instanceof Integer) {
								int touchedFloor = ((Integer) v.getTag()).intValue();
								if (touchedFloor == -1) {
									if (!mBasicAppController.isGlobalView()) {
										mSurfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												mBasicAppController.switchToGlobalView(true);
											}
										});
										GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Floor/Cancel", "");
									}
								} else if (touchedFloor >= 0 && touchedFloor < nbFloors) {
									changeFloor(touchedFloor, true, true);
									if (mBasicAppController.isGlobalView()) {
										mSurfaceView.queueEvent(new Runnable() {
											@Override
											public void run() {
												mBasicAppController.switchToDetailedView(true);
											}
										});
									}

									disableMapCenteringOnUserLocation();
									int cpt = 0;
									for (Button buttonFloor : mapButtons) {
										View floorSelector = mapUnderline.get(cpt);
										if (cpt == touchedFloor) {
											buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
											floorSelector.setVisibility(View.VISIBLE);
										} else {
											buttonFloor.setTextColor(Color.parseColor("#777777"));
											floorSelector.setVisibility(View.INVISIBLE);
										}
										cpt++;
									}
									// GA event
									GAUtils.sendEvent(getGATrackers(), "Map", "Set_up/Floor/Choose", String.valueOf(touchedFloor));
								}
								animateFloorButtons(false, touchedFloor);
							}
						}
					};

					mapButtons = new ArrayList<Button>();
					mapUnderline = new ArrayList<View>();

					// SmartPark has no stack button, so it cannot switch to global view from the
					// footer.
					if (!(PlanFragment.this instanceof SmartParkFragment)) {
						View planButtonStackLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_button_stack,
								mapFooterFloors, false);
						final ImageView buttonStack = (ImageView) planButtonStackLayout.findViewById(R.id.stack_button);
						buttonStack.setTag(-1);
						buttonStack.setOnClickListener(buttonFloorOnClickListener);
						mapFooterFloors.addView(planButtonStackLayout);
					}

					// Set a dummy ontouch listener for the translucent
					// background to prevent any interaction with the map when
					// the puissance quatre is being displayed
					puissanceQuatreBackground.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					// Get screen size
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int width = displaymetrics.widthPixels;
					// Add a margin to the puissance quatre layout and give the
					// available space to the footer
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) puissanceQuatreLayout.getLayoutParams();
					// The left margin equals one footer slot (1080 / 4 = 270 pixels for 3 floors)
					// so the columns line up with the floor buttons.
					params.setMargins(width / (nbFloors + 1), 0, 0, 0); // left, top, right, bottom
					puissanceQuatreLayout.requestLayout();
					SharedPreferences prefs = getActivity().getSharedPreferences("smartparkPreferences",
							Context.MODE_MULTI_PROCESS);
					prefs.getString("floorsWithParking", null);
					// Display button footer
					for (int i = 0; i < nbFloors; i++) {
						View planButtonLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_button,
								mapFooterFloors, false);

						Button buttonFloor = (Button) planButtonLayout.findViewById(R.id.floor_button);
						buttonFloor.setOnClickListener(buttonFloorOnClickListener);

						buttonFloor.setTag(Integer.valueOf(i));
						buttonFloor.setText(layerNames.get(i));

						mapButtons.add(buttonFloor);
						View floorSelector = planButtonLayout.findViewById(R.id.floor_selector);
						// The current floor, if known, starts highlighted.
						if (currentFloor == i) {
							buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
							floorSelector.setVisibility(View.VISIBLE);
						}
						mapUnderline.add(floorSelector);
						mapFooterFloors.addView(planButtonLayout);

						// One contact column per floor, keyed by layer name so
						// reinitializePuissanceQuatreAdapters can empty them.
						if (PlanFragment.this instanceof MeetMeFragment && ContainerActivity.isUserConnected()
								&& hasAccepted) {
							// Put a puissance quatre view per floor
							View puissanceQuatreFloor = getActivity().getLayoutInflater().inflate(
									R.layout.plan_puissance_quatre, puissanceQuatreLayout, false);
							LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) puissanceQuatreFloor
									.getLayoutParams();
							params2.width = width / (nbFloors + 1);
							puissanceQuatreFloor.setLayoutParams(params2);

							ListView puissanceQuatreList = (ListView) puissanceQuatreFloor
									.findViewById(R.id.puissance_quatre_column);

							List<User> listUserFloor = new ArrayList<User>();
							listUserFloor.add(new User());

							PuissanceQuatreAdapter adapter = new PuissanceQuatreAdapter(getActivity(),
									new ArrayList<>(), (MeetMeFragment) PlanFragment.this);

							puissanceQuatreList.setAdapter(adapter);
							puissanceQuatreAdapters.put(layerNames.get(i), adapter);

							puissanceQuatreLayout.addView(puissanceQuatreFloor);
						}

					}
					mapFooter.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					LOGGER.e("Erreur lors de l'inialisation de la barre d'étage", e);
				}
			}
		});
	}

	/**
	 * Empties every floor's contact column.
	 */
	protected void reinitializePuissanceQuatreAdapters() {
		if (puissanceQuatreAdapters != null) {
			for (int i = 0; i < nbFloors; i++) {
				if (puissanceQuatreAdapters.get(layerNames.get(i)) != null) {
					puissanceQuatreAdapters.get(layerNames.get(i)).refresh(new ArrayList<>());
				}
			}
		}
	}

	public void changeFloor(final int f) {
		changeFloor(f, true);
	}

	public void changeFloor(final int f, final boolean animate) {
		changeFloor(f, animate, false);
	}

	/**
	 * Both steps are queued on the GL thread in this order, so the camera reset follows the layer
	 * request; currentFloor is left to the caller or layerChangedTo.
	 */
	public void changeFloor(final int f, final boolean animate, final boolean resetCamera) {
		LOGGER.d("appel de changeFloor(" + f + ")");
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mBasicAppController.gotoLayer(f, animate);
			}
		});

		if (resetCamera) {
			mSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					mBasicAppController.animateCameraToViewPoint(mBasicAppController.getCameraStartViewPoint(), 1.0f, true);
				}
			});
		}
	}

	/**
	 * Shows the current floor's name. In global view the label fades in, then fades out after a
	 * one second delay, and the stair icon returns only if btnFloorAnimated is still set.
	 */
	private void updateFloorLabel() {
		if(getActivity() != null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnFloorAnimated = false;
					txtFloorSelector.clearAnimation();
					txtFloorSelector.setText(layerNames.get(currentFloor));
					btnFloorSelector.setImageResource(R.drawable.ico_floor);
					txtFloorSelector.setVisibility(View.VISIBLE);

					if(mBasicAppController.isGlobalView()) {
						final Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
						animFadeOut.setFillAfter(true);
						animFadeOut.setStartOffset(1000L);
						animFadeOut.setDuration(500L);
						animFadeOut.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (btnFloorAnimated) {
									btnFloorSelector.setImageResource(R.drawable.ico_stair);
									txtFloorSelector.setVisibility(View.INVISIBLE);
								}
							}
						});

						final Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
						animFadeIn.setFillAfter(true);
						animFadeIn.setDuration(500L);
						animFadeIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								btnFloorAnimated = true;
								btnFloorSelector.setImageResource(R.drawable.ico_floor);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								txtFloorSelector.setVisibility(View.VISIBLE);
								if (btnFloorAnimated) {
									txtFloorSelector.startAnimation(animFadeOut);
								}
							}
						});

						txtFloorSelector.startAnimation(animFadeIn);
					}

					//Refresh floor menu
					int cpt = 0;
					for (Button buttonFloor : mapButtons) {

						View floorSelector = mapUnderline.get(cpt);

						if (cpt == currentFloor) {
							buttonFloor.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
							floorSelector.setVisibility(View.VISIBLE);
						} else {
							buttonFloor.setTextColor(Color.parseColor("#777777"));
							floorSelector.setVisibility(View.INVISIBLE);
						}
						cpt++;
					}
				}
			});
		}
	}

	private void displayErrorMessage_OnUiThread(int message) {
		displayErrorMessage_OnUiThread(getString(message));
	}

	/**
	 * The error view is shown on top; the map view is left as it is.
	 */
	private void displayErrorMessage_OnUiThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView)findViewById(R.id.error_message);
				textView.setText(message);
				findViewById(R.id.error_view).setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Restaurant is tested inside the Store branch since it passes the Store test. Analytics get
	 * the first category or "N/A"; an unknown type opens nothing.
	 */
	public void goToDetailPage(Object object) {
		Bundle detailStoreParams = new Bundle();
		URContainerFragment detailFragment = null;
		if (object instanceof Store) {
			Store store = (Store) object;
			Bundle params = new Bundle();
			params.putString("Name", store.getName());
			if(Utils.isNotEmptyList(store.getCategories())) {
				params.putString("Category", store.getCategories().get(0).getName());
				Utils.logEvent(getActivity(), "Click / Store", params);
			} else {
				params.putString("Category", "N/A");
				Utils.logEvent(getActivity(), "Click / Store", params);
			}

			if (object instanceof Restaurant)
				detailFragment = new RestaurantDetailFragment();
			else
				detailFragment = new StoreDetailFragment();
			detailStoreParams.putString("STORE_ID", store.getId());
		} else if (object instanceof Service) {
			Service service = (Service) object;
			Bundle params = new Bundle();
			params.putString("Name", service.getName());
			if(service.getCategory() != null) {
				params.putString("Category", service.getCategory().getName());
				Utils.logEvent(getActivity(), "Click / Service", params);
			} else {
				params.putString("Category", "N/A");
				Utils.logEvent(getActivity(), "Click / Service", params);
			}
			detailFragment = new ServicesFragment();
			detailStoreParams.putString("SERVICE_ID", service.getId());
		} else if (object instanceof PieceOfArt) {
			PieceOfArt smartArt = (PieceOfArt) object;
			Bundle params = new Bundle();
			params.putString("Id", smartArt.getId());
			Utils.logEvent(getActivity(), "Smartart / Map / Popup / Detail", params);
			detailFragment = new SmartArtDetailsFragment();
			detailStoreParams.putString("smartArtId", smartArt.getId());
		}
		detailStoreParams.putBoolean("STORE_HIDE_LOCATION", true);

		if (detailFragment != null) {
			detailFragment.setArguments(detailStoreParams);
			((ContainerActivity) getActivity()).changeMainFragment(detailFragment, true, true);
		}
		else
			LOGGER.d("aucune boutique/service/art ne correspond à l'infobulle");
	}

	/**
	 * True when a store, at least one service or a piece of art uses the place.
	 */
	public boolean locationCanHaveInfoBubble(String emplacement) {
		if (retrieveStoreByLocation(emplacement) != null || Utils.isNotEmptyList(retrieveServicesByLocation(emplacement)) || retrievePieceOfArt(emplacement) != null)
			return true;
		return false;
	}
	
	/**
	 * First store or restaurant listing the place; null for an empty id or list.
	 */
	public Store retrieveStoreByLocation(String placeId) {
		Store theStore = null;
		if (Utils.isNotEmptyList(listAllStores) && StringUtils.isNotEmpty(placeId)) {
			for (Store store : listAllStores) {
				if (store.getLocations() != null && store.getLocations().contains(placeId)) {
					theStore = store;
					break;
				}
			}
		}
		return theStore;
	}
	
	public List<Service> retrieveServicesByLocation(String placeId) {
		List<Service> listServRetour = new ArrayList<Service>();

		if (StringUtils.isNotEmpty(placeId) && Utils.isNotEmptyList(listServices)) {
			for (Service serv : listServices) {
				if (serv.getLocations() != null && serv.getLocations().contains(placeId)) {
					listServRetour.add(serv);
				}
			}
		}
		return listServRetour;
	}
	
	public PieceOfArt retrievePieceOfArt(String placeId) {
		PieceOfArt theSA = null;
		if (StringUtils.isNotEmpty(placeId) && Utils.isNotEmptyList(smartArtList)) {
			for (PieceOfArt sa : smartArtList) {
				if (sa.getLocations() != null && sa.getLocations().contains(placeId)) {
					theSA = sa;
					break;
				}
			}
		}
		return theSA;
	}

	/**
	 * Returns the first id in a ';' list that the map knows: in "A1;B2" with only B2 on the map,
	 * B2. Null when none is found or the map module is not loaded.
	 */
	private String getEmplacementFromList(String emplacementList) {
		String emplacement = null;
		if (emplacementList != null) {
			String[] emplacements = emplacementList.split(";");
			if (lMapModule != null) {
				for (String emp : emplacements) {
					VgPlaceDescriptor vgIPlaceDescriptor = new VgPlaceDescriptor();
					boolean lFound = lMapModule.queryPlaceDescriptor(emp,vgIPlaceDescriptor);
					if (lFound) {
						emplacement = emp;
						break;
					}
				}
			}
		}
		return emplacement;
	}

	/**
	 * Also replaces selectedEmplacements with the descriptors of the ids found, in the same order
	 * as the returned vector.
	 */
	private VgStringVector getEmplacementsFromList(List<String> emplacementList) {
		VgStringVector listeEmplacements = new VgStringVector();
		selectedEmplacements = new ArrayList<>();
		if (Utils.isNotEmptyList(emplacementList) && lMapModule != null) {
			for (String emplacement : emplacementList) {
				if (emplacement != null) {
					VgPlaceDescriptor vgIPlaceDescriptor = new VgPlaceDescriptor();
					boolean lFound = lMapModule.queryPlaceDescriptor(emplacement,vgIPlaceDescriptor);
					if (lFound) {
						listeEmplacements.add(emplacement);
						selectedEmplacements.add(vgIPlaceDescriptor);
					}
				}
			}
		}
		return listeEmplacements;
	}
	
	public void selectAndColorizeEmplacements(List<String> emplacements) {
		selectAndColorizeEmplacements(emplacements, true);
	}

	/**
	 * Called twice so selectedEmplacementsIds and colorizedPlaceIds are two separate vectors with
	 * the same ids; selectedEmplacements keeps the second call's descriptors, which the pin branch
	 * reads.
	 */
	public void selectAndColorizeEmplacements(List<String> emplacements, boolean animated) {

		//Select places
		selectedEmplacementsIds = getEmplacementsFromList(emplacements);
		colorizedPlaceIds = getEmplacementsFromList(emplacements);

		zoomToFilterResults(animated);


		if (isEmplacementPicto) {
			for (VgPlaceDescriptor emp : selectedEmplacements) {
				VgPosition position = emp.getMViewpoint().getMPosition();
				String layer = emp.getMLayerName();

				VgIApplication lVgApplication = mSurfaceView.getApplication();
				VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
				// The position is converted in place before it becomes a pin.
				lPositionToolbox.geoConvert(position,
						VgSRSConstRefPtr.getNull()); // The user spatial reference system
				addPinMarker(layer, position, R.drawable.pin_green);
				LOGGER.d("pin position : " + position.getMXOrLongitude() + " / " + position.getMYOrLatitude());
			}
		} else {
			colorizeEmplacement(selectedEmplacementsIds);
		}
	}
	
	protected void selectEmplacement(String emplacement) {
		selectEmplacement(emplacement, true);
	}
	
	protected void selectEmplacement(String emplacement, boolean animated) {
		List<String> emplacements = Arrays.asList( emplacement );
		selectEmplacements(getEmplacementsFromList(emplacements), animated);
	}

	/**
	 * Needs selectedEmplacements from a prior getEmplacementsFromList call; does nothing before
	 * the map loads or when no place was found.
	 */
	protected void selectEmplacements( VgStringVector emplacementVector, final boolean animated) {
		if ( isMapLoaded ) {

			selectedEmplacementsIds = emplacementVector;

			if (selectedEmplacementsIds.size() > 0 && Utils.isNotEmptyList(selectedEmplacements))
			{

				//Compute floor for places with most occurence
				Map<String, Integer> shopsPerFloor = new HashMap<>();
				VgPositionVector vgPositionVector = new VgPositionVector();
				// Iterate Shops
				for (VgPlaceDescriptor place : selectedEmplacements) {

					if (shopsPerFloor.get(place.getMLayerName()) == null) {
						shopsPerFloor.put(place.getMLayerName(), 1);
					} else {
						shopsPerFloor.put(place.getMLayerName(), shopsPerFloor.get(place.getMLayerName()) + 1);
					}

					VgPosition position = place.getMViewpoint().getMPosition();
					//Raise vertical position
					position.setMZOrAltitude(20d);
					vgPositionVector.add(position);
				}

				//Get the floor with more shops
				Map.Entry<String, Integer> floorWithMaxShops = null;
				for (Map.Entry<String, Integer> entry : shopsPerFloor.entrySet())
				{
					if (floorWithMaxShops == null || entry.getValue().compareTo(floorWithMaxShops.getValue()) > 0)
					{
						floorWithMaxShops = entry;
					}
				}

				final int idealFloor = getLayerPositionForLayerName(floorWithMaxShops.getKey());

				VgIViewPoint viewPoint;
				// One place uses its own viewpoint at the configured altitude; several are framed
				// together with a margin of 10 on each side.
				if (selectedEmplacements.size() == 1) {
					viewPoint = selectedEmplacements.get(0).getMViewpoint();
					// Set altitude for geoloc
					viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
				} else {
					viewPoint = mSurfaceView.getApplication().editEngine().editCamera().getViewpointFromPositions(vgPositionVector, 10, 10, 10, 10);
				}

				//Tilt between 0 and -90
				viewPoint.setMPitch(-90);

				final VgIViewPoint point = viewPoint;

				// On the GL thread: detailed view first, then the floor, then the camera move.
				mSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						if (mBasicAppController.isGlobalView()) {
							mBasicAppController.switchToDetailedView(false);
						}
						
						//Switch to the floor holding most of the places
						changeFloor(idealFloor, false);
						mBasicAppController.animateCameraToViewPoint(point, 1.0f, animated);
					}
				});
			}

		}
	}
	
	/**
	 * A computed route replaces any highlighting, so place colours and pins are removed on the UI
	 * thread.
	 */
	public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				clearBoutiqueColor();
				deletePinMarkers();
			}
		});
	}

	public void notifyRouteFailed() {


		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ScreenUtils.displayAlert(getActivity(), getString(R.string.pritalia_app_name), getString(R.string.map_route_error_request));
				navigationMode = NO_NAVIGATION;
			}
		});
	}

	/**
	 * Clears the route, instructions, points, the destination colour and the contact destination
	 * on the GL thread; orientation mode falls back to ENABLE and the toolbar is restored on the
	 * UI thread.
	 */
	public void stopNavigation() {

		mSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {


				if (mBasicAppController != null) {

					mBasicAppController.clearRouteDisplay();
					mBasicAppController.clearInstructionDisplays();
					VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
					mRouteHelper.clearRoutePoints();
					mRouteHelper.clear();
					//Effacer la couleur de l'emplacement
					if (emplacementArrivee != null) {
						clearEmplacementColor(emplacementArrivee);
					}
					if (contactArrivee != null) {
						contactArrivee = null;
						positionArrivee = null;
					}

					navigationMode = NO_NAVIGATION;
				}

			}
		});
		if(geolocState == ORIENTATION){
			disableMapCenteringOnUserLocation();
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((ContainerActivity)getActivity()).restoreToolBar();
			}
		});
	}

	@Override
	public void onAlertChanged( String alert) {

		// Only recognised alerts while visible update the state.
		if(isVisible() && NaoServiceProvider.Alert.contains(alert)) {
			checkGeolocAvailable(true);
		}
	}

	@Override
	public void onStatusChanged(TNAOFIXSTATUS status) {
		String alert = GeolocationService.getInstance().getLastAlert();
		// HIGH only while resumed and inside the site or car park, matching onResume.
		if(isResumed() && status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE && (alert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || alert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()))) {
			NaoServiceProvider.getInstance().setPowerRequirement(TPOWERMODE.HIGH);
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		if ( location != null )
		{
			LOGGER.i("ma position : "+location.getLongitude()+" ; "+location.getLatitude()+" ; "+location.getAltitude());

			//Masquer la notification si elle est visible
			if(blinking_notification != null && blinking_notification.getVisibility() == View.VISIBLE){
				hideNotificationGeolocInProgress();
			}

			userCurrentLocation = location;

			if (getUtilisateur() != null) {
				getUtilisateur().setX(location.getLongitude());
				getUtilisateur().setY(location.getLatitude());
				getUtilisateur().setZ(location.getAltitude());
				// The floor name comes from the altitude; it is null when the altitude matches no
				// configured floor.
				getUtilisateur().setEtage(getFloor(location.getAltitude()));
			}

			//Navigation
			if (navigationMode == NAVIGATION_STANDARD && (emplacementArrivee != null || contactArrivee != null) && lInstructionView != null) {
				//Switch to user position mode
				if (!lInstructionView.isNavigationWithPosition()) {
					lInstructionView.clearView();
					emplacementDepart = null;
					launchNavigation();
				} else {
					if (canNavigationRefreshed) {
						if (lInstructionView!=null) {
							lInstructionView.setIsNavigationWithPosition(true);
						}
						if (emplacementArrivee != null) {
							refreshNavigation(getVgPositionFromLocation(location), emplacementArrivee);
						} else if (contactArrivee != null) {
							positionArrivee = getVgPositionFromUtilisateur(contactArrivee);
							refreshNavigation(getVgPositionFromLocation(location), positionArrivee);
						}
					}
				}
			}

			/*
			Add marker to POI
			*/

			final Integer mLayerPosition = getLayerPositionForAltitude(location.getAltitude());
			if (mLayerPosition == null) {
				LOGGER.w("onLocationChanged : POI non positionné car altitude "+location.getAltitude()+" inconnue");
			} else if (mSurfaceView!=null && isMapLoaded) {
				mSurfaceView.queueEvent(new Runnable() {

					@Override
					public void run() {

						String lLayer = layerNames.get(currentFloor);
						if(mLayerPosition != -1) {
							lLayer = layerNames.get(mLayerPosition);
						}
						if (getUtilisateur() != null) {
							getUtilisateur().setEtage(lLayer);
						}
						addMarker(lLayer, location, getUtilisateur(),false);

						//If centering is forced, center the screen on new location
						if(forceCenteringOnUserPosition){
							if(geolocState == NOT_ENABLE || geolocState == ERROR_POSITION){
								setGeolocState(FOLLOW);
							}
							centerMapToPosition(location, true);

						} else {
							if(geolocState == NOT_ENABLE || geolocState == ERROR_POSITION){
								setGeolocState(ENABLE);
							}
						}
					}
				});
			}
		}
	}

    /**
     * Middle of the layer's height range, e.g. max 8 and min 4 give 6; -1 when the floor or the
     * range is unknown.
     */
    protected double getLayerAltitudeForLocationZ(double pLocationAltitude)
    {
    	double lAltitudeForLayer  = -1.0; 

        Integer mLayerPosition = getLayerPositionForAltitude(pLocationAltitude);
    	if (mLayerPosition != null && mSurfaceView != null && isMapLoaded)
        {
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

	/**
	 * With an animation running, a user centring is skipped (the next fix retries), while other
	 * centrings retry once after the next layer or view change. A floor change or a switch to
	 * detailed view waits for its callback and then calls this method again.
	 */
	public void centerMapToPosition(final Location location, final boolean centerOnCurrentUser)
	{
        LOGGER.d("centerMapToPosition : start");

        if (location == null) {
            return;
        }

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

        // Centring on anything but the user stops following, so later fixes do not pull the camera
        // back.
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

        if (mLayerPosition ==null) {
            LOGGER.w("centerMapToPosition : centrage non effectué car altitude "+location.getAltitude()+" inconnue");
            LOGGER.d("centerMapToPosition : end");
            return;
        }
        LOGGER.d("centerMapToPosition : altitude connue");

        VgPosition lastVgPosition = new VgPosition(location.getLongitude(), location.getLatitude(),location.getAltitude());

        double lFloorHeight = lastVgPosition.getMZOrAltitude();
        // The retry after the layer change sets currentFloor first, so the next call reaches the
        // framing step.
        if (mLayerPosition != currentFloor && mLayerPosition != -1)
        {
            LOGGER.d("centerMapToPosition : changement d'étage "+currentFloor + " -> "+mLayerPosition);
            // once the floor has changed, centering is started again on the new floor
            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {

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
            VgPosition closestPosition = new VgPosition(lastVgPosition.getMXOrLongitude() + 0.0001, lastVgPosition.getMYOrLatitude() + 0.0001, lFloorHeight);

            lPositions.add(avatarPosition);
            lPositions.add(closestPosition);

            // rotationDegree turns the map to the compass heading; the pitch is then set to -85 at
            // the configured altitude.
            VgIViewPoint viewPoint = lCamera.getViewpointFromPositions(lPositions,0,0,0,0,lCamera.getPitch(),rotationDegree);
            viewPoint.getMPosition().setMZOrAltitude(mconfig.getMapVisioGeolocAltitude());
            viewPoint.setMPitch(-85.0);

            mBasicAppController.animateCameraToViewPoint(viewPoint, 1.0f, true);
        }
        LOGGER.d("centerMapToPosition : end");
    }

    /**
     * Zero coordinates count as unknown and give null; the altitude becomes the floor's
     * mid-height.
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
     * Same zero rule as above, returning null instead of a Location.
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
     * Index of the first configured altitude within 0.2: with [0, 5, 10], 5.1 gives 1 and 5.3
     * gives null. Null also when the fragment is not added.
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
     * Returns 0 when the name is not found.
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
     * -1 when the index is past the configured altitudes.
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
     * With layers loaded the floor name comes from layerNames; otherwise only an exact altitude
     * match gives altitude divided by floor spacing, e.g. 10 with spacing 5 gives "2".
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
    public VgStringVector getSelectedEmplacementsIds() {
        return selectedEmplacementsIds;
    }

    /**
     * A connected user without localisation consent gets a dialog leading to the settings.
     * Otherwise clicks cycle ENABLE → FOLLOW → ORIENTATION → ENABLE, the errors show a
     * notification and NOT_ENABLE does nothing.
     */
    @OnClick(R.id.fab_geolocate)
    void centerClick() {
        GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate", "");
        if (ContainerActivity.isUserConnected() && !this.settings.getBoolean("mmLocalisationAccepted", false)) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.android_geolocation_title).setMessage(R.string.android_geolocation_message).setPositiveButton(R.string.label_edit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((ContainerActivity) getActivity()).changeMainFragment(new LocalisationSettingsFragment(), true);
                }
            }).setNeutralButton("OK", null).show();
            return;
        }
        switch (this.geolocState) {
            case ERROR_POSITION:
                showNotif(R.drawable.ico_geoloc_notif, getString(R.string.label_position), getString(R.string.meetmyfriends_geoloc_error_notif_subtitle));
                break;

            case ERROR_BLUETOOTH:
                showNotif(R.drawable.ico_geoloc_bluetooth_notif, getString(R.string.meetmyfriends_bluetooth_error_notif_title), getString(R.string.meetmyfriends_bluetooth_error_notif_subtitle));
                break;


            case ENABLE:
                enableMapCenteringOnUserLocation();
                break;

            case FOLLOW:
                enableMapCenteringOnUserLocationWithOrientation();
                break;
            case ORIENTATION:
                setGeolocState(ENABLE);
                break;
        }

        if (this.geolocState == ERROR_BLUETOOTH || this.geolocState == ERROR_POSITION) {
            GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Fail", "");
        }
        else{
            GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Success", "");
        }
    }

    @Override
    public void onDestroy() {
        GeolocationService.getInstance().unregisterListener(this);

        if (hasTelmeno()) {
            // Avatar bitmaps exist only with indoor geolocation (onCreate), so they are only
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
     * Each engine object is released then nulled, so a second call skips it; the configuration is
     * unloaded from the engine database last.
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
            mRemoteMapManagerConfig.mCallback = null;
            mRemoteMapManagerConfig = null;
        }

        if (mSurfaceView != null) {
            mSurfaceView.getApplication().editEngine().editDatabase().unloadConfiguration();
        }

        mConfigPreferences = null;
    }



    /**
     * The marker of the anonymous user and that of the signed-in user count as the current user's.
     */
    private boolean isCurrentUser(String POIName)
    {
        return POIName != null &&
            (POIName.equals("notConnected") || POIName.equals(getUtilisateur().getCustomerId()));
    }

    /**
     * Creates or moves one avatar on the GL thread; ghost avatars are skipped when "otherUsers" is
     * false (default true).
     */
    protected void addMarker(final String layerName, final Location pLocation, final User user, final boolean isFantome) {

        if(isMapLoaded){
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    String POIName=null ;

                    if(user !=null )
                        POIName=user.getCustomerId();

                    if (isFantome && !settings.getBoolean("otherUsers",true)) {
                        return;
                    }

                    if (pLocation != null) {

                        if (mTextureLoader == null) {
                            mTextureLoader = new VgMyTextureLoader(getActivity(), mSurfaceView);
                        }


                        if( StringUtils.isEmpty(POIName))
                            POIName="notConnected";

                        VgIApplication mVgApplication=mSurfaceView.getApplication();


                        final String mPOIName = POIName;
                        final String mPOIDefault = "menu_avatar_placeholder";

                        VgLayerRefPtr lLayer = null;
                        if( StringUtils.isNotEmpty(layerName) )
                            lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);

                        VgAnimationDescriptorRefPtr lAnimDescr=VgAnimationDescriptor.create();

                        VgFunctorDescriptorRefPtr sinusoidalFuncDesc = getSinusoidalFuncDesc();

                        VgPosition lPointAvatarPosition = new VgPosition(pLocation.getLongitude(), pLocation.getLatitude(), pLocation.getAltitude());
                        VgPositionToolbox lPositionToolbox=mSurfaceView.getApplication().editEngine().getPositionToolbox();

                        lPositionToolbox.geoConvert(lPointAvatarPosition, VgSRSConstRefPtr.getNull());
                        // Height 1 for everyone and 1.5 for the current user so that avatar stays
                        // above the others.
                        lPointAvatarPosition.setMZOrAltitude(1);   // set Z position

                        if (isCurrentUser(POIName))
                            lPointAvatarPosition.setMZOrAltitude(1.5);   // set Z position for current user over the other

                        /********************* Creation + gestion du marker */

                        VgPointRefPtr mMyAvatarMarker = null ;
                        VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);

                        if (foundMarker != null) {
                            mMyAvatarMarker = foundMarker;
                        }

                        // A new marker needs a texture: ghost image, the user's picture, a
                        // position icon for the user, or the placeholder. A second default marker
                        // is used when the first icon is invalid.
                        if (mMyAvatarMarker == null) {
                            if (!mTextureLoader.isImageSet(mPOIName)) {


                                if(isFantome){
                                    mTextureLoader.setImage(mPOIName, R.drawable.avatar_fantome);
                                }else {

                                    Bitmap bitmap = mAvatarBitmaps.get(POIName);

                                    if (bitmap == null) {
                                        if (user == getUtilisateur()) {
                                            if (PlanFragment.this instanceof SmartParkFragment) {
                                                mTextureLoader.setImage(mPOIName, R.drawable.my_position);
                                            } else {
                                                mTextureLoader.setImage(mPOIName, R.drawable.my_position_smartmap);
                                            }
                                        } else {
                                            mTextureLoader.setImage(mPOIName, R.drawable.menu_avatar_placeholder);
                                        }
                                    } else {

                                        if (PlanFragment.this instanceof SmartParkFragment) { //SmartPark
                                            mTextureLoader.setImage(mPOIName, R.drawable.my_position);
                                        } else {
                                            mTextureLoader.setImage(mPOIName, bitmap);
                                        }
                                    }

                                }
                            }
                            if (!mTextureLoader.isMarkerSet(mPOIName)) {
                                mTextureLoader.setMarker(mPOIName, mPOIName);
                            }


                            if (!mTextureLoader.isImageSet(mPOIDefault)) {

                                if (isFantome) {
                                    mTextureLoader.setImage(mPOIDefault, R.drawable.avatar_fantome);
                                } else if (user == getUtilisateur()) {

                                    if (PlanFragment.this instanceof SmartParkFragment)
                                        mTextureLoader.setImage(mPOIDefault, R.drawable.my_position);
                                    else
                                        mTextureLoader.setImage(mPOIDefault, R.drawable.my_position_smartmap);

                                } else
                                    mTextureLoader.setImage(mPOIDefault, R.drawable.menu_avatar_placeholder);
                            }

                            if (!mTextureLoader.isMarkerSet(mPOIDefault)) {
                                mTextureLoader.setMarker(mPOIDefault, mPOIDefault);
                            }



                            /*
                            - Ajoute l'image du marqueur
                            - met la position du user en hauteur
                            - affiche les marqueurs meme lorsqu'on va loin
                             */
                            float lDuration = 1;

                            VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                            lDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                            lDescriptor.setMVisibilityRampStartVisible(0);
                            lDescriptor.setMVisibilityRampFullyVisible(0);
                            lDescriptor.setMGeometryConstantSizeDistance(150);

                            VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(mPOIName);

                            VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                            if (marker.getMIcon().isValid()) {
                                lDescriptor.getMMarkerDescriptors().add(markerDesc);
                            } else {
                                markerDesc = mTextureLoader.getMarker(mPOIDefault);
                                lDescriptor.getMMarkerDescriptors().add(markerDesc);
                            }

                            lDescriptor.setMDrawOnTop(true);
                            lDescriptor.setMZIndex(-1); // Afficher au premier plan


                            mMyAvatarMarker = mVgApplication.editEngine().editInstanceFactory().instantiate(new VgPointDescriptorRefPtr(lDescriptor));

                            // Other users get a POI listener that opens their bubble; the current
                            // user gets a pulsing scale animation instead.
                            if (!"notConnected".equals(POIName) && !POIName.equals(getUtilisateur().getCustomerId())) {
                                ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);

                                VgMyPoiListener poiListener = new VgMyPoiListener(mSurfaceView, mVgApplication, lPointAvatarPosition, getActivity(), lViewGroup, mBasicAppController, lLayer, user);
                                mMyAvatarMarker.addListener(new VgIGeometryCallbackRefPtr(poiListener));
                                mAvatarListeners.put(mMyAvatarMarker, poiListener);

                            } else {

                                lAnimDescr.setMDuration(lDuration);

                                lAnimDescr.setMLoopMode(VgLoopModes.getMscLoop());
                                lAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalScaleChannel(), sinusoidalFuncDesc);
                                VgAnimationRefPtr lAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(lAnimDescr);

                                mMyAvatarMarker.setAnimation("pulseAnim", lAnim);
                            }


                            mAvatarPoints.put(mPOIName, mMyAvatarMarker);

                        }

                        // A picture that arrived after the marker was built replaces its icon
                        // once, then the id is dropped from the list.
                        if(!(PlanFragment.this instanceof SmartParkFragment) && mAvatarsToUpdate.contains(POIName)) {
                            LOGGER.d("updating avatar bitmap for customerId " + POIName);
                            mAvatarsToUpdate.remove(POIName);
                            Bitmap bitmap = mAvatarBitmaps.get(POIName);

                            if (bitmap != null) {
                                VgITextureRefPtr lNewTexture = createTextureFromBitmap(bitmap);
                                VgMarkerRefPtr lMarker = mMyAvatarMarker.editMarker(0);
                                VgIconMarker lIconMarker = lMarker.asIconMarker();
                                if (lIconMarker != null) {
                                    lIconMarker.setIcon(lNewTexture);
                                }
                            }
                        }

                        /********************* Gestion de la position + du layer du marker */

                        //On applique les valeurs sur le maker uniquement si le layer est valide
                        if( lLayer !=null && lLayer.isValid() ) {

                            mMyAvatarMarker.setLayer(lLayer);

                            if (!mMyAvatarMarker.isValid()) {
                                mMyAvatarMarker.setLayer(null);

                            } else { //Le marker est valid, on applique les params

                                VgPosition lStartPosition = mMyAvatarMarker.getPosition();
                                double lDistance = mVgApplication.editEngine().getPositionToolbox().computeDistance(lStartPosition, lPointAvatarPosition);

                                // Moves under 0.1 jump. Longer ones animate over log(1 + d) ×
                                // 0.05: d = 10 gives about 0.12. A fix during a running move is
                                // not animated, and a later one catches up.
                                if (lDistance < 0.1) {
                                    mMyAvatarMarker.setPosition(lPointAvatarPosition);

                                } else if (mMyAvatarMarker.getAnimation("positionAnim") == null || !mMyAvatarMarker.getAnimation("positionAnim").isPlaying()) {
                                    VgAnimationDescriptorRefPtr pAnimDescr = VgAnimationDescriptor.create();
                                    VgVectorInterpolationFunctorDescriptorRefPtr pFuncDescr = VgVectorInterpolationFunctorDescriptor.create();

                                    pFuncDescr.setMStartTime(0.0f);
                                    pFuncDescr.setMStartPosition(lStartPosition);
                                    pFuncDescr.setMEndPosition(lPointAvatarPosition);
                                    float lAnimationDuration = (float) (Math.log(1 + lDistance) * 0.05);
                                    pFuncDescr.setMEndTime(lAnimationDuration);
                                    pAnimDescr.setMDuration(lAnimationDuration);
                                    pFuncDescr.setMCubic(false);
                                    pAnimDescr.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(pFuncDescr.get()));

                                    VgAnimationRefPtr pAnim = mVgApplication.editEngine().editInstanceFactory().instantiate(pAnimDescr);
                                    mMyAvatarMarker.setAnimation("positionAnim", pAnim);
                                    pAnim.start();
                                }

                                //Mise a jour de la position du listener
                                VgMyPoiListener listener = mAvatarListeners.get(mMyAvatarMarker);
                                if (listener != null) {
                                    listener.setUtilisateur(user);
                                    if(PlanFragment.this instanceof MeetMeFragment)
                                        listener.updatePosition(lPointAvatarPosition, lLayer, ((MeetMeFragment) PlanFragment.this).getSelectedContactAction());
                                    else
                                        listener.updatePosition(lPointAvatarPosition, lLayer, null);
                                }

                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Every pin uses the "pin" texture, so the first drawable registered is reused for later pins.
     * The caller's position gets altitude 0, and a pin is kept only if valid.
     */
    protected void addPinMarker( final String layerName , final VgPosition position, final int drawableId){

        if(position != null){

            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    String mPOIName="pin";

                    VgIApplication mVgApplication=mSurfaceView.getApplication();

                    VgLayerRefPtr lLayer = null;
                    if( StringUtils.isNotEmpty(layerName) )
                        lLayer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);

                    if( mTextureLoader == null )
                        mTextureLoader = new VgMyTextureLoader( getActivity(), mSurfaceView );

                    if( !mTextureLoader.isImageSet( mPOIName ) ) {
                        if( getResources().getDrawable( drawableId ) != null ) {
                            mTextureLoader.setImage( mPOIName, BitmapFactory.decodeResource( getResources(), drawableId ) );
                        }
                    }
                    if( !mTextureLoader.isMarkerSet( mPOIName )   ){
                        mTextureLoader.setMarker( mPOIName,mPOIName );
                    }

                    VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                    lDescriptor.setMAltitudeMode( VgAltitudeMode.eAbsolute );
                    lDescriptor.setMVisibilityRampStartVisible(0);
                    lDescriptor.setMVisibilityRampFullyVisible(0);
                    lDescriptor.setMGeometryConstantSizeDistance(100);
                    lDescriptor.setMDrawOnTop(true);

                    lDescriptor.setMZIndex(-1); // Afficher au premier plan

                    VgMarkerDescriptorRefPtr markerDesc = mTextureLoader.getMarker(mPOIName);

                    VgIconMarkerDescriptor marker = libVisioMove.castToIconMarkerDescriptor(markerDesc.get());
                    if (marker.getMIcon().isValid())
                        lDescriptor.getMMarkerDescriptors().add(markerDesc);


                    VgPointRefPtr mMyPinMarker = mVgApplication.editEngine().editInstanceFactory().instantiate(new VgPointDescriptorRefPtr( lDescriptor ) );


                    if( lLayer !=null && lLayer.isValid()){
                        mMyPinMarker.setLayer(lLayer);
                    }

                    if(mMyPinMarker.isValid()){

                        position.setMZOrAltitude(0);
                        mMyPinMarker.setPosition(position);

                        if(mPinPoints==null)
                            mPinPoints =new ArrayList<VgPointRefPtr>();

                        mPinPoints.add(mMyPinMarker);
                    }

                }
            });

        }
    }

    /**
     * Pins are hidden and their markers removed; native Errors are logged instead of crashing.
     */
    public void deletePinMarkers(){

        if(mPinPoints != null && mPinPoints.size()>0){

            try {
                for (VgPointRefPtr pin : mPinPoints) {
                    if (pin != null) {

                        pin.get().setVisible(false);
                        pin.get().removeMarker(-1);
                    }
                }
                mPinPoints.clear();
            }catch (Error e){
                LOGGER.e("Erreur lors de la suppression du marker", e );
            }
        }
    }

    /**
     * Hides and removes the named avatar; an unknown name does nothing.
     */
    protected  void deleteMarker(final String mPOIName){

        if(StringUtils.isNotEmpty(mPOIName)) {
            try {
                VgPointRefPtr foundMarker = mAvatarPoints.get(mPOIName);
                VgPointRefPtr mMyAvatarMarker = null;
                if (foundMarker != null) {
                    mMyAvatarMarker = foundMarker;
                }

                if (mMyAvatarMarker != null) {
                    mMyAvatarMarker.get().setVisible(false);
                    mMyAvatarMarker.get().removeMarker(-1);
                    mAvatarPoints.remove(mPOIName);
                }
            } catch (Error e) {
                LOGGER.e("Erreur lors de la suppression du marker", e);
            }
        }

    }


    /****************************************** Autres instances **************************************/


    private VgFunctorDescriptorRefPtr getSinusoidalFuncDesc() {

        // Built once: phase -π to π around a base of 1 with an amplitude of 0.1, so the scale
        // swings between 0.9 and 1.1. Each call wraps the shared descriptor in a new pointer.
        if (mSinusoidalFuncDescr == null) {
            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr lSinusoidalFuncDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();

            lSinusoidalFuncDesc.setMStartPhase(0.0f - Math.PI);
            lSinusoidalFuncDesc.setMEndPhase(Math.PI);

            float[] lBaseVector = {1.0f, 1.0f, 1.0f};
            lSinusoidalFuncDesc.setMBaseVector(lBaseVector);
            float[] lVector = {0.1f, 0.1f, 0.1f};
            lSinusoidalFuncDesc.setMVector(lVector);

            mSinusoidalFuncDescr = lSinusoidalFuncDesc;
        }

        return new VgFunctorDescriptorRefPtr(mSinusoidalFuncDescr.get());
    }

    /**
     * PNG ignores the quality value; returns null when the buffer is invalid.
     */
    private VgITextureRefPtr createTextureFromBitmap(Bitmap bitmap) {

        VgBinaryBufferConstRefPtr lImageBuffer=new VgBinaryBufferConstRefPtr();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        lImageBuffer.set(new VgBinaryBuffer(imageInByte,false));

        return lImageBuffer.isValid() ? mSurfaceView.getApplication().editEngine().editTextureManager().createTexture( lImageBuffer ) : null;

    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // Heading is computed only in orientation mode in detailed view.
        if(geolocState == ORIENTATION && this.mBasicAppController != null && !this.mBasicAppController.isGlobalView()){


            if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                mGravity = event.values;

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) {
                mGeomagnetic = event.values;
            }

            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    float azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll

                    double degree;
                    // Azimuth in radians becomes 0 to 360 degrees: -π/2 gives -90, then 270.
                    if (azimuth > 0)
                        degree = Math.toDegrees(azimuth);
                    else
                        degree = 360+Math.toDegrees(azimuth);



                    // Only moves of 5 degrees or more count: at 100, a reading of 103 keeps 100
                    // and 106 replaces it.
                    if (Math.abs(rotationDegree - degree) >= 5.0) {
                        rotationDegree = degree;
                    }
                }

            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

	/**
	 * Loads a picture only when none is stored or the URL changed; the new URL is recorded before
	 * loading.
	 */
	protected void addContactImage(String customerId, String profileUrl) {
		if(profileUrl!=null) {

			boolean profileUrlHasChanged = true;
			String previousUrl = mAvatarsUrl.get(customerId);
			if (previousUrl!=null && previousUrl.equals(profileUrl)==true) {
				profileUrlHasChanged = false;
			}

			if (mAvatarBitmaps.containsKey(customerId) == false || profileUrlHasChanged) {

				LOGGER.d("load contact "+customerId+"image because "+((mAvatarBitmaps.containsKey(customerId)==false)?"url not yet loaded":"url has changed"));

				mAvatarsUrl.put(customerId, profileUrl);

				if(imgTargetMap==null) imgTargetMap = new HashMap<String, ImgTarget>();
				if (imgTargetMap.containsKey(customerId) == false || profileUrlHasChanged) {

					imgTargetMap.put(customerId, new ImgTarget(customerId));

					LOGGER.d("Bitmap Load ----> " + profileUrl);

					Glide.with(getActivity())
							.load(profileUrl)
							.asBitmap()
							.into(imgTargetMap.get(customerId));
				}

			}
		}
	}

	/**
	 * Telmeno geolocation counts as available only when its API key is set and not empty.
	 */
	protected boolean hasTelmeno() {
		return StringUtils.isNotEmpty(mconfig.getGeolocTelmenoApiKey());
	}

	/**
	 * The stub is inflated on first use; later toggles show or hide it.
	 */
	private void toggleDebugView() {
		if(debugView==null) {
			debugView = ((ViewStub) findViewById(R.id.debug_view_import)).inflate();
		}
		if(debugView!=null) {
			if(debugView.getVisibility() == View.VISIBLE) {
				debugView.setVisibility(View.GONE);
				stopAcquiringDebugInfo();
			}else{
				debugView.setVisibility(View.VISIBLE);
				acquireDebugInfo();
			}
		}
	}
	/**
	 * The Handler belongs to the calling (UI) thread; each timer tick posts an overlay update,
	 * starting at once and then every second.
	 */
	private void acquireDebugInfo() {
		// Handler uses current thread ( UI thread )
		final Handler handler = new Handler();
		Timer timer = new Timer();
		debugTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if(debugText==null){
							debugText = (TextView) findViewById(R.id.debug_text);
						}
						if(debugText!=null && mLayerAndCameraHandler!=null && mSurfaceView!=null) {
							String info = "";
							info += "Focused layer name: "+mLayerAndCameraHandler.getFocusedLayerName() + "\n";
							info += "Global view: "+((mLayerAndCameraHandler.isGlobalView())?"true":"false")+"\n";

							VgIApplication lVgApplication = mSurfaceView.getApplication();
							VgICamera lCamera = lVgApplication.editEngine().editCamera();

							VgPosition lLatLongPlacePos = new com.renlevex.libVisioMove.VgPosition(lCamera.getPosition());
							com.renlevex.libVisioMove.VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
							lPositionToolbox.geoConvert(lLatLongPlacePos, com.renlevex.libVisioMove.VgSRSConstRefPtr.getNull());

							info += "Camera heading: " + lCamera.getHeading() + "\n";
							info += "Camera pitch: " + lCamera.getPitch() + "\n";
							info += "Camera x: " + lCamera.getPosition().getMXOrLongitude() + "\n";
							info += "Camera y: " + lCamera.getPosition().getMYOrLatitude() + "\n";
							info += "Camera z: " + lCamera.getPosition().getMZOrAltitude() + "\n";

							double longitude = lLatLongPlacePos.getMXOrLongitude();
							double latitude = lLatLongPlacePos.getMYOrLatitude();
							double altitude = getAltitudeForLayer(currentFloor);
							info += "Long : " + longitude + "\n";
							info += "Lat : " + latitude + "\n";
							info += "Alt : " + altitude;
							LOGGER.d(longitude + "," + latitude + "," + altitude);
							debugText.setText(info);
						}
					}
				});
			}
		};
		// execute this code every 1000 ms
		timer.schedule(debugTask, 0, 1000);
	}

	private void stopAcquiringDebugInfo() {
		if(debugTask!=null) {
			debugTask.cancel();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.clear();

		inflater.inflate(R.menu.menu_actionbar_smartmap, menu);

		if (((URActivity)getActivity()).getActionBarSearchingMode()) {
			MenuItem item = menu.findItem(R.id.actionbar_search);
			item.setVisible(false);
		}

		return;
	}

	/**
	 * Opens the filter panel, removing the store dialog and pins first.
	 */
	public void showSmartMapFilterView() {

		if(mStoreDialogView != null) {
			mStoreDialogView.hide();
		}

		deletePinMarkers();

		try {
			// After the first inflate the stub is gone from the layout, so findViewById returns
			// null; the caught exception keeps the panel already inflated.
			smartMapFilterView = ((ViewStub) findViewById(R.id.smartmap_filter_import)).inflate();
		} catch (NullPointerException e) {

		}
		smartMapFilterView.setVisibility(View.VISIBLE);

		fidelityButton = (TextView) smartMapFilterView.findViewById(R.id.fidelity);
		classicButton = (TextView) smartMapFilterView.findViewById(R.id.classic);
		categoriesLayout = (LinearLayout) smartMapFilterView.findViewById(R.id.categories_list);

		TextView cancelButton = (TextView) smartMapFilterView.findViewById(R.id.cancel);
		TextView reinitializeButton = (TextView) smartMapFilterView.findViewById(R.id.reinitialize);
		TextView filterButton = (TextView) smartMapFilterView.findViewById(R.id.filter_button);

		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeSmartMapFilterView();
					GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Cancel", "");
				}
			});
		}

		if (reinitializeButton != null) {
			reinitializeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setIsCriteriaInitialized(true);
					reinitializeButtons(true, true);
					updateRadioButtons();
					GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Reset", "");
				}
			});
		}

		if (filterButton != null) {
			filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeSmartMapFilterView();
					filterShops();

					getActivity().invalidateOptionsMenu();

					String GATagValue = "";

					for(Category checkedCategory: getCheckedCategories(listCategories)){
						GATagValue += checkedCategory.getGenericName() + "/";
					}

					if (StringUtils.isNotEmpty(GATagValue) && GATagValue.charAt(GATagValue.length() - 1) == '/') {
						GATagValue = GATagValue.substring(0, GATagValue.length() - 1);
					}

					GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Confirm", GATagValue);
				}
			});
		}

		// Each offer button shows its store count and is disabled with 0.
		if (Utils.isEmptyList(listFidStores) && fidelityButton != null) {
			fidelityButton.setText(getString(R.string.loyaltycard_filter_offers_with_params, getString(R.string.pritalia_app_name), 0));
			fidelityButton.setEnabled(false);
			fidelityButton.setTextColor(getResources().getColor(R.color.DARD_GREY));
			fidelityButton.setOnClickListener(null);
		} else if (fidelityButton != null) {
			fidelityButton.setText(getString(R.string.loyaltycard_filter_offers_with_params, getString(R.string.pritalia_app_name), listFidStores.size()));
			fidelityButton.setEnabled(true);
			fidelityButton.setTextColor(getResources().getColor(R.color.TXT_WHITE));
			fidelityButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reinitializeButtons(false, true);
					v.setSelected(!v.isSelected());
					updateRadioButtons();
					GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Main/Select", "Loyalty/"+((v.isSelected()) ? "on" : "off"));
				}
			});
		}

		if (Utils.isEmptyList(listClassicStores) && classicButton != null) {
			classicButton.setText(getString(R.string.loyaltycard_filter_current_offers_with_params, 0));
			classicButton.setEnabled(false);
			classicButton.setTextColor(getResources().getColor(R.color.DARD_GREY));
			classicButton.setOnClickListener(null);
		} else if (classicButton != null) {
			classicButton.setText(getString(R.string.loyaltycard_filter_current_offers_with_params, listClassicStores.size()));
			classicButton.setEnabled(true);
			classicButton.setTextColor(getResources().getColor(R.color.TXT_WHITE));
			classicButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reinitializeButtons(false, true);
					v.setSelected(!v.isSelected());
					updateRadioButtons();
					GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Main/Select", "Classic/"+((v.isSelected()) ? "on" : "off"));
				}
			});
		}

		// Category rows are built once: empty categories are dropped, the rest sorted, their
		// places computed, and every row but the last gets a divider.
		if (categoriesLayout.getChildCount() == 0 && Utils.isNotEmptyList(listCategories)) {
			for (Iterator<Category> iterator = listCategories.iterator(); iterator.hasNext(); ) {
				Category categorie = iterator.next();
				if (categorie.getItems().isEmpty()) {
					iterator.remove();
				}
			}
			Collections.sort(listCategories);

			/**
			 * Création des spots correspondant à chaque catégorie proposée
			 */
			getCategoriesEmplacements(listCategories);

			for (int i = 0; i < listCategories.size(); i++) {
				Category c = listCategories.get(i);

				if (i < listCategories.size() - 1) {
					addRadioButton(c, c.getItems().size(), true);
				} else {
					addRadioButton(c, c.getItems().size(), false);
				}
			}
		}

		try {
			// Restores the categories saved by closeSmartMapFilterView; without a saved value the
			// exception is ignored.
			List<String> checkedCategoryNames = Arrays.asList(getArguments().getString("MAP_CATEGORIES_SELECTED").split(";"));
			checkSelectedCategories(checkedCategoryNames);
		} catch (NullPointerException E) {
		}

		smartMapFilterView.startAnimation(toTop);

		GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Edit", "");

		return;
	}

	public void setIsCriteriaInitialized(boolean isCriteriaInitialized) {
		this.isCriteriaInitialized = isCriteriaInitialized;
	}

	/**
	 * Saves the checked category names, joined by ';' (e.g. "Fashion;Food"), into the arguments so
	 * the next opening restores them.
	 */
	private void closeSmartMapFilterView() {
		smartMapFilterView.startAnimation(toBottom);

		List<Category> checkedCategories = getCheckedCategories(listCategories);
		String concatCheckedCategoriesNames = "";
		for(Category category : checkedCategories){
			if (concatCheckedCategoriesNames.length() != 0) {
				concatCheckedCategoriesNames += ";";
			}
			concatCheckedCategoriesNames += category.getName().trim();
		}
		getArguments().putString("MAP_CATEGORIES_SELECTED", concatCheckedCategoriesNames);
	}

	/**
	 * Names are compared trimmed and case-insensitively.
	 */
	public void checkSelectedCategories(List<String> categoryNames) {
		TextView tw;
		RadioButton rb;

		for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
			tw = (TextView) categoriesLayout.getChildAt(i).findViewById(R.id.category_name);
			rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);

			for(String name : categoryNames){
				if (tw.getText().toString().equalsIgnoreCase(name.trim()))
					rb.setChecked(true);
			}
		}
	}

	public void reinitializeButtons(boolean reinitializeOffers, boolean reinitializeCategories) {

		if (reinitializeOffers && fidelityButton != null && classicButton != null) {
			fidelityButton.setSelected(false);
			classicButton.setSelected(false);
		}

		if (reinitializeCategories && categoriesLayout != null) {
			RadioButton rb;

			int childCount = categoriesLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
				rb.setChecked(false);
			}
		}
	}

	/**
	 * Rebuilds the category rows for the selected offer buttons. Both selected give fidelity
	 * categories plus classic ones, each once; one button gives its own categories; none gives
	 * all. Counts are stores of the category with at least one location.
	 */
	public void updateRadioButtons() {
		categoriesLayout.removeAllViewsInLayout();

		// Built once; matching a store id goes through Store.equals on a new Store.
		if (listFidCategories == null && listClassicCategories == null) {
			listFidCategories = new ArrayList<Category>();
			listClassicCategories = new ArrayList<Category>();
			if (Utils.isNotEmptyList(listCategories)) {
				for (Category category: listCategories) {
					for (String storeId: category.getItems()) {
						if (Utils.isNotEmptyList(listFidStores) && listFidStores.contains(new Store(storeId)) && !listFidCategories.contains(category)) {
							listFidCategories.add(category);
						}
						if (Utils.isNotEmptyList(listClassicStores) && listClassicStores.contains(new Store(storeId)) && !listClassicCategories.contains(category)) {
							listClassicCategories.add(category);
						}
					}
				}
			}
		}

		List<Category> categoriesToShow = new ArrayList<Category>();

		if (fidelityButton.isSelected() && classicButton.isSelected()) {
			categoriesToShow.addAll(listFidCategories);
			categoriesToShow.removeAll(listClassicCategories);
			categoriesToShow.addAll(listClassicCategories);
			listStores = listClassicAndFidStores;
		}
		else if (fidelityButton.isSelected()) {
			categoriesToShow.addAll(listFidCategories);
			listStores = listFidStores;
		}
		else if (classicButton.isSelected()) {
			categoriesToShow.addAll(listClassicCategories);
			listStores = listClassicStores;
		}
		else {
			categoriesToShow.addAll(listCategories);
			listStores = listAllStores;
		}

		Collections.sort(categoriesToShow);

		for (int i = 0; i < categoriesToShow.size(); i++) {
			Category c = categoriesToShow.get(i);

			int storeOfCategoryWithValidPlaceCount = 0;
			for (Store store : listStores) {
				if (store.getCategories().contains(c) && Utils.isNotEmptyList(store.getLocations())) {
					storeOfCategoryWithValidPlaceCount++;
				}
			}

			if (i < categoriesToShow.size() - 1) {
				addRadioButton(c, storeOfCategoryWithValidPlaceCount, true);
			} else {
				addRadioButton(c, storeOfCategoryWithValidPlaceCount, false);
			}
		}

		/**
		 * Update des spots correspondant à chaque catégorie proposée
		 */
		getCategoriesEmplacements(categoriesToShow);
	}

	private void addRadioButton(final Category category, int categoryNumber, boolean hasDivider) {
		final CustomRadioButton radioButton = new CustomRadioButton(getActivity());
		radioButton.setName(category.getName());

		radioButton.setNumber(categoryNumber);

		if (!hasDivider) {
			radioButton.removeDivider();
		}

		View v = radioButton.getView();

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton.onClick(v);
				GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Sub/Select", category.getGenericName()+"/"+((((RadioButton) radioButton.getView().findViewById(R.id.radio_button)).isChecked()) ? "on" : "off"));
			}
		});
		categoriesLayout.addView(v);
	}

	/**
	 * Clears previous colours, then colours the places matching the selection. With no category
	 * checked, every location of the selected offer stores is used; otherwise the places of the
	 * checked categories. The places are stored in MAP_PLACE_KEY, e.g. "A1;B2;B3".
	 */
	public void filterShops() {
		if (colorizedPlaceIds != null) {
			clearEmplacementColor(colorizedPlaceIds);
		}


		// After a reset with no category rows, colours are dropped and nothing is selected.
		if (isCriteriaInitialized && categoriesLayout == null) {

			if (colorizedPlaceIds != null) {
				colorizedPlaceIds.clear();
			}

			isCriteriaInitialized = false;
		} else {//Construction des emplacements sélectionnés
			List<String> selectedBoutiquesIds = new ArrayList<String>();
			int numCheckedCategories = 0;
			if (categoriesLayout != null) {
				RadioButton rb;
				int childCount = categoriesLayout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
					if (rb.isChecked()) {
						numCheckedCategories++;
					}
				}
			}

			if (fidelityButton.isSelected() && classicButton.isSelected()) {
				if (numCheckedCategories <= 0) {
					for (Store store : listClassicAndFidStores) {
						selectedBoutiquesIds.addAll(store.getLocations());
					}
				} else {
					List<Category> categoriesShown = new ArrayList<Category>(listFidCategories);
					categoriesShown.removeAll(listClassicCategories);
					categoriesShown.addAll(listClassicCategories);
					Collections.sort(categoriesShown);
					selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(categoriesShown));
				}
			} else if (fidelityButton.isSelected()) {
				if (numCheckedCategories <= 0) {
					if (Utils.isNotEmptyList(listFidStores)) {
						for (Store store : listFidStores) {
							selectedBoutiquesIds.addAll(store.getLocations());
						}
					}
				} else {
					selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listFidCategories));
				}
			} else if (classicButton.isSelected()) {
				if (numCheckedCategories <= 0) {
					if (Utils.isNotEmptyList(listClassicStores)) {
						for (Store store : listClassicStores) {
							selectedBoutiquesIds.addAll(store.getLocations());
						}
					}
				} else {
					selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listClassicCategories));
				}
			} else {

				if (numCheckedCategories <= 0) {
					/**
					 * Remise à zéro des couleurs du plan
					 */
					if (colorizedPlaceIds != null) {
						clearEmplacementColor(colorizedPlaceIds);
					}
				} else {
					selectedBoutiquesIds = getCheckedCategoriesEmplacements(listCategories);
				}
			}

			if (lMapModule != null) {
				selectAndColorizeEmplacements(selectedBoutiquesIds);
			}

			String concatSelectedBoutiquesIds = "";
			for(String selectedBoutiqueId : selectedBoutiquesIds){
				if (concatSelectedBoutiquesIds.length() != 0) {
					concatSelectedBoutiquesIds += ";";
				}
				concatSelectedBoutiquesIds += selectedBoutiqueId;
			}
			getArguments().putString("MAP_PLACE_KEY", concatSelectedBoutiquesIds);
			isCriteriaInitialized = false;
		}
	}

    private void zoomToFilterResults() {
        zoomToFilterResults(true);
    }

    /**
     * Empty results leave the camera as it is.
     */
    private void zoomToFilterResults(boolean animated) {
        //Disable GPS auto targeting to display results
        disableMapCenteringOnUserLocation(); 
        
        if (colorizedPlaceIds.size() == 1 ) {
           selectEmplacements(colorizedPlaceIds, animated); 
           
        } else if (colorizedPlaceIds.size() > 1) {
            selectEmplacements(colorizedPlaceIds, animated);
        }
    }

    //SHOW STORE AND OFFERS (FILTER)---------------

    private void retrieveAllStoresWithOffers() {
        retrieveStoresWithFidOffers();
        retrieveStoresWithClassicOffers();

        //Refresh the options menu
        getActivity().invalidateOptionsMenu();  
    }

    /**
     * A store with locations counts once, on its first matching offer; the result is appended to
     * listClassicAndFidStores.
     */
    private void retrieveStoresWithFidOffers() {
        listFidStores = new ArrayList<Store>();
        if (Utils.isNotEmptyList(listFidOffers) && Utils.isNotEmptyList(listAllStores)) {
            for (Store store : listAllStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (Offer fidOffer : listFidOffers) {
                        if (StringUtils.isNotEmpty(fidOffer.getStoreId()) && fidOffer.getStoreId().equals(store.getId())) {
                            listFidStores.add(store);
                            break;
                        }
                    }
                }
            }
            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<Store>(); 
            }
            listClassicAndFidStores.addAll(listFidStores);
        }
    }

    /**
     * Same rule with promotion news instead of offers.
     */
    private void retrieveStoresWithClassicOffers() {
        /*Retrieve store with a classic offer*/
        listClassicStores = new ArrayList<Store>();
        if (Utils.isNotEmptyList(listPromotionNews) && Utils.isNotEmptyList(listAllStores)) {
            for (Store store : listAllStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (News promotionNews : listPromotionNews) {
                        if (StringUtils.isNotEmpty(promotionNews.getStoreId()) && promotionNews.getStoreId().equals(store.getId())) {
                            listClassicStores.add(store);
                            break;
                        }
                    }
                }
            }
            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<Store>(); 
            }
            listClassicAndFidStores.addAll(listClassicStores);
        }
    }


    /**
     * Indicates if one of the store's locations is among the highlighted
     * places while an offer filter is selected.
     */

    public boolean hasSelectedOffers(Store store) {
        //Indicates if any offers has been selected
        boolean result = false;

        // True only with an offer filter on and one of the store's locations coloured.
        if ((colorizedPlaceIds != null)
                && (!colorizedPlaceIds.isEmpty()) 
                && ((fidelityButton != null && fidelityButton.isSelected())    
                || (classicButton != null   && classicButton.isSelected()))) {

            for (int i = 0; i < colorizedPlaceIds.size(); i++) {
                String placeId = colorizedPlaceIds.get(i);
                if (store.getLocations().contains(placeId)) {
                    result = true;
                    break;
                }
            }
        }


        return result;
    }

    /*
     * store stuff
     */
    public List<Offer> getStoreOffers(Store store, OfferType type) {
        List<Offer> result = new ArrayList<Offer>();
        switch (type) {
        case FIDELITY_OFFERS:
        case VIP_FIDELITY_OFFERS:
            if (Utils.isNotEmptyList(listFidOffers)) {
                for (Offer offer : listFidOffers) {
                    if (offer.getEligibility().getCode() == type.getCode() 
                            && StringUtils.isNotEmpty(offer.getStoreId())
                            && offer.getStoreId().equals(store.getId())) {
                        result.add(offer);
                    }
                }
            }
            break; 

        default:
            break;
        }

        return result; 
    }

    /**
     * Promotions of the store; any other type gives an empty list.
     */
    public List<News> getStorePromotions(Store store, NewsType type) {
        List<News> result = new ArrayList<News>();
        if (type == NewsType.PROMOTIONS && Utils.isNotEmptyList(listPromotionNews)) {
            for (News news : listPromotionNews) {
                if (StringUtils.isNotEmpty(news.getStoreId())
                        && news.getStoreId().equals(store.getId())) {
                    result.add(news);
                }
            }
        }

        return result; 
    }


    //Map POI Display---------
    private void getCategoriesEmplacements(List<Category> categories) {
        // Only stores in listStores count, so offer filters narrow the places.
        if (Utils.isNotEmptyList(listStores)) {
            for (Category category : categories) {
                List<String> listIds = new ArrayList<String>();
                for (String storeId : category.getItems()) {
                    //look storeId in list Stores (a restaurant equals a Restaurant only)
                    int storeFoundIndex = Math.max(listStores.indexOf(new Store(storeId)), listStores.indexOf(new Restaurant(storeId)));

                    if (storeFoundIndex != -1) {
                        Store storeFound = listStores.get(storeFoundIndex);
                        if (Utils.isNotEmptyList(storeFound.getLocations())) {

                            for (String location : storeFound.getLocations()) {
                                listIds.add(location);
                            }
                        }
                    }
                }
                mapCategoriesEmplacements.put(category, listIds);
            }
        }
    }

    /**
     * The i-th row is taken to show categories.get(i), so the list must be the one the rows were
     * built from, in the same order.
     */
    private List<Category> getCheckedCategories(List<Category> categories) {
        List<Category> checkedCategories = new ArrayList<Category>();

        if (categoriesLayout != null) {
            int childCount = categoriesLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (((RadioButton) ((categoriesLayout.getChildAt(i))
                        .findViewById(R.id.radio_button)))
                        .isChecked() 
                        && i < categories.size()) {
                    checkedCategories.add(categories.get(i));

                }
            }

        }

        return checkedCategories;
    }

    private List<String> getCheckedCategoriesEmplacements(List<Category> categories) {
        List<String> selectedBoutiquesIds = new ArrayList<String>();

        List<Category> checkedCategories = getCheckedCategories(categories);


        for (Category c : checkedCategories) {
            if ((mapCategoriesEmplacements != null) && (mapCategoriesEmplacements.containsKey(c))) {
                selectedBoutiquesIds.addAll(mapCategoriesEmplacements.get(c));
            }
        }
        return selectedBoutiquesIds;
    }

    /**
     * Same colour for the top and bottom; needs the map module loaded.
     */
    private void colorizeEmplacement(VgStringVector placeIds) {
        VgColor color = new VgColor(0.00f, 0.804f, 0.596f);
        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();
        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);
        lMapModule.setPlaceColor(placeIds, lPlaceColorDescriptor);
    }

    private void colorizeEmplacement(String placeId) {
        VgColor color = new VgColor(0.00f, 0.804f, 0.596f);
        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();
        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);
        lMapModule.setPlaceColor(placeId, lPlaceColorDescriptor);
    }

    /**
     * Resets the selected places and empties the vector, while colorizedPlaceIds keeps its ids.
     */
    public void clearBoutiqueColor() {
        if (selectedEmplacementsIds != null && !selectedEmplacementsIds.isEmpty()) {
            clearEmplacementColor(selectedEmplacementsIds);
            selectedEmplacementsIds.clear();
        }
    }

    public void clearAllEmplacementsColor() {
        if (colorizedPlaceIds != null && !colorizedPlaceIds.isEmpty()) {
            clearEmplacementColor(colorizedPlaceIds);
        }
    }

    private void clearEmplacementColor(VgStringVector placeIds) {
        lMapModule.resetPlaceColor(placeIds);
    }

    private void clearEmplacementColor(String placeId) {
        lMapModule.resetPlaceColor(placeId);
    } 

    //SmartMap - Itinerary---------
    private void showSmartMapNavigationView(final Object emplacementEnd, final String emplacementEndId) {

        GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up", "");

        //Close store dialog view if present
        if (mStoreDialogView != null) {
            mStoreDialogView.hide();
        }

        if (smartMapNavigationView == null) {
            smartMapNavigationView = ((ViewStub) findViewById(R.id.smartmap_navigation_import)).inflate();
        }
        smartMapNavigationView.setVisibility(View.VISIBLE);

        if (emplacementEnd != null && emplacementEndId != null) { //from store dialog display itinerary (end information)

            emplacementArrivee = emplacementEndId;
            ((TextView) findViewById(R.id.smartmap_navigation_title)).setText(getString(R.string.store_dialog_itinary));

            findViewById(R.id.no_location_text).setVisibility(View.GONE);
            if (emplacementEnd instanceof Store) {
                Store store = (Store) emplacementEnd;
                ((TextView) findViewById(R.id.end_name)).setText(store.getName());
                ((TextView) findViewById(R.id.end_location)).setText(store.getAreaLevel());

            } else if (emplacementEnd instanceof Service) {
                Service service = (Service) emplacementEnd;
                ((TextView) findViewById(R.id.end_name)).setText(service.getName());
                ((TextView) findViewById(R.id.end_location)).setText(service.getAreaLevel());

            } else if (emplacementEnd instanceof PieceOfArt) {
                PieceOfArt art = (PieceOfArt) emplacementEnd;
                ((TextView) findViewById(R.id.end_name)).setText(getString(R.string.android_smartart_piece_of_art, art.getOrder()));
                ((TextView) findViewById(R.id.end_location)).setText(art.getTitle());
            }

        } else { //Display without end information

            findViewById(R.id.no_location_text).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.smartmap_navigation_title)).setText(getString(R.string.menu_smartArt));
            ((TextView) findViewById(R.id.end_name)).setText(getString(R.string.smartart_navigation_to_name));
            ((TextView) findViewById(R.id.end_location)).setText(getString(R.string.smartart_navigation_to_detail));
        }


        if (listViewFilteredBoutiques == null) {
            listViewFilteredBoutiques = (ListView) findViewById(R.id.list_boutiques);
        }
        upArrow = (ImageView) findViewById(R.id.up_arrow);
        listViewFilteredBoutiques.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        ListBaseAdapter<MapFilterItemView, Object> lvAdapter = new ListBaseAdapter<MapFilterItemView, Object>(new ArrayList<Object>()) {

            @Override
            public MapFilterItemView buildElementView(Context ctx) {
                return new MapFilterItemView(ctx);
            }
        };

        listViewFilteredBoutiques.setAdapter(lvAdapter);

        final ListBaseAdapter<MapFilterItemView, Object> _lvAdapter = lvAdapter;
        final ImageView clearFilterButton = (ImageView) findViewById(R.id.clear_filter);
        clearFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditFilter(_lvAdapter, true);
                GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Search/Clear", "");
            }
        });

        if (startPosition == null) {
            startPosition = (EditText) findViewById(R.id.start_position);
        }
        startPosition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEditFilter(_lvAdapter, false);

            }
        });

        startPosition.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (StringUtils.isEmpty(s.toString())) {
                    clearFilterButton.setVisibility(View.GONE);
                } else {
                    clearFilterButton.setVisibility(View.VISIBLE);
                }

                // Every keystroke refilters the list and hides it when nothing matches.
                ArrayList<Object> result = filterListBoutiquesByName(s.toString());
                if (result.isEmpty()) {
                    upArrow.setVisibility(View.GONE);
                    listViewFilteredBoutiques.setVisibility(View.GONE);
                } 
                else {
                    upArrow.setVisibility(View.VISIBLE);
                    listViewFilteredBoutiques.setVisibility(View.VISIBLE);
                    _lvAdapter.setDatas(result);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.length() == 0) { //detect the first character
                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Search", "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) { //detect the first click on the delete icon
                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Search/Clear", "");
                }

            }
        });

        listViewFilteredBoutiques.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                Object o = listViewFilteredBoutiques.getItemAtPosition(position);

                String name = "";
                String areaLevel = "";

                // The list holds copies with one location each, so the first location is the
                // chosen place.
                if ((o != null) && (o instanceof Store)) {
                    Store store = (Store) o;
                    emplacementDepart = store.getLocations().get(0);
                    name = store.getName();
                    areaLevel = store.getAreaLevel();

                } else if ((o != null) && (o instanceof Service)) {
                    Service service = (Service) o;
                    emplacementDepart = StringUtils.getLocationString(service.getLocations());
                    name = service.getName();
                    areaLevel = service.getAreaLevel();
                }

                if (emplacementDepart != null) {
                    startPosition.setVisibility(View.INVISIBLE);
                    startPosition.setFocusable(false);
                    clearFilterButton.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.start_name)).setText(name);
                    ((TextView) findViewById(R.id.start_location)).setText(areaLevel);
                    listViewFilteredBoutiques.setVisibility(View.GONE);
                    upArrow.setVisibility(View.GONE);

                    //Close keyboard
                    ((ContainerActivity) getActivity()).hideSoftKeyboard();

                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Select", "");

                }
            }
        });

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditFilter(_lvAdapter, true);
            }
        });

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a start it shows a toast. Otherwise, with no destination and no contact
                // the tour starts; else a standard route.
                if (emplacementDepart == null) {
                    //No start location selected
                    Toast.makeText(getActivity(), 
                            getString(R.string.map_route_error_shop_start_invalid)
                            , Toast.LENGTH_SHORT).show();
                } else {
                    //Hide store dialog and itinerary panel as navigation starts
                    if (mStoreDialogView != null) {
                        mStoreDialogView.hide();
                    }
                    if (smartMapNavigationView != null && smartMapNavigationView.getVisibility() == View.VISIBLE) {
                        closeSmartMapNavigationView();
                    }

                    //No destination and no contact: toggle the SmartArt itinerary
                    if ((emplacementEnd == null || emplacementEndId == null) && selectedContact == null)  {
                        toggleSmartArtItinerary();

                        // Refresh the itinerary and SmartArt menu icons
                        getActivity().invalidateOptionsMenu();  

                    } else {
                        //Launch navigation
                        launchNavigation();
                    }

                    GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Confirm", "");
                }
            }
        });

        smartMapNavigationView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSmartMapNavigationView();

                GAUtils.sendEvent(getGATrackers(), "Map", "Navigate/Set_Up/Cancel", "");
            }
        });

        smartMapNavigationView.startAnimation(toTop);
    }

    /**
     * Resets the start field and labels, hides the keyboard, then slides the panel out.
     */
    private void closeSmartMapNavigationView() {
        listViewFilteredBoutiques.setVisibility(View.GONE);
        upArrow.setVisibility(View.GONE);
        startPosition.getText().clear();
        startPosition.setVisibility(View.VISIBLE);
        startPosition.setFocusable(false); 

        //Close keyboard
        ((ContainerActivity) getActivity()).hideSoftKeyboard();
        //clear start location
        try {
            ((TextView) smartMapNavigationView.findViewById(R.id.start_name)).setText("");
            ((TextView) smartMapNavigationView.findViewById(R.id.start_location)).setText("");
        } catch (NullPointerException npe) {
        }

        //Hide navigation panel
        smartMapNavigationView.startAnimation(toBottom); 
    }

    /**
     * Matching names minus the destination place; the per-location list is built once from
     * listStores and not rebuilt later.
     */
    private ArrayList<Object> filterListBoutiquesByName(String s) {
        s = s.toLowerCase().trim();
        ArrayList<Object> filteredListBoutiques = new ArrayList<Object>();

        if (listStoreSeparateLocation == null) {
            filterListBoutiquesByEmplacement();
        }

        for (Object object : listStoreSeparateLocation) {           
            if ((object instanceof Store) 
                    && ((Store) object).getName().toLowerCase().trim().contains(s)
                    && (emplacementArrivee == null || (!emplacementArrivee.equals(((Store) object).getLocations().get(0))))) {
                filteredListBoutiques.add(object);
            }
        }

        sortCollection(filteredListBoutiques, s.toLowerCase());
        return filteredListBoutiques;
    }

    /**
     * One copy per location named "name - layer" when the map knows the place: "Cafe" on a known
     * "Level 1" place gives "Cafe - Level 1", on an unknown place just "Cafe".
     */
    private void filterListBoutiquesByEmplacement() {
        listStoreSeparateLocation = new ArrayList<Store>();
        if (Utils.isNotEmptyList(listStores)) {
            for (Store store : listStores) {
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (String location : store.getLocations()) {
                        Store storeOfThisLocation = new Store(store.getId());
                        List<String> storeLocation = new ArrayList<String>();
                        storeLocation.add(location);

                        VgPlaceDescriptor placeDescriptor = new VgPlaceDescriptor();
                        boolean placeFound = lMapModule.queryPlaceDescriptor(location, placeDescriptor);
                        storeOfThisLocation.setName(
                                store.getName() 
                                + (
                                        placeFound ? (" - " + placeDescriptor.getMLayerName()) 
                                                : ""
                                        )
                                );
                        storeOfThisLocation.setLocations(storeLocation);
                        storeOfThisLocation.setAreaLevel(store.getAreaLevel());
                        storeOfThisLocation.setLogo(store.getLogo());
                        listStoreSeparateLocation.add(storeOfThisLocation);
                    }
                }
            }
        }
    }

    /**
     * Launch the navigation between the start and the end emplacements
     */
    protected void launchNavigation() {
        // Configure navigation display
        if (lInstructionView != null)
            // If geolocated, show complete navigation GUI, else show shortened version
            lInstructionView.setIsNavigationWithPosition(userCurrentLocation != null);

        // A route needs a start (place or fix) and an end (place or contact position).
        if (emplacementDepart == null && userCurrentLocation == null) {
            Toast.makeText(getActivity(), getString(R.string.map_route_error_shop_start_invalid), Toast.LENGTH_SHORT).show();
            return;
        } else if (emplacementArrivee == null && positionArrivee == null) {
            Toast.makeText(getActivity(), getString(R.string.map_route_error_shop_end_invalid), Toast.LENGTH_SHORT).show();
            return;
        }

        // ';' lists are reduced to their first place known to the map.
        if (emplacementDepart != null)
            emplacementDepart = getEmplacementFromList(emplacementDepart);
        if (emplacementArrivee != null)
            emplacementArrivee = getEmplacementFromList(emplacementArrivee);

        final Stack<String> floorStack = new Stack<>();

        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
                if (mRouteHelper != null) {
                    mRouteHelper.loadTextures();

                    // Set route start
                    if (emplacementDepart != null) {
                        mRouteHelper.setRoutePoint(0, emplacementDepart);
                    } else if (userCurrentLocation != null) {
                        VgPosition lPos = getVgPositionFromLocation(userCurrentLocation);
                        mRouteHelper.setRoutePoint(0, lPos);
                    }

                    // Set route finish
                    if (emplacementArrivee != null) {
                        // Point 0 is the start and 12 the finish, as for the tour.
                        mRouteHelper.setRoutePoint(12, emplacementArrivee);
                    } else if (positionArrivee != null) {
                        mRouteHelper.setRoutePoint(12, positionArrivee);
                    }

                    // Compute path
                    mRouteHelper.computeRoute();
                    emplacementDepart = null;

                    // If path is successfully computed, show directions icons and set animation
                    if (mBasicAppController.mNavigation != null) {
                        // Colorize end shop
                        if (emplacementArrivee != null)
                            colorizeEmplacement(emplacementArrivee);

                        // Collect the layers crossed by the navigation
                        long numInstructions = mBasicAppController.mNavigation.getNumInstructions();
                        // Collects layers in order of first appearance; instructions on L0, L0,
                        // L1, L2 push L0, L1, L2.
                        for (long i = 0; i < numInstructions; i++) {
                            String layerName = mBasicAppController.mNavigation.getInstruction(i).getLayer();
                            if (!floorStack.contains(layerName))
                                floorStack.push(layerName);
                        }

                        // Check if more than 1 layer is in navigation
                        if (floorStack.size() > 1) {
                            // Display icons later, when layer has changed
                            mBasicAppController.removeAllInstructionDisplays();
                            // Animate the navigation from start to end layer

                            // Stop any navigation refresh here
                            canNavigationRefreshed = false;
                            showNavigationFloorsAnimation(floorStack);
                        } else {
                            // Navigation in one layer only, show indications instantly
                            canNavigationRefreshed = true;
                            mBasicAppController.addInstructionDisplay(lInstructionView);
                            // One time center user's head on location
                            if (userCurrentLocation != null) {
                                enableMapCenteringOnUserLocationWithOrientation();
                            } else {
                                // If the user's position is not known, center the camera on the content of the route
                                selectEmplacement(emplacementDepart);
                            }
                        }

                    }
                }
            }
        });

        // Set on the calling thread right away, before the queued route work runs.
        navigationMode = NAVIGATION_STANDARD;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Animate navigation from beginning layer to end
     *
     * @param floorStack the stack of layer in order of progression
     */
    private void showNavigationFloorsAnimation(final Stack<String> floorStack) {
        // Initially switch to global view, then switch layer
        if (!mBasicAppController.isGlobalView()) {
            // Zoom out mapview to global (if not already)
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mBasicAppController.switchToGlobalView(true);
                }
            });

            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                boolean animationPending = true;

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
                    if (animationPending) {
                        animationPending = false;
                        showNavigationFloorsAnimation(floorStack);
                        mBasicAppController.removeLayerAndCameraListener(this);
                    }
                }
            };
            mBasicAppController.addLayerAndCameraListener(cameraListener);
        } else if (!floorStack.isEmpty()) {
            // Global view, switch layer
            String layerName = floorStack.pop();
            int layerIndex = getLayerPositionForLayerName(layerName);
            changeFloor(layerIndex);

            VgMyLayerAndCameraListener cameraListener = new VgMyLayerAndCameraListener() {
                boolean animationPending = true;

                @Override
                public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
                }

                @Override
                public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pFloorFrom, String pFloorTo) {
                    if (animationPending) {
                        animationPending = false;
                        showNavigationFloorsAnimation(floorStack);
                        mBasicAppController.removeLayerAndCameraListener(this);
                    }
                }

                @Override
                public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                }

                @Override
                public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
                }
            };
            mBasicAppController.addLayerAndCameraListener(cameraListener);
        } else {
            // End of stack, show indications instantly
            mBasicAppController.addInstructionDisplay(lInstructionView);

            canNavigationRefreshed = true;
            // One time center user's head on location
            if (userCurrentLocation != null) {
                enableMapCenteringOnUserLocationWithOrientation();
            } else {
                // If the user's position is not known, center the camera on the content of the route
                selectEmplacement(emplacementDepart);
            }
        }

    }

    /**
     * Refresh navigation data with new parameters
     *
     * @param start start position
     * @param end   end position
     */
    private void refreshNavigation(final VgPosition start, final String end) {
        // Moves point 0 and point 12 through the controller; either value null stops navigation.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgMyRouteCreator mRouteCreator = mBasicAppController;
                if (mRouteCreator != null) {
                    if (start != null && end != null) {
                        mRouteCreator.setRoutePoint(0, start);
                        mRouteCreator.setRoutePoint(12, end);
                    } else {
                        stopNavigation();
                    }
                }
            }
        });
    }

    /**
     * Refresh navigation data with new parameters
     *
     * @param start start position from gps in IF
     * @param end   end position from gps in IF
     */
    private void refreshNavigation(final VgPosition start, final VgPosition end) {
        if (mSurfaceView != null) {
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    VgMyRouteCreator mRouteCreator = mBasicAppController;
                    if (mRouteCreator != null) {
                        if (start != null && end != null) {
                            mRouteCreator.setRoutePoint(0, start);
                            mRouteCreator.setRoutePoint(12, end);
                        } else {
                            stopNavigation();
                        }
                    }
                }
            });
        }
    }

    /**
     * Navigate to emplacement
     *
     * @param emplacementEnd   the destination object
     * @param emplacementEndId the destination place ids
     */
    public void navigateToEmplacement(Object emplacementEnd, String emplacementEndId) {
        // If not geolocated, show the smart map navigation view
        if (userCurrentLocation == null) {
            if (emplacementEnd != null && emplacementEndId != null) {
                showSmartMapNavigationView(emplacementEnd, emplacementEndId);

                if (lInstructionView != null)
                    lInstructionView.setIsNavigationWithPosition(false);
            }

        } else {
            if (mStoreDialogView != null)
                mStoreDialogView.hide();

            emplacementArrivee = getEmplacementFromList(emplacementEndId);
            launchNavigation();
        }

        // GA
        if (emplacementEnd instanceof Store) {
            String shopType;
            if (emplacementEnd instanceof Restaurant) {
                shopType = "restaurant";
            } else {
                shopType = "store";
            }
            // Analytics use the first category's generic name.
            String shopCategoryName = ((Store) emplacementEnd).getCategories().get(0).getGenericName();
            String shopName = ((Store) emplacementEnd).getGenericName();
            GAUtils.sendEvent(getGATrackers(), "Map", "View_Info/Navigate/" + (userCurrentLocation != null ? "Geolocated" : "Not_Geolocated"), shopType + "/" + shopCategoryName + "/" + shopName);

        }
    }

    /**
     * Show edit filter
     * @param lvAdapter  adapter of the filtered list
     * @param clearField whether the edit field is cleared first
     */
    private void showEditFilter(ListBaseAdapter<MapFilterItemView, Object> lvAdapter, boolean clearField) {
        if (clearField)
            startPosition.getText().clear();

        listViewFilteredBoutiques.setVisibility(View.VISIBLE);
        lvAdapter.setDatas(filterListBoutiquesByName(""));

        startPosition.setFocusableInTouchMode(true);
        startPosition.requestFocus();
        startPosition.setVisibility(View.VISIBLE);
        upArrow.setVisibility(View.VISIBLE);
        ((ContainerActivity) getActivity()).showSoftKeyboard();
    }
    /**
     * Smart Map
     */

    /**
     * Toggle smart art itineraries when smart art switch checked changed
     */
    public void toggleSmartArtItinerary() {
        // Closes standard-route instructions, then starts the tour if it is not running and
        // locations are loaded; otherwise stops navigation.
        if (navigationMode == NAVIGATION_STANDARD) {
            if (lInstructionView != null)
                lInstructionView.closeView();
        }

        VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
        if (mRouteHelper != null) {
            // If switch is checked start smartart navigation
            if (navigationMode != NAVIGATION_MULTIPOINT && smartArtLocationsList != null) {
                launchMultipointNavigation(smartArtLocationsList);
                navigationMode = NAVIGATION_MULTIPOINT;
                // GA
                GAUtils.sendEvent(getGATrackers(), "Map", "Digital_Walk/Navigate/start", "");
            } else {
                stopNavigation();
                navigationMode = NO_NAVIGATION;
                // GA
                GAUtils.sendEvent(getGATrackers(), "Map", "Digital_Walk/Navigate/close", "");
            }
        }
    }

    public VgMyStackedLayerAndCameraHandler getLayerAndCameraHandler() {
        return mLayerAndCameraHandler;
    }

    private void launchMultipointNavigation(final List<String> listPlaceIds) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();

                mBasicAppController.removeAllInstructionDisplays();
                mRouteHelper.loadTextures();

                // Texture loading done every time to ensure it is functional
                mRouteHelper.getTextureLoader().setImage("start", R.drawable.track_start);
                mRouteHelper.getTextureLoader().setImage("end", R.drawable.track_end);
                mRouteHelper.getTextureLoader().setImage("track", R.drawable.smartart_track);
                mRouteHelper.getTextureLoader().setImage("trackBase", R.drawable.smartart_track);
                mRouteHelper.getTextureLoader().resetImage("waypoint");
                mRouteHelper.getTextureLoader().resetMarker("waypoint");

                // Some parameters to customize the route
                mRouteHelper.setRouteWidth(7.f);

                // Configure the points to route, set at least 2 points
                int start, end;
                // With a known start (start = 1) and 4 ids: end = min(11, 3) = 3, points 1 to 3
                // get ids 0 to 2 and point 12 gets id 3.
                start = (userCurrentLocation != null || emplacementDepart != null) ? 1 : 0;
                // The route creator takes point 0 as the start, 12 as the finish and the indices
                // in between as intermediate stops, so at most 11 intermediate points fit. Example
                // without a known start and 4 place ids: start = 0 and end = min(12, 3) = 3.
                // Points 0, 1 and 2 get ids 0 to 2, and point 12 gets id 3. An empty list gives
                // end = -1, so nothing is routed.
                // With a known start, point 0 holds it, so one place fewer fits.
                end = Math.min(12 - start, listPlaceIds.size() - 1);

                if (start <= end) {
                    if (userCurrentLocation != null) {
                        VgPosition lPos = getVgPositionFromLocation(userCurrentLocation);
                        mRouteHelper.setRoutePoint(0, lPos);
                    } else if (emplacementDepart != null) {
                        mRouteHelper.setRoutePoint(0, emplacementDepart);
                    }
                    for (int i = start; i < end + start; i++) {
                        mRouteHelper.setRoutePoint(i, getEmplacementFromList(listPlaceIds.get(i - start)));
                    }
                    mRouteHelper.setRoutePoint(12, getEmplacementFromList(listPlaceIds.get(end)));

                    // Compute the route(s)
                    mRouteHelper.computeRoute();
                }

                // Instructions are shown again after the route is computed; the textures and the
                // width 3 are restored afterwards for later standard routes.
                mBasicAppController.addInstructionDisplay(lInstructionView);

                // Reset textures because they are shared
                mRouteHelper.loadTextures();

                // Some parameters to customize the route
                mRouteHelper.setRouteWidth(3.f);

                emplacementDepart = null;
            }
        });
    }

    /**
     * getNavigationMode (none=0 / route=1 / smart art=2)
     *
     * @return navigation mode
     */
    public int getNavigationMode() {
        return navigationMode;
    }

    /**
     * Requests 500 by 500 pixels. On arrival the old bitmap is recycled and the image scaled so
     * its shorter side is 500: 800 × 600 gives a ratio of 0.833 and 666 × 500, then cut round. The
     * id is queued so addMarker swaps the texture on the next fix.
     */
    private final class ImgTarget extends SimpleTarget<Bitmap> {
        private String customerId;

        public ImgTarget(String customerId) {
            super(500, 500);
            this.customerId = customerId;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            Bitmap oldBitmap = mAvatarBitmaps.get(customerId);

            if (oldBitmap != null) {
                oldBitmap.recycle();
            }

            float ratio = 500.0F / Math.min(resource.getWidth(), resource.getHeight());
            int finalWidth = (int) (resource.getWidth() * ratio);
            if (finalWidth <= 0) {
                finalWidth = resource.getWidth();
            }

            int finalHeight = (int) (resource.getHeight() * ratio);
            if (finalHeight <= 0) {
                finalHeight = resource.getHeight();
            }

            Bitmap roundBitmap = ImageUtils.cutRoundBitmap(Bitmap.createScaledBitmap(resource, finalWidth, finalHeight, true));
            mAvatarBitmaps.put(customerId, roundBitmap);
            mAvatarsToUpdate.add(customerId);
            LOGGER.d("Bitmap Loaded for customerId " + customerId);
        }
    }

    /**
     * Class to handle callbacks from the remoteMapManager
     * mMapName parameter will be ignored if it is null or empty
     *
     * @see VgMyRemoteMapManager.VgMyRemoteMapManagerCallback
     */
    class VgMyControllerRemoteMapManagerCallback implements VgMyRemoteMapManager.VgMyRemoteMapManagerCallback {
        VgMyMapManagerListParser.Entry mEntry;
        String mMapName;

        public VgMyControllerRemoteMapManagerCallback(String pMapName) {
            mMapName = pMapName;
        }

        @Override
        public void listFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, VgMyMapManagerListParser pListParser) {
            LOGGER.d("liste reçue, resultat : " + (VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode.eSuccess == pErrorCode ? "OK" : "KO"));
            mEntry = null;

            // finally parse each entry
            if (VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode.eSuccess == pErrorCode && pListParser.isValid()) {
                while (!pListParser.finished()) {
                    VgMyMapManagerListParser.Entry lEntry = pListParser.getNext();
                    if (lEntry == null) {
                        // if no maps found, we have to launch default map
                        loadLocalMap(mConfigPreferences);
                    } else {
                        if (lEntry.mValid && (mMapName == null || mMapName.isEmpty() || lEntry.mName.contentEquals(mMapName))) {
                            // no previous map loaded ? lets load this one
                            if (mConfigPreferences.mVersion.isEmpty() || isVersion1OlderThanVersion2(mConfigPreferences.mVersion, lEntry.mVersion)) {
                                mEntry = lEntry;
                                pRemoteMapManager.downloadMap(mEntry);
                            }
                        }
                    }
                }
            } else {
                // Un problème est survenu : on charge la map locale
                loadLocalMap(mConfigPreferences);
            }
        }

        /**
         * Same text comparison as isMapVersionOlderThanVersion, with the arguments swapped.
         */
        protected boolean isVersion1OlderThanVersion2(String pVersion1, String pVersion2) {
            int lHigherVersion = pVersion2.compareTo(pVersion1);
            return lHigherVersion > 0;
        }

        /**
         * mapDownloadFinished
         *
         * @param pErrorCode error code asociated with download
         * @param pMapID     : ID of map
         */
        @Override
        public void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, String pMapID) {
            LOGGER.d("téléchargement reçu : " + (VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode.eSuccess == pErrorCode ? "OK" : "KO"));

            if (VgMyRemoteMapManager.VgMyRemoteMapManagerCallback.ErrorCode.eSuccess == pErrorCode) {
                VgMyConfigPreferences lPreferences = new VgMyConfigPreferences();
                lPreferences.mConfigurationFile = pRemoteMapManager.getLocalConfigPathForMap(pMapID);
                // The licence URL is the configured host followed by the entry's licence id.
                lPreferences.mLicenseURL = getString(R.string.conf_renlevex_licence_host) + mEntry.mLicenseID;
                lPreferences.mSecret = mEntry.mSecretCode;
                lPreferences.mVersion = mEntry.mVersion;

                if (verifyMyMap(lPreferences)) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
                    // Records the version now on disk, under the "RenleVex" preferences.
                    preferences.edit().putString("current_map", lPreferences.mVersion).apply();
                    // Proposer à l'utilisateur le chargement de cette nouvelle version
                    LOGGER.d("le téléchargement est valide : on propose à l'utilisateur de l'appliquer.");
                    lPreferences.save(getActivity());
                    mConfigPreferences = lPreferences;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.map_requestDownloadMapConfirmation);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepted : on charge la map
                            LOGGER.d("L'utilisateur a accepté la nouvelle version : on la charge");
                            settings.edit().putBoolean("isMapUpdated", true).apply();
                            loadMap(mConfigPreferences);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelled :  on ne fait rien
                            // nb: au prochain lancement, la map téléchargée sera chargée
                            LOGGER.d("L'utilisateur a refusé la nouvelle version : elle sera appliquée au prochain chargement du plan");
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }

    }


}
