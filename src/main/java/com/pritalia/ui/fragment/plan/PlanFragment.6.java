package com.pritalia.ui.fragment.plan;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartart.SmartArtDetailsFragment;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgMyInstructionView;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgRouteRequestStatus;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener  {

	private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

	@BindView(R.id.visio_mapview)
	protected VgMySurfaceView mSurfaceView;
	protected VgMyBasicApplicationController mBasicAppController;
	protected int currentFloor = -1;
	
	@BindView(R.id.btn_floor_selector)
	protected ImageView btnFloorSelector;
	@BindView(R.id.txt_floor_selector)
	protected TextView txtFloorSelector;
	@BindView(R.id.floor_selector)
	protected RelativeLayout floorSelector;
	
	protected int geolocState;
	protected boolean isMapLoaded;
	private boolean forceCenteringOnUserPosition = true;
	protected Config mconfig;
	protected Location userCurrentLocation;
	private boolean isEmplacementPicto;

	private int navigationMode;
	private boolean canNavigationRefreshed;
	private VgMyInstructionView lInstructionView;
	private VgIMapModule lMapModule;
	private List<Store> listAllStores;
	private List<Service> listServices;
	private List<PieceOfArt> smartArtList;
	private VgStringVector selectedEmplacementsIds;
	private VgStringVector colorizedPlaceIds;
	private List<VgPlaceDescriptor> selectedEmplacements;
	private boolean btnFloorAnimated;
	protected User contactArrivee = null;
	protected VgPosition positionArrivee = null;
	protected String emplacementArrivee;
	protected String emplacementDepart;
	private ArrayList<Button> mapButtons;
	private ArrayList<View> mapUnderline;
	public static HashMap<Integer, String> layerNames;

	@BindView(R.id.meetme_info_message)
	protected TextView blinking_notification;

	/**
	 * Updates the floor label and floor menu on the UI thread; skipped when the fragment has no
	 * activity.
	 */
	private void updateFloorLabel() {
		if(getActivity() != null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Cleared before the animations start so a fade-out still pending from an
					// earlier call does not swap in the stair icon.
					btnFloorAnimated = false;
					txtFloorSelector.clearAnimation();
					txtFloorSelector.setText(layerNames.get(currentFloor));
					btnFloorSelector.setImageResource(R.drawable.ico_floor);
					txtFloorSelector.setVisibility(View.VISIBLE);

					// In global view the floor label fades in, waits 1 s, then fades out over 500
					// ms and is replaced by the stair icon.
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
								// Acts only while btnFloorAnimated is still true; a newer call to
								// updateFloorLabel resets it and cancels the swap.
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
					// mapButtons and mapUnderline are paired by index, and the index equals the
					// floor number, so mapUnderline needs at least as many entries as mapButtons.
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

			// Checked inside the Store branch, so a Restaurant is a Store subtype that opens a
			// restaurant page instead.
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
		// Set for every kind of detail page, including when no page is opened.
		detailStoreParams.putBoolean("STORE_HIDE_LOCATION", true);

		if (detailFragment != null) {
			detailFragment.setArguments(detailStoreParams);
			((ContainerActivity) getActivity()).changeMainFragment(detailFragment, true, true);
		}
		else
			LOGGER.d("aucune boutique/service/art ne correspond à l'infobulle");
	}

	/**
	 * True when at least one store, service or piece of art sits at the place id.
	 */
	public boolean locationCanHaveInfoBubble(String emplacement) {
		if (retrieveStoreByLocation(emplacement) != null || Utils.isNotEmptyList(retrieveServicesByLocation(emplacement)) || retrievePieceOfArt(emplacement) != null)
			return true;
		return false;
	}
	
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
	
	/**
	 * Unlike the store and art lookups, returns every matching service, and an empty list rather
	 * than null when nothing matches.
	 */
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
	 * Takes a ";"-separated list and returns the first id the map module knows, or null when the
	 * list is null, the module is not loaded or no id matches. For example, "A;B" returns "B" when
	 * only B is on the map.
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

	private VgStringVector getEmplacementsFromList(List<String> emplacementList) {
		VgStringVector listeEmplacements = new VgStringVector();
		// Replaces selectedEmplacements on every call, even when the input is empty or the map
		// module is null, so callers read an empty list rather than the previous selection.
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

	public void selectAndColorizeEmplacements(List<String> emplacements, boolean animated) {

		//Select places
		selectedEmplacementsIds = getEmplacementsFromList(emplacements);
		// Calls getEmplacementsFromList a second time to get a separate vector from the same
		// input; each call also rebuilds selectedEmplacements, which the picto branch below reads.
		colorizedPlaceIds = getEmplacementsFromList(emplacements);

		zoomToFilterResults(animated);


		if (isEmplacementPicto) {
			for (VgPlaceDescriptor emp : selectedEmplacements) {
				VgPosition position = emp.getMViewpoint().getMPosition();
				String layer = emp.getMLayerName();

				VgIApplication lVgApplication = mSurfaceView.getApplication();
				VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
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
		// selectEmplacements reads selectedEmplacements, which this getEmplacementsFromList call
		// has just refilled; the call must come first.
		selectEmplacements(getEmplacementsFromList(emplacements), animated);
	}

	protected void selectEmplacements( VgStringVector emplacementVector, final boolean animated) {
		if ( isMapLoaded ) {

			selectedEmplacementsIds = emplacementVector;

			// Both collections come from the same getEmplacementsFromList call, so a non-empty
			// vector means at least one place was found on the map.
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

				// Picks the layer holding the most selected places; on a tie the first entry met
				// in HashMap order wins, so the chosen floor among equals is not fixed.
				// floorWithMaxShops is non-null here because selectedEmplacements is non-empty.
				final int idealFloor = getLayerPositionForLayerName(floorWithMaxShops.getKey());

				VgIViewPoint viewPoint;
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

				// Floor change and camera animation are queued on the surface view's thread, which
				// does the map work; the detailed view is entered first so changeFloor applies.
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
				navigationMode = 0;
			}
		});
	}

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

					navigationMode = 0;
				}

			}
		});
		// In geolocation state 3, centering on the user stops when navigation ends.
		if(geolocState == 3){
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

		// Reacts only to alerts known to NaoServiceProvider and only while the fragment is
		// visible.
		if(isVisible() && NaoServiceProvider.Alert.contains(alert)) {
			checkGeolocAvailable(true);
		}
	}

	@Override
	public void onStatusChanged(TNAOFIXSTATUS status) {
		String alert = GeolocationService.getInstance().getLastAlert();
		// Requests high power only when a fix is available and the last alert is entering the site
		// or the car park.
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
				getUtilisateur().setEtage(getFloor(location.getAltitude()));
			}

			//Navigation
			if (navigationMode == 1 && (emplacementArrivee != null || contactArrivee != null) && lInstructionView != null) {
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
							// A contact's position is read again on each fix, since the contact
							// may have moved.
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
			// A null layer means the altitude matches no floor, so no marker is placed; -1 instead
			// falls back to the floor on display.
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
							// States 0 and -2 move to 2 when centering is forced, otherwise to 1;
							// other states are left as they are.
							if(geolocState == 0 || geolocState == -2){
								setGeolocState(2);
							}
							centerMapToPosition(location, true);

						} else {
							if(geolocState == 0 || geolocState == -2){
								setGeolocState(1);
							}
						}
					}
				});
			}
		}
	}
}
