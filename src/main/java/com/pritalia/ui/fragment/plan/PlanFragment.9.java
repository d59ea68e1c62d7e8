package com.pritalia.ui.fragment.plan;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.CustomRadioButton;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Blocks.VgStoreDialogView;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

	private final static Logger LOGGER = Logger.getLogger(PlanFragment.class);

	protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;

	private HashMap<String, Bitmap> mAvatarBitmaps;
	private HashMap<String, String> mAvatarsUrl;

	protected Config mconfig;

	@BindView(R.id.visio_mapview)
	protected VgMySurfaceView mSurfaceView;

	protected int currentFloor = -1;

	private VgIMapModule lMapModule;
	private List<Store> listStores;
	private List<Store> listAllStores;
	private List<Store> listFidStores;
	private List<Store> listClassicStores;
	private List<Store> listClassicAndFidStores;
	private List<Category> listClassicCategories;
	private List<Category> listFidCategories;
	private List<Category> listCategories;

	
	private VgStoreDialogView mStoreDialogView;
	private TextView debugText;
	private View debugView;

	private boolean isCriteriaInitialized;
	private Animation toBottom, toTop;
	private View smartMapFilterView;
	private TextView fidelityButton;
	private TextView classicButton;
	private LinearLayout categoriesLayout;
	private TimerTask debugTask;

	private VgStringVector colorizedPlaceIds;

	private Map<String,ImgTarget> imgTargetMap;

	/**
	 * Starts a Glide load only when the contact has no bitmap yet or its URL differs from the one
	 * recorded; a null URL does nothing.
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

				// The URL is recorded before the load finishes, so a later call with the same URL
				// skips reloading only once a bitmap is stored for this id.
				mAvatarsUrl.put(customerId, profileUrl);

				if(imgTargetMap==null) imgTargetMap = new HashMap<String, ImgTarget>();
				if (imgTargetMap.containsKey(customerId) == false || profileUrlHasChanged) {

					// A new target replaces any earlier one for this contact when the URL changes,
					// so the map holds one target per contact.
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
	 * The stub is inflated on first use; later calls only flip visibility and start or stop the
	 * refresh.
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
	private void acquireDebugInfo() {
		// Handler uses current thread ( UI thread )
		final Handler handler = new Handler();
		// The Timer thread only posts to the handler; all view and map-engine reads run on the
		// thread that created it, so this must be called from the UI thread.
		Timer timer = new Timer();
		// Only the latest task is kept, so calling this twice leaves the first task running with
		// no reference to cancel it.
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
							// Converts the camera position copy in place to latitude and
							// longitude; the raw camera coordinates are printed separately below.
							lPositionToolbox.geoConvert(lLatLongPlacePos, com.renlevex.libVisioMove.VgSRSConstRefPtr.getNull());

							info += "Camera heading: " + lCamera.getHeading() + "\n";
							info += "Camera pitch: " + lCamera.getPitch() + "\n";
							info += "Camera x: " + lCamera.getPosition().getMXOrLongitude() + "\n";
							info += "Camera y: " + lCamera.getPosition().getMYOrLatitude() + "\n";
							info += "Camera z: " + lCamera.getPosition().getMZOrAltitude() + "\n";

							double longitude = lLatLongPlacePos.getMXOrLongitude();
							double latitude = lLatLongPlacePos.getMYOrLatitude();
							// Altitude comes from the current floor rather than the camera, and
							// currentFloor is -1 until a floor has been set.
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
		// Cancelling the task stops the refresh, but the Timer object and its thread are not kept
		// or cancelled here.
		if(debugTask!=null) {
			debugTask.cancel();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clears items left by other fragments before inflating this map's action bar menu.
		menu.clear();

		inflater.inflate(R.menu.menu_actionbar_smartmap, menu);

		// The search action is hidden while the activity is already in search mode.
		if (((URActivity)getActivity()).getActionBarSearchingMode()) {
			MenuItem item = menu.findItem(R.id.actionbar_search);
			item.setVisible(false);
		}

		return;
	}

	public void showSmartMapFilterView() {

		if(mStoreDialogView != null) {
			mStoreDialogView.hide();
		}

		deletePinMarkers();

		// A ViewStub can be inflated once; on later calls the stub is gone from the tree and the
		// exception is swallowed so the view inflated earlier is reused.
		try {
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

					// Builds the analytics label as generic names joined by "/", e.g.
					// "Food/Fashion/" trimmed to "Food/Fashion".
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

		// With no loyalty stores the button shows a count of 0, is greyed and has its listener
		// removed so it can't be selected.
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
					// Selecting an offer type clears all category checks but keeps the other offer
					// button's state, so both can be on together.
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

		// Category rows are built only the first time; categories with no stores are removed from
		// listCategories itself before sorting.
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

				// Every row but the last gets a divider.
				if (i < listCategories.size() - 1) {
					addRadioButton(c, c.getItems().size(), true);
				} else {
					addRadioButton(c, c.getItems().size(), false);
				}
			}
		}

		try {
			// Restores the checks saved by closeSmartMapFilterView as a ";"-joined name list; a
			// missing argument ends in a swallowed NullPointerException.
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
		// Saves checked names joined by ";", e.g. "Food;Shoes", so reopening the filter can
		// re-check them.
		getArguments().putString("MAP_CATEGORIES_SELECTED", concatCheckedCategoriesNames);
	}

	public void checkSelectedCategories(List<String> categoryNames) {
		TextView tw;
		RadioButton rb;

		for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
			tw = (TextView) categoriesLayout.getChildAt(i).findViewById(R.id.category_name);
			rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);

			for(String name : categoryNames){
				// Names are matched without regard to case, and both sides are trimmed the same
				// way as when saved.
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

	public void updateRadioButtons() {
		categoriesLayout.removeAllViewsInLayout();

		// The loyalty and classic category lists are computed once, on the first call, and reused
		// afterwards.
		if (listFidCategories == null && listClassicCategories == null) {
			listFidCategories = new ArrayList<Category>();
			listClassicCategories = new ArrayList<Category>();
			if (Utils.isNotEmptyList(listCategories)) {
				for (Category category: listCategories) {
					for (String storeId: category.getItems()) {
						// Store lookup relies on Store equality by id, since a new Store is built
						// from each id.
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

		// With both offer types on, the remove-then-add keeps each category shared by both lists
		// only once.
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
			// The shown count is stores of this category that have at least one location in the
			// active store list, not the category's item count.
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

		// Only the last row has no divider.
		if (!hasDivider) {
			radioButton.removeDivider();
		}

		View v = radioButton.getView();

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton.onClick(v);
				// Reads the checked state after radioButton.onClick so the event reports the new
				// state.
				GAUtils.sendEvent(getGATrackers(), "Map", "Filter/Sub/Select", category.getGenericName()+"/"+((((RadioButton) radioButton.getView().findViewById(R.id.radio_button)).isChecked()) ? "on" : "off"));
			}
		});
		categoriesLayout.addView(v);
	}

	public void filterShops() {
		// Colours from the previous filter are cleared first so each run starts from an uncoloured
		// plan.
		if (colorizedPlaceIds != null) {
			clearEmplacementColor(colorizedPlaceIds);
		}


		// After a reset the filter does nothing more only when no category view exists; otherwise
		// the full selection below is rebuilt.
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
				// With no category checked, every location of the stores for the selected offer
				// types is highlighted.
				if (numCheckedCategories <= 0) {
					for (Store store : listClassicAndFidStores) {
						selectedBoutiquesIds.addAll(store.getLocations());
					}
				} else {
					selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listFidCategories));
					selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listClassicCategories));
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

				// With no offer type and no category, the plan is left uncoloured and an empty
				// place list is saved.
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

			// Colouring needs the map module; the selection is still saved when it is absent.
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
			// Place ids are saved joined by ";", e.g. "A12;B07", and the reset flag is cleared
			// after each run.
			getArguments().putString("MAP_PLACE_KEY", concatSelectedBoutiquesIds);
			isCriteriaInitialized = false;
		}
	}
}
