package com.pritalia.ui.fragment.plan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.MapFilterItemView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Blocks.VgStoreDialogView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgPosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Map screen fragment that drives route navigation (mode 1) and multi-stop smart art navigation
 * (mode 2) on the map surface view. It reacts to location updates, layer and camera changes,
 * remote map updates and broadcast intents.
 */
public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {
    private static final Logger LOGGER = Logger
            .getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;
    protected VgMyBasicApplicationController mBasicAppController;
    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;

    protected Location userCurrentLocation;
    private EditText startPosition;
    private ImageView upArrow;
    protected String emplacementDepart;
    protected String emplacementArrivee;

    private List<String> smartArtLocationsList;

    private ListView listViewFilteredBoutiques;
    protected VgPosition positionArrivee = null;
    protected SharedPreferences settings;

    // Whether the navigation may currently be refreshed
    private boolean canNavigationRefreshed;

    private VgMyInstructionView lInstructionView;

    /**
     * MY VG config preferences
     */
    private VgMyConfigPreferences mConfigPreferences;
    private HashMap<String, Bitmap> mAvatarBitmaps;
    private ArrayList<String> mAvatarsToUpdate;

    private VgStoreDialogView mStoreDialogView;

    // Navigation mode 0=none / 1=route / 2=smartart
    private int navigationMode;

    /**
     * Launch the navigation between the start and the end emplacements
     */
    protected void launchNavigation() {
        // Configure navigation display
        if (lInstructionView != null)
            // If geolocated, show complete navigation GUI, else show shortened version
            lInstructionView.setIsNavigationWithPosition(userCurrentLocation != null);

        // Routing needs a start (a place id or a location) and a finish (a place id or a
        // position). If either is missing, a toast is shown and nothing is queued.
        if (emplacementDepart == null && userCurrentLocation == null) {
            Toast.makeText(getActivity(), getString(R.string.map_route_error_shop_start_invalid), Toast.LENGTH_SHORT).show();
            return;
        } else if (emplacementArrivee == null && positionArrivee == null) {
            Toast.makeText(getActivity(), getString(R.string.map_route_error_shop_end_invalid), Toast.LENGTH_SHORT).show();
            return;
        }

        // Raw ids are mapped to map place ids before routing.
        if (emplacementDepart != null)
            emplacementDepart = getEmplacementFromList(emplacementDepart);
        if (emplacementArrivee != null)
            emplacementArrivee = getEmplacementFromList(emplacementArrivee);

        final Stack<String> floorStack = new Stack<>();

        // Routing calls run on the surface view's render thread. The fields below are therefore
        // read when the event runs, not when it is queued.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
                mRouteHelper.loadTextures();
                if (mRouteHelper != null) {

                    // Set route start
                    if (emplacementDepart != null) {
                        mRouteHelper.setRoutePoint(0, emplacementDepart);
                    } else if (userCurrentLocation != null) {
                        VgPosition lPos = getVgPositionFromLocation(userCurrentLocation);
                        mRouteHelper.setRoutePoint(0, lPos);
                    }

                    // Set route finish
                    if (emplacementArrivee != null) {
                        // Index 12 is the finish slot. Index 0 is the start, and multipoint
                        // navigation uses the indices in between for stops.
                        mRouteHelper.setRoutePoint(12, emplacementArrivee);
                    } else if (positionArrivee != null) {
                        mRouteHelper.setRoutePoint(12, positionArrivee);
                    }

                    // Compute path
                    mRouteHelper.computeRoute();
                    // The start place is used once. Later launches fall back to the user's
                    // location unless a new start is chosen.
                    emplacementDepart = null;

                    // If path is successfully computed, show directions icons and set animation
                    if (mBasicAppController.mNavigation != null) {
                        // Colorize end shop
                        if (emplacementArrivee != null)
                            colorizeEmplacement(emplacementArrivee);

                        // Collect the layers crossed by the navigation
                        long numInstructions = mBasicAppController.mNavigation.getNumInstructions();
                        for (long i = 0; i < numInstructions; i++) {
                            String layerName = mBasicAppController.mNavigation.getInstruction(i).getLayer();
                            // Each layer is pushed only once, in the order it is first met.
                            // Stack.pop() later hands them back last-pushed first.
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

        // This is set as soon as the event is queued, before the route is actually computed on the
        // render thread.
        navigationMode = 1;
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
                // One-shot guard. The view can change again before the removal below takes effect,
                // and without the guard the animation would restart more than once.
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
                        // This re-enters now that the view is global, so the next call takes the
                        // layer-switching branch.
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
                    // The same one-shot guard, here per layer change. Each change pops one more
                    // layer until the stack is empty.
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
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgMyRouteCreator mRouteCreator = mBasicAppController;
                if (mRouteCreator != null) {
                    // A missing end of the route stops navigation instead of leaving a half-set
                    // route.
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
        // This may be called before the view is bound, so a missing surface view just drops the
        // refresh.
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
            // Without a location, the smart map view needs both the object and its id. If either
            // is null, only the analytics event below runs.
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
            // The event label uses the store's first category, so the store is expected to have at
            // least one.
            String shopCategoryName = ((Category) ((Store) emplacementEnd).getCategories().get(0)).getGenericName();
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
        // The list is refilled with an empty-name filter each time the field is shown.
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
        // Leaving route mode closes its instruction view before the smart art route takes over.
        if (navigationMode == 1) {
            if (lInstructionView != null)
                lInstructionView.closeView();
        }

        VgMyRoutingHelper mRouteHelper = (VgMyRoutingHelper) mBasicAppController.getRouteCreator();
        if (mRouteHelper != null) {
            // If switch is checked start smartart navigation
            if (navigationMode != 2 && smartArtLocationsList != null) {
                launchMultipointNavigation(smartArtLocationsList);
                navigationMode = 2;
                // GA
                GAUtils.sendEvent(getGATrackers(), "Map", "Digital_Walk/Navigate/start", "");
            } else {
                stopNavigation();
                navigationMode = 0;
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

                // Old instruction icons are removed before the shared textures are replaced with
                // the smart art set.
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
                // Point 0 is reserved for the user's location or the chosen start place when one
                // is known, so the place ids then begin at index 1.
                start = (userCurrentLocation != null || emplacementDepart != null) ? 1 : 0;
                // The route creator takes point 0 as the start, 12 as the finish and the indices
                // in between as intermediate stops, so at most 11 intermediate points fit. Example
                // without a known start and 4 place ids: start = 0 and end = min(12, 3) = 3.
                // Points 0, 1 and 2 get ids 0 to 2, and point 12 gets id 3. An empty list gives
                // end = -1, so nothing is routed.
                end = Math.min(12, listPlaceIds.size() - 1);

                // False only for an empty list, or with a known start and a single place id. In
                // those cases no route is computed, but the instruction display is still attached
                // below.
                if (start <= end) {
                    if (userCurrentLocation != null) {
                        VgPosition lPos = getVgPositionFromLocation(userCurrentLocation);
                        mRouteHelper.setRoutePoint(0, lPos);
                    } else if (emplacementDepart != null) {
                        mRouteHelper.setRoutePoint(0, emplacementDepart);
                    }
                    for (int i = start; i < end; i++) {
                        mRouteHelper.setRoutePoint(i, getEmplacementFromList(listPlaceIds.get(i - start)));
                    }
                    mRouteHelper.setRoutePoint(12, getEmplacementFromList(listPlaceIds.get(end)));

                    // Compute the route(s)
                    mRouteHelper.computeRoute();
                }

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

    private final class ImgTarget extends SimpleTarget<Bitmap> {
        private String customerId;

        public ImgTarget(String customerId) {
            // Glide delivers the avatar sized for a 500 x 500 target.
            super(500, 500);
            this.customerId = customerId;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // The previous avatar for this customer is recycled before being replaced, which frees
            // its pixel memory at once.
            Bitmap oldBitmap = mAvatarBitmaps.get(customerId);

            if (oldBitmap != null) {
                oldBitmap.recycle();
            }

            // The shorter side is scaled to 500 while keeping the aspect ratio. Example: 1000 x
            // 750 gives ratio 0.667 and 666 x 500. A dimension that truncates to 0 keeps the
            // source size.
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
            // Marks this customer's avatar for redrawing with the new bitmap.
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
                    // A null entry while parsing falls back to the bundled local map.
                    if (lEntry == null) {
                        // if no maps found, we have to launch default map
                        loadLocalMap(mConfigPreferences);
                    } else {
                        // A null or empty map name accepts every valid entry. Otherwise only
                        // entries whose name matches exactly are accepted.
                        if (lEntry.mValid && (mMapName == null || mMapName.isEmpty() || lEntry.mName.contentEquals(mMapName))) {
                            // no previous map loaded ? lets load this one
                            if (mConfigPreferences.mVersion.isEmpty() || isVersion1OlderThanVersion2(mConfigPreferences.mVersion, lEntry.mVersion)) {
                                mEntry = lEntry;
                                // Several entries can pass in one list. mEntry keeps the last one,
                                // and mapDownloadFinished reads its licence, secret and version.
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
                lPreferences.mLicenseURL = getString(R.string.conf_renlevex_licence_host) + mEntry.mLicenseID;
                lPreferences.mSecret = mEntry.mSecretCode;
                lPreferences.mVersion = mEntry.mVersion;

                // Nothing is saved or offered unless the downloaded map passes verification.
                if (verifyMyMap(lPreferences)) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("RenleVex", Context.MODE_PRIVATE);
                    // Records the version now on disk, under the "RenleVex" preferences.
                    preferences.edit().putString("current_map", lPreferences.mVersion).apply();
                    // Proposer à l'utilisateur le chargement de cette nouvelle version
                    LOGGER.d("le téléchargement est valide : on propose à l'utilisateur de l'appliquer.");
                    // The preferences are saved before asking the user, so a refused update still
                    // loads on the next map launch.
                    lPreferences.save(getActivity());
                    mConfigPreferences = lPreferences;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.map_requestDownloadMapConfirmation);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepted : on charge la map
                            LOGGER.d("L'utilisateur a accepté la nouvelle version : on la charge");
                            // This flag is set only when the user accepts the update.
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

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.i("onReceive");
            // A location extra takes precedence. The alert is read only when no location is
            // present.
            if (intent.hasExtra("location")) {
                Location extra = intent.getParcelableExtra("location");
                onLocationChanged(extra);
            } else if (intent.hasExtra("alert")) {
                String alert = intent.getStringExtra("alert");
                onAlertChanged(alert);
            }
        }
    }
}
