package com.pritalia.ui.fragment.plan;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PlanWSBean;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.MapUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Blocks.VgStoreDialogView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyPoiListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.FuncN;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    /**
     * Résoudre le nom des étages a partir de leur indexe
     */
    public static HashMap<Integer, String> layerNames;
    private TextView classicButton;
    private TextView fidelityButton;

    @BindView(R.id.btn_visible)
    protected ImageView mvisibleBtn;

    @BindView(R.id.btn_position_center)
    protected ImageView mcenterBtn;

    @BindView(R.id.meetme_info_message)
    protected TextView blinking_notification;

    private Animation blinkAnimation;
    protected Location userCurrentLocation;

    protected HashMap<VgPointRefPtr, VgMyPoiListener> mAvatarListeners;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    protected Config mconfig;
    @BindView(R.id.map_footer_floors)
    protected LinearLayout mapFooterFloors;
    protected int geolocState;

    protected int currentFloor = -1;
    private boolean forceCenteringOnUserPosition = true;

    private int nbFloors;

    private boolean initiated;

    private boolean isEmplacementPicto;
    protected String emplacementToSelect;

    protected BluetoothAdapter madapter;
    protected SharedPreferences settings;
    protected boolean hasAccepted;
    private boolean emulated;

    private VgMyInstructionView lInstructionView;

    private List<Service> listServices;
    private List<Store> listAllStores;
    private List<Category> listCategories;
    private List<News> listPromotionNews;
    private List<Offer> listFidOffers;

    private int navigationMode;
    private VgStoreDialogView mStoreDialogView;
    private Animation toTop;
    private Animation toBottom;

    private boolean comeFromFicheDetail;
    private boolean firstMove;

    private boolean comeToSmartPark;
    private View smartMapFilterView;
    private boolean isCriteriaInitialized;

    private View smartMapNavigationView;

    private List<String> smartArtLocationsList;
    private VgStringVector colorizedPlaceIds;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem smartArtItem = menu.findItem(R.id.actionbar_smartart);
        if (smartArtItem != null) {
            // These debug actions stay visible only when the build type constant equals "release".
            if (!"release".equals(Const.BuildType.DEV.toString())) {
                menu.findItem(R.id.actionbar_smartart_fake_push).setVisible(false);
                menu.findItem(R.id.actionbar_smartart_reinitialize).setVisible(false);
                menu.findItem(R.id.actionbar_smartart_reinitialize_day).setVisible(false);
            }
            // The smart art icon is shown only when the feature is configured and its locations
            // are loaded. Navigation mode 2 shows it as on.
            if (mconfig.getHasSmartart() && smartArtLocationsList != null) {
                if (navigationMode == 2) {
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
            // The filter icon is on only while at least one place is colorized.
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
        // Geolocation is connected when emulated, or when Bluetooth is on and the user is either
        // not logged in or has accepted meet-me localisation. checkGeolocAvailable runs in every
        // case, so the icon still reflects the Bluetooth state.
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
        // Skipped when detached, since resources and strings need an activity.
        if (getActivity() != null) {
            // The animation and the view are resolved lazily because this may run before binding
            // or after the view was recreated.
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
        // Hiding is posted to the UI thread so this can be called from any thread, including
        // geolocation callbacks.
        if (blinking_notification != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blinking_notification.clearAnimation();
                    blinking_notification.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void checkGeolocAvailable(boolean showLocalizingNotification) {
        if (hasTelmeno()) {
            if (settings.getBoolean("locationEmulation", false) && userCurrentLocation == null) {
                mcenterBtn.setImageResource(R.drawable.ico_geoloc_off);
                if (showLocalizingNotification && !comeFromFicheDetail) {
                    showNotificationGeolocInProgress();
                }
            }
            // (ON CHECK BLUETOOTH ADAPTER)
            // POUR SAVOIR SI ON PEUT CONNECTER TELMENO
           if ((emulated || madapter == null || madapter.isEnabled()) == false) {
                setGeolocState(-1);
               hideNotificationGeolocInProgress();
            }

            // On se base sur la dernière alerte reçue
            else {
                String lastAlert = GeolocationService.getInstance().getLastAlert();
                // EXIT_SITE is tested before the ENTER_* alerts, so an alert string holding both
                // is treated as an exit. Matching uses contains, and lastAlert must not be null
                // here.
                if(lastAlert.contains(NaoServiceProvider.Alert.EXIT_SITE.name())){
                    setGeolocState(-2);
                    hideNotificationGeolocInProgress();
                    // Supprimer l'avatar de l'utilisateur
                    if (ContainerActivity.getUser_2() != null) {
                        deleteMarker(ContainerActivity.getUser_2().getCustomerId());
                        toggleUserActiveStatus(false);
                    }
                    // Clearing the position makes the next check with an ENTER_* alert show state
                    // 0 and the localizing notice again.
                    userCurrentLocation = null;
                    if (lInstructionView != null) lInstructionView.closeView();
                } else {
                    // Only state 0 is set while no position is known; once a location exists, the
                    // current centering state is kept.
                    if(lastAlert.contains(NaoServiceProvider.Alert.ENTER_SITE.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_PARK.name()) || lastAlert.contains(NaoServiceProvider.Alert.ENTER_ART.name())) {
                        if (userCurrentLocation == null) {
                            setGeolocState(0);
                            if (showLocalizingNotification && !comeFromFicheDetail) {
                                showNotificationGeolocInProgress();
                            }
                        }
                    } else {
                        // Désactiver la géolocalisation
                        setGeolocState(-2);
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
        if (mconfig.hasMeetMyFriend()) {
            if (ContainerActivity.isUserConnected() && hasAccepted) {
                mvisibleBtn.setVisibility(View.VISIBLE);
                // If the user never chose a visibility setting, a MeetMeFragment stores it as off.
                // Other subclasses leave the icon unchanged.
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


    public void toggleUserActiveStatus(boolean isActive) {
        if (ContainerActivity.getUser_2() != null) {
            // Afficher l'avatar ou l'enlever
            if (isActive) {
                // Activation requires stored auto visibility to be true, while deactivation is
                // unconditional. The menu header is refreshed on the UI thread in both cases.
                if (settings.contains("mmVisibilityAuto") && settings.getBoolean("mmVisibilityAuto", false)) {
                    ContainerActivity.getUser_2().setActive(true);
                }
            } else {
                ContainerActivity.getUser_2().setActive(false);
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
        // The icon only changes once a position is known, but the centering flag is always
        // updated.
        if (userCurrentLocation != null) {
            setGeolocState(1);
        }
        forceCenteringOnUserPosition = false;
    }

    protected void enableMapCenteringOnUserLocation() {
        if (userCurrentLocation != null) {
            setGeolocState(2);
        }
        forceCenteringOnUserPosition = true;
    }

    protected void enableMapCenteringOnUserLocationWithOrientation() {
        if (userCurrentLocation != null) {
            setGeolocState(3);
        }
        forceCenteringOnUserPosition = true;
    }

    /**
     * The state is applied on the UI thread, so geolocState still holds the old value right after
     * this call returns. Values other than -2..3 are ignored and leave both field and icon
     * unchanged.
     */
    protected void setGeolocState(final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 1:
                        geolocState = 1;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_on);
                        break;
                    case 2:
                        geolocState = 2;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_follow);
                        break;
                    case 3:
                        geolocState = 3;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_orientation);
                        break;
                    case -1:
                        geolocState = -1;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_error_bluetooth);
                        break;
                    case -2:
                        geolocState = -2;
                        mcenterBtn.setImageResource(R.drawable.ico_geoloc_error);
                        break;
                    case 0:
                        geolocState = 0;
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
        // Only hides bubbles; the avatars and their listeners stay in the map.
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
        // Closing the floor buttons passes the current floor so the selected one stays shown.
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
        // Returns null until the main layout has been injected.
        return contentView == null ? null : contentView.findViewById(id);
    }

    protected View contentView;

    /**
     * Appelé quand la vue principale est injectée et acessible dans onCreateView de sous classe
     */
    @Override
    protected void afterSetContentView() {
        // Reset on every content injection, so a recreated view starts without a selected floor
        // and with the first-move flag set.
        currentFloor = -1;
        contentView = getMainLayout();
        ButterKnife.bind(this, contentView);

        firstMove = true;


        if (getActivity() instanceof ContainerActivity) {
            //==== Afficher l'image de l'utilisateur

            if (hasTelmeno()) {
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
            // Opening on a specific place disables centering on the user so the camera stays on
            // that place.
            if (args != null && args.size() > 0 && args.containsKey("MAP_PLACE_KEY")) {
                emplacementToSelect = args.getString("MAP_PLACE_KEY");
                isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
                comeFromFicheDetail = true;
                disableMapCenteringOnUserLocation();
            }
            if (this instanceof SmartParkFragment) {
                comeToSmartPark = true;
                // A position suggested by a notification takes precedence over the saved parking
                // position. Either one overrides MAP_PLACE_KEY read just above.
                SharedPreferences prefs = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

                if(getArguments() != null && getArguments().containsKey("openFromNotification")) {
                    emplacementToSelect = prefs.getString("smartparkSuggestedPosition", null);
                } else if (prefs.contains("smartparkSavedPosition")) {
                    emplacementToSelect = prefs.getString("smartparkSavedPosition", null);
                }
                disableMapCenteringOnUserLocation();
            }

            // State 1 is set first, then initGeoloc runs checkGeolocAvailable, which may replace
            // it with -1, -2 or 0. Both are posted, so the later call wins.
            if (hasTelmeno()) {
                //Démarrer le service de géoloc sur cette classe : alert, notif, ranging...
                setGeolocState(1);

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

            // combineLatest emits only after every source has emitted at least once, and then
            // again each time any source emits, so allWSLoaded can run several times. The args
            // array follows the order of observableList: stores, restaurants, then services, news
            // and offers (left out in SmartPark), then smart arts when enabled. Index positions
            // therefore shift between the two screens.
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
                    // On any source error the map is still loaded, without the web service data,
                    // so the screen is never left blank.
                    chargementPlanRenlevex();
                }

                @Override
                public void onNext(final PlanWSBean holder) {
                    allWSLoaded(holder);
                }
            });


            toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            // fillAfter keeps the overlay at its end position. User interaction is blocked for the
            // duration of the animation.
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

            toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            toBottom.setFillAfter(true);
            toBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation before GONE is needed because fillAfter would
                    // otherwise keep drawing the view.
                    if (smartMapFilterView != null) {
                        smartMapFilterView.clearAnimation();
                        smartMapFilterView.setVisibility(View.GONE);
                    }
                    if (smartMapNavigationView != null) {
                        smartMapNavigationView.clearAnimation();
                        smartMapNavigationView.setVisibility(View.GONE);
                    }
                    // The toolbar is not restored in navigation mode 1, which keeps it hidden.
                    if (navigationMode != 1) {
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
        // SmartPark opens on its own configured floor; other screens use the map's initial
        // position.
        int floorToLoad;
        if (this instanceof SmartParkFragment) {
            floorToLoad = mconfig.getSmartParkInitialPosition();
        } else {
            floorToLoad = mconfig.getMapinitialposition();
        }

        //Déplacer vers l'étage
        changeFloor(floorToLoad, false);
        // Set after changeFloor, so changeFloor still sees the previous floor, which is -1 on
        // first load.
        currentFloor = floorToLoad;
        mLayerAndCameraHandler.switchToDetailedView(false);
    }

    //====================================================================================
    // MAIN TITLE AND FILTERS
    //====================================================================================

    private void checkParams() {
        Bundle args = getArguments();
        if (args != null && args.size() > 0) {
            //==== Si le parametre MAP_PLACE_KEY est passé, c'est que l'utilisateur demande un emplacement spécifique à afficher
            if (args.containsKey("MAP_PLACE_KEY")) {
                emplacementToSelect = args.getString("MAP_PLACE_KEY");
                isEmplacementPicto = args.getBoolean("MAP_PLACE_PICTO", false);
                comeFromFicheDetail = true;
                disableMapCenteringOnUserLocation();
                mLayerAndCameraHandler.switchToDetailedView(false);
                if (emplacementToSelect != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the runnable because an earlier posted runnable
                            // may already have consumed and cleared the place.
                            if (emplacementToSelect != null) {
                                if (PlanFragment.this instanceof SmartParkFragment) {
                                    selectEmplacement(emplacementToSelect);
                                } else {
                                    // The key may list several places separated by ";", for
                                    // example "A12;B03" gives two places, which are all colorized
                                    // together.
                                    List<String> tmp = Arrays.asList(emplacementToSelect.split(";"));
                                    selectAndColorizeEmplacements(tmp);
                                }
                                emplacementToSelect = null;
                            }
                        }
                    });
                } else {
                    SharedPreferences prefs = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                    String floorsWithParking = prefs.getString("floorsWithParking", null);
                    // Every floor whose name appears in the stored parking list is loaded in turn,
                    // so the last matching index stays as currentFloor. If the list is empty or
                    // absent, the floor is left unchanged.
                    for (int i = 0; i < nbFloors; i++) {
                        if (StringUtils.isNotEmpty(floorsWithParking) && MapUtils.isFloorContainsParking(floorsWithParking, PlanFragment.layerNames.get(i))) {
                            changeFloor(i, false);
                            currentFloor = i;
                        }
                    }
                }
                //==== Si le parametre promos est passé, on présélectionne le filtre des promotions demandé
            } else if (args.containsKey("promos")) {
                final String wichPromos = args.getString("promos");
                if (StringUtils.isNotEmpty(wichPromos)) {
                    PlanFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The filter stub is inflated only once; a ViewStub cannot be inflated
                            // a second time.
                            if(smartMapFilterView == null) {
                                ViewStub vs = (ViewStub) findViewById(R.id.smartmap_filter_import);
                                smartMapFilterView = vs.inflate();
                            }

                            classicButton = (TextView) findViewById(R.id.classic);
                            fidelityButton = (TextView) findViewById(R.id.fidelity);

                            // Any other value selects neither button, but filtering still runs
                            // below.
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

                            // Resetting the flag makes filterShops rebuild its criteria from the
                            // buttons just selected. The menu is then invalidated so the filter
                            // icon follows.
                            isCriteriaInitialized = false;
                            filterShops();
                            getActivity().invalidateOptionsMenu();
                        }
                    });
                }
            }
        }
    }
}
