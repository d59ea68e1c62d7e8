package com.pritalia.ui.fragment.plan;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.PlanWSBean;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.renlevex.VisioSample.Blocks.VgMyRemoteMapManagerImpl;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.InstallHelper;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgIModuleManager;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.libVisioMove;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func3;

/**
 * Fragment affichant la vue plan
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview) protected VgMySurfaceView mSurfaceView;

    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;
    protected VgMyRemoteMapManagerImpl mVgMyRemoteMapManager;
    private VgMyRemoteMapManager.VgMyRemoteMapManagerConfig mRemoteMapManagerConfig;

    private VgIMapModule lMapModule;

    private VgMyConfigPreferences mConfigPreferences;
    protected VgMyBasicApplicationController mBasicAppController;

    protected SharedPreferences settings;
    protected boolean mIsStartUp = true;

    // Indique si une animation de fondu est en cours.
    private boolean isAnimationInProgress;

    /**
     * Liste des points d'intérêt affichés. Elle peut être différente de {@link PlanFragment#listAllStores} si l'utilisateur
     * recherche une enseigne particulière (search)
     */
    private List<Store> listStores;
    /**
     * Liste de tous les points d'intérêt
     */
    private List<Store> listAllStores;
    /**
     * Liste des catégories associées aux enseignes
     */
    private List<Category> listCategories;
    // Liste de services
    private List<Service> listServices;
    // Liste des news de promotion
    private List<News> listPromotionNews;
    // Liste des offres fidélité
    private List<Offer> listFidOffers;

    private List<PieceOfArt> smartArtList;
    private List<String> smartArtLocationsList;
    private HashMap<String, Integer> layerPositions = null;

    protected int currentFloor = -1; // pas initialisé
    private int nbFloors;
    private boolean comeFromFicheDetail;
    // Noms des étages de la map, indexés par leur position.
    public static HashMap<Integer, String> layerNames;

    protected boolean isMapLoaded;

    @BindView(R.id.floor_selector) protected RelativeLayout floorSelector;
    @BindView(R.id.btn_floor_selector) protected ImageView btnFloorSelector;

    protected Config mconfig;


    protected void chargementPlanRenlevex() {

        VgMyConfigPreferences lEmbeddedMapConfig = new VgMyConfigPreferences();
        lEmbeddedMapConfig.mSecret = Config.getInstance().getMapRenlevexSecret();
        // The empty file name makes loadLocalMap start an installation instead of loading a map
        // directly.
        lEmbeddedMapConfig.mConfigurationFile = "";
        lEmbeddedMapConfig.mVersion = Utils.getMapVersionFromFile(getActivity()); // version de la map "embarquée" sur l'appli.

        mConfigPreferences = VgMyConfigPreferences.getFromPreferences(getActivity()); // map déjà installée ?
        // The saved map is replaced when none is stored yet or when the version shipped with the
        // app is newer, so an app update brings in its newer map.
        if (mConfigPreferences == null || isMapVersionOlderThanVersion(mConfigPreferences.mVersion, lEmbeddedMapConfig.mVersion)) {
            // si la map embarquée est plus récente, on charge la nouvelle version.
            mConfigPreferences = lEmbeddedMapConfig;
        }

        // The local map is shown before the network check, so the user sees a map without waiting
        // for the server.
        loadLocalMap(mConfigPreferences); // map locale (si déjà téléchargée) ou nouvelle map embarquée si on vient de mettre à jour l'application.

        // The update check runs on its own thread so the network call never blocks the UI thread.
        if (Utils.isInternetConnected(getActivity())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loadMapFromNetwork();
                }
            }).start();
        }
    }

    public void loadMapFromNetwork() {
        // recherche de mise à jour de la map
        LOGGER.d("recherche de mise \u00e0 jour de la map");

        // The remote manager is built only once and reused on later checks.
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

    public void loadLocalMap(final VgMyConfigPreferences pConfig) {

        // A non-empty configuration file name means the map is already installed or ships with the
        // app.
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
            InstallHelper installHelper = new InstallHelper(getActivity(), new InstallHelper.MapInstallListener() {

                @Override
                public void installFinished(int result, Intent data) {
                    // The callback may arrive after the fragment was detached; getActivity() would
                    // then be null, so the result is dropped.
                    if (isAdded()) {
                        removeLoader();

                        if (result == Activity.RESULT_OK) {
                            LOGGER.d("installation termin\u00e9e");
                            SharedPreferences lPrefs = getActivity().getSharedPreferences("preferenceFile", 0);
                            // "vg_config.xml" is used when the installer saved no file name.
                            mConfigPreferences.mConfigurationFile = lPrefs.getString("vg_config_xml", "vg_config.xml");
                            // The configuration is saved and loaded only if verifyMyMap accepts
                            // it; otherwise nothing is shown.
                            if (verifyMyMap(mConfigPreferences)) {
                                mConfigPreferences.save(getActivity());
                                loadMap(mConfigPreferences);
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
        mSurfaceView.addSurfaceViewListener(this);
        mSurfaceView.setVisibility(View.VISIBLE);
        // The map setup runs on the GL thread through queueEvent; any UI work from there goes
        // through runOnUiThread.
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
                    // layerNames is static and shared by every instance, so it is cleared rather
                    // than replaced, and a reload rebuilds it from scratch.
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

                    // A map with no layers can't be shown, so this counts as a configuration
                    // error.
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

                        // Both maps are filled from the same index, so layerNames.get(i) and
                        // layerPositions.get(name) invert each other. Two layers with the same
                        // name would keep only the last position.
                        for (int i = 0; i < lLayers.size(); i++) {
                            layerNames.put(i, lLayers.get(i).getName());
                            layerPositions.put(lLayers.get(i).getName(), i);
                        }
                        nbFloors = (int) lLayers.size();

                        initFloorFooter();

                        // The SDK version is logged only on the first successful load.
                        if (mIsStartUp) {
                            LOGGER.i("Version du SDK Renlevex (VisioMove) : " + mSurfaceView.getApplication().editEngine().editLicenseManager().getVersion());
                            mIsStartUp = false;
                        }

                        isMapLoaded = true;

                        // After a map update the store, restaurant and service lists are fetched
                        // again so the map shows fresh data; the flag is reset right after, so
                        // this runs once per update.
                        if (settings.getBoolean("isMapUpdated", false)) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    listAllStores = new ArrayList<>();
                                    listCategories = new ArrayList<>();
                                    // combineLatest only emits after all three sources have
                                    // emitted once. Errors are swallowed, so if a fetch fails
                                    // allWSLoaded is never called.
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

                        // A pending contact is used once and then set to null, so reopening the
                        // map doesn't center on it again.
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
                        // Coming from a detail page keeps the floor already selected instead of
                        // the default one.
                        if (!comeFromFicheDetail) {
                            loadDefaultFloor();
                        }

                        checkParams();
                    }
                }
            }
        });
    }

    public void allWSLoaded(PlanWSBean holder) {
        // listAllStores, listServices, listPromotionNews and listFidOffers are not created here
        // and must already be set, or adding to them throws.
        if (listCategories == null) {
            listCategories = new ArrayList<>();
        }

        if (holder.getStores() != null) {
            // Categories with no items are skipped so empty filters never appear.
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
                // Only news whose category is promotions is kept; news with no category is
                // ignored.
                if (news.getCategory() != null && news.getCategory().getCode() == NewsType.PROMOTIONS.getCode()) {
                    listPromotionNews.add(news);
                }
            }
        }

        if (holder.getOffers() != null) {
            for (final Offer offer : holder.getOffers()) {
                // Offers with no store can't be placed on the map, so they are dropped.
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

        // The displayed list points at the full list, not a copy, so changing one changes the
        // other until a search replaces it.
        listStores = listAllStores;
        retrieveAllStoresWithOffers();

        // The map load runs again here, and it also starts a new network update check.
        chargementPlanRenlevex();

        // The options menu is rebuilt so it reflects the loaded data.
        getActivity().invalidateOptionsMenu();
    }

    protected void toggleViewFading(final View view) {
        // A new fade is ignored while another one is running, so a view can't get two overlapping
        // animations.
        if (!isAnimationInProgress) {
            int animationType = android.R.anim.fade_out;
            long duration = 200;
            // A hidden view is made visible before it fades in (400 ms) so the animation can be
            // seen; fading out takes 200 ms and the view is set to GONE only when it ends.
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
                    // Interaction is blocked across the whole activity during the fade and
                    // unblocked on end.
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
        // This second sort must run after the alphabetical one: Collections.sort is stable, so
        // names with the same match index keep their alphabetical order. Example: for "ca", "Cafe"
        // (index 0) comes before "Ocarina" (index 1), and "Cabas" comes before "Cafe" because both
        // match at 0.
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
                // A name that doesn't contain the text gets index -1 and so sorts before every
                // name that matches it.
                return Integer.valueOf(str1.toLowerCase().indexOf(occurence)).compareTo(Integer.valueOf(str2.toLowerCase().indexOf(occurence)));
            }
        });
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int pWidth, final int pHeight) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.refreshParameters(pWidth, pHeight);
        }
        // The surface is shown again and the stack view is reconfigured after each size change.
        mSurfaceView.setVisibility(View.VISIBLE);
        configureStackedLayerAndCameraHandler();
    }

    @Override
    public void onSurfaceDestroyed() {}

    /**
     * Config la pitch et la max layer size
     */
    public void configureStackedLayerAndCameraHandler() {
        if (mLayerAndCameraHandler != null) {
            String pitch = mconfig.getMapVisioPitchforglobalview();
            String layerMaxSize = mconfig.getMapVisioLayermaxsizeforglobalview();

            float mapPitchForGlobalView = -1f;
            float mapLayerMaxSizeForGlobalView = -1f;

            // A missing or malformed value keeps -1, and the setting is then skipped.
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
            // The stack view is refreshed even when neither setting was applied.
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
            // Unboxing throws if either layer name is absent from layerPositions, so every name
            // the handler reports must have been stored by loadMap first.
            final int from = layerPositions.get(pLayerFrom);
            final int to = layerPositions.get(pLayerTo);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The floor only changes when moving up to a layer at or above the current
                    // one, or down to a layer below it; with no floor set yet (-1) the first
                    // reported layer is always taken.
                    if ((currentFloor == -1) || (from < to && to >= layerPositions.get(layerNames.get(currentFloor))) || (to < from && to < layerPositions.get(layerNames.get(currentFloor)))) {
                        currentFloor = layerPositions.get(pLayerTo);
                        LOGGER.d("layerChangedTo currentFloor : " + currentFloor);
                        updateFloorLabel();
                    }
                }
            });
        }
    }
}
