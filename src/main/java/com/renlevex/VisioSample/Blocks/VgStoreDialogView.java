/*
 * Shows an information panel over the map surface when a place on the map is selected, and fills
 * it for a store, one or several services, or a piece of art. A selection comes from the map
 * module into VgMyPlaceListener.notifyPlaceSelected, which calls setAnchorPosition to resolve the
 * layer and name, then updateStoreDialogView to fill the panel on the UI thread, then show. The
 * panel is inflated once and reused, and restoreInitialState resets its views before each fill and
 * on hide. The layer and camera callbacks hide the panel on floor changes in detailed view, and
 * they add or remove the place listener when the map switches between global and detailed view.
 * mPlaceId and mPlaceName are shared between the fill code, the services list rows and the route
 * buttons, and release clears every reference.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.SmartmapOfferView;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIPlaceListener;
import com.renlevex.libVisioMove.VgIPlaceListenerRefPtr;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.List;

/**
 * This class displays the dialog view above the surfaceView when the user
 * selects a place on the map
 */
public class VgStoreDialogView implements VgMyAnchoredDisplay, VgMyLayerAndCameraListener
{
	// STORE DIALOG ANCHOR

	protected VgIApplication mApplication = null;
	/**
	 * Map module fetched by the name "Map" in the constructor. It is used for place names, layer
	 * descriptors and registering the place listener, and release sets it to null.
	 */
	protected VgIMapModule mMapModule = null;
	protected VgMySurfaceView mSurfaceView = null;
	/**
	 * Layer of the place the panel is anchored to, read from the place descriptor in
	 * setAnchorPosition. It stays null until the first anchoring, and viewWillChange skips its
	 * layer check while it is null.
	 */
	protected String mCurrentAnchoredLayer = null;
	/**
	 * Parent the panel is added to, once, on its first inflation.
	 */
	protected ViewGroup mSurfaceViewGroup;
	/**
	 * Root of the inflated panel. While it is null, the next update inflates and wires the layout.
	 */
	protected FrameLayout mStoreDialogView = null;

	// VISIOMOVE listeners
	protected VgIPlaceListenerRefPtr mPlaceListener;

	/**
	 * Taken from the fragment at construction. Click handlers test it for null because release
	 * clears it.
	 */
	protected Activity mActivity = null;
	/**
	 * Source of every data lookup (stores, services, pieces of art, offers) and of the navigation
	 * and detail-page actions.
	 */
	protected PlanFragment mPlanFragment;

	// VIEW FIELDS

	protected TextView description;
	/**
	 * These view fields are looked up once, when the panel is first inflated, and their visibility
	 * is reset by restoreInitialState before each place is shown.
	 */
	protected TextView lArea;
	protected View lAreaLayout;
	protected View lBack;
	protected View lContentLayout;
	protected ImageView lImg;
	/**
	 * Shows the services when more than one service shares the selected location.
	 */
	protected ListView lList;
	protected LinearLayout lListLayout;
	protected ImageView lLogo;
	/**
	 * Horizontal strip for two or more offer cards. A single card is moved to lOffersLayoutAlone
	 * instead.
	 */
	protected HorizontalScrollView lOffers;
	protected LinearLayout lOffersLayout;
	protected LinearLayout lOffersLayoutAlone;
	protected TextView lPrice;
	protected View lPriceLayout;
	protected TextView lSchedule;
	protected View lScheduleLayout;
	protected ProgressBar lScheduleLoader;
	protected View lSeparatorBottom;
	protected View lSeparatorTop;
	protected TextView lText;
	protected TableLayout storeInfoLayout;

	/** Maximum height (in dp) of the services list. */
	public final int MAX_HEIGHT_SERVICES_LIST = 240;
	
	/** Place ID of the selectedd store anchored. */
	protected String mPlaceId = null;

	/** Place Name of the selectedd store anchored. */
	protected String mPlaceName = null;
	
	// CONSTRUCTOR

	public VgStoreDialogView(PlanFragment planFragment,
			VgMySurfaceView pSurfaceView, ViewGroup pSurfaceViewGroup)
	{
		mSurfaceView = pSurfaceView;
		mPlanFragment = planFragment;
		// getActivity() returns null when the fragment is not attached, and every later UI post
		// goes through this activity.
		mActivity = planFragment.getActivity();
		mSurfaceViewGroup = pSurfaceViewGroup;
		mApplication = mSurfaceView.getApplication();
		mMapModule = (libVisioMove.castToIMapModule(mApplication
				.editModuleManager().queryModule("Map")));
		// The listener is only wrapped here. It is registered with the map module in
		// viewDidChange, on the switch to detailed view.
		mPlaceListener = new VgIPlaceListenerRefPtr(new VgMyPlaceListener());

	}

	// METHODS
	protected void updateStoreDialogView(final String pPlaceID,
			final String pPlaceName)
	{
		// All view work is posted to the UI thread, so callers on any thread, including the map
		// module's place callback, can trigger an update.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mStoreDialogView == null)
				{
					// Inflated only once and then reused for every selected place; the field
					// lookups and button listeners below are wired here a single time, so any
					// state set per place is reset by restoreInitialState before each update.
					mStoreDialogView = (FrameLayout) mActivity.getLayoutInflater().inflate(
							R.layout.plan_dialogue_boutique, null);
					
					lText = (TextView) mStoreDialogView.findViewById(R.id.store_dialog_title);
					lImg = (ImageView) mStoreDialogView.findViewById(R.id.store_dialog_img);
					lLogo = (ImageView) mStoreDialogView.findViewById(R.id.store_dialog_logo);
					lArea = (TextView) mStoreDialogView.findViewById(R.id.store_dialog_area);
					lAreaLayout = mStoreDialogView.findViewById(R.id.store_dialog_area_layout);
					lSchedule = (TextView) mStoreDialogView.findViewById(R.id.store_dialog_schedule);
					lScheduleLayout = mStoreDialogView.findViewById(R.id.store_dialog_schedule_layout);
					lScheduleLoader = (ProgressBar) mStoreDialogView.findViewById(R.id.store_dialog_schedule_loader);
					lPrice = (TextView) mStoreDialogView.findViewById(R.id.store_dialog_price);
					lPriceLayout = mStoreDialogView.findViewById(R.id.store_dialog_price_layout);
					lContentLayout = mStoreDialogView.findViewById(R.id.store_dialog_content);
					lListLayout = (LinearLayout) mStoreDialogView.findViewById(R.id.store_dialog_content_list);
					lList = (ListView) mStoreDialogView.findViewById(R.id.store_dialog_list);
					lBack = mStoreDialogView.findViewById(R.id.store_dialog_back);
					lSeparatorBottom = mStoreDialogView.findViewById(R.id.store_dialog_bottom_separator);
					lSeparatorTop = mStoreDialogView.findViewById(R.id.store_dialog_top_separator);
					lOffers = (HorizontalScrollView) mStoreDialogView.findViewById(R.id.store_dialog_offers);
					lOffersLayout = (LinearLayout) mStoreDialogView.findViewById(R.id.store_dialog_offers_container);
					lOffersLayoutAlone = (LinearLayout) mStoreDialogView.findViewById(R.id.store_dialog_offers_container_alone);
					storeInfoLayout = (TableLayout)mStoreDialogView.findViewById(R.id.store_dialog_info);
					description = (TextView)mStoreDialogView.findViewById(R.id.description);

					// The back button returns from a single entry's content to the services list:
					// it hides the logo, titles the panel with the services string and swaps the
					// content layout for the list.
					lBack.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							lLogo.setVisibility(View.GONE);
							lText.setText(R.string.services);
							lText.setVisibility(View.VISIBLE);
							lBack.setVisibility(View.GONE);
							lListLayout.setVisibility(View.VISIBLE);
							lContentLayout.setVisibility(View.GONE);
						}
					});

					// Close button listener
					mStoreDialogView.findViewById(R.id.store_dialog_close)
							.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View pV)
								{
									// Guards against clicks that arrive after release has cleared
									// mActivity.
									if (mActivity != null)
									{
										hide();
										GAUtils.sendEvent(
												mPlanFragment.getGATrackers(),
												"Map", "View_Info/Close", "");
									}
								}
							});

					// The route target is resolved in this order: the store at mPlaceId, else the
					// first service at that location, else a piece of art. An event is logged only
					// in the art case. mPlaceId comes from setAnchorPosition or from the services
					// list code.
					mStoreDialogView.findViewById(R.id.store_dialog_itinary)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							if (mActivity != null) {
								Object selectedObject = mPlanFragment.retrieveStoreByLocation(mPlaceId);
								if(selectedObject==null) {
									List<Service> lServices = mPlanFragment.retrieveServicesByLocation(mPlaceId);
									if(Utils.isNotEmptyList(lServices)) {
										// When several services share the location, the first one
										// returned becomes the destination.
										selectedObject = lServices.get(0);
									}
								}
								if(selectedObject==null) {
									selectedObject = mPlanFragment.retrievePieceOfArt(mPlaceId);
									if(selectedObject!=null) {
										Bundle params = new Bundle();
										params.putString("Id", ((PieceOfArt)selectedObject).getId());
										Utils.logEvent(mActivity, "Smartart / Map / Popup / Go", params);
									}
								}
								if (selectedObject != null) {
									mPlanFragment.navigateToEmplacement(selectedObject, mPlaceId);
								}
							}	
						}
					});
					
					// Resolves the target like the route button above, but without the
					// piece-of-art fallback.
					mStoreDialogView.findViewById(R.id.store_dialog_itinary_services)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View pV) {
							if (mActivity != null) {
								Object selectedObject = mPlanFragment.retrieveStoreByLocation(mPlaceId);
								if(selectedObject==null) {
									List<Service> lServices = mPlanFragment.retrieveServicesByLocation(mPlaceId);
									if(Utils.isNotEmptyList(lServices)) {
										selectedObject = lServices.get(0);
									}
								}
								if (selectedObject != null) {
									mPlanFragment.navigateToEmplacement(selectedObject, mPlaceId);
								}
							}	
						}
					});
					
					
					// Added only on first inflation, so the group never holds two panels.
					mSurfaceViewGroup.addView(mStoreDialogView);
				}

				// Resets the views first, so visibility set for the previous place, such as a
				// hidden logo or a shown list, does not carry over.
				restoreInitialState();
				// If this is a store
				final Store store = mPlanFragment.retrieveStoreByLocation(pPlaceID);
				if (store != null)
				{
					// Engagement tracking
					Bundle params = new Bundle();
					params.putString("Shop", store.getName());
					// Reports the tap to EngagementAgent with the store name as its parameter.
					EngagementAgent.getInstance(mActivity).startActivity(mActivity, "Click / Store's location", params);
					
					// The details listener is rebound on every update so it captures the current
					// store. The service and art branches rebind the same button.
					mStoreDialogView.findViewById(R.id.store_dialog_details).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View pV) {
								if (mActivity != null) {
									mPlanFragment.goToDetailPage(store);
									
									// The label is type/category/name. A Restaurant gives
									// "restaurant", any other store "store", and a store without
									// categories gets a single space as category, e.g. "store/
									// /Name".
									String type = "store";
									if(store instanceof Restaurant) {
										type = "restaurant";
									}
									
									String category = " ";
									if (store.getCategories().size() > 0) {
										category = store.getCategories().get(0).getGenericName();
									}
									String name = store.getGenericName();
									GAUtils.sendEvent(mPlanFragment.getGATrackers(),
											"Map", "View_Info/More_Details", type + "/"
												+ category + "/" + name);
								}
							}
					});
					
					// Offers are only considered when the fragment reports selected offers for
					// this store.
					if (mPlanFragment.hasSelectedOffers(store))
					{
						final List<News> lNewsDataList = mPlanFragment.getStorePromotions(store, NewsType.PROMOTIONS);
						// For a connected VIP user, VIP fidelity offers are appended to this
						// returned list itself.
						final List<Offer> lOfferDataList = mPlanFragment.getStoreOffers(store, OfferType.FIDELITY_OFFERS);
						if (ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP()) {
							lOfferDataList.addAll(mPlanFragment.getStoreOffers(store, OfferType.VIP_FIDELITY_OFFERS));
						}

						if (!lNewsDataList.isEmpty() || !lOfferDataList.isEmpty()) {
							lSeparatorBottom.setVisibility(View.VISIBLE);
							lOffers.setVisibility(View.VISIBLE);
							// Both containers are emptied first because the panel is reused and
							// earlier cards would remain.
							lOffersLayout.removeAllViewsInLayout();
							lOffersLayoutAlone.removeAllViewsInLayout();
							// Promotions are added before fidelity offers, so the strip shows news
							// cards first.
							for (News lNews : lNewsDataList) {
								SmartmapOfferView lOfferView = new SmartmapOfferView(mActivity, lNews);
								lOffersLayout.addView(lOfferView);
							}
							for (Offer lOffer : lOfferDataList) {
								SmartmapOfferView lOfferView = new SmartmapOfferView(mActivity, lOffer);
								lOffersLayout.addView(lOfferView);
							}
							// With exactly one card, e.g. one promotion and no offers, the card
							// moves out of the strip into the standalone container at full width,
							// and the strip is hidden. With two or more cards the strip stays.
							if (lOffersLayout.getChildCount() == 1) {
								SmartmapOfferView lSmartmapOfferView = (SmartmapOfferView) lOffersLayout.getChildAt(0);
								lOffersLayout.removeView(lSmartmapOfferView);

								LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								// One params object is applied to the card's content, its inner
								// layout and the card itself.
								lSmartmapOfferView.setLinearLayoutContentParams(lLayoutParams);
								lSmartmapOfferView.setLinearLayoutParams(lLayoutParams);
								lSmartmapOfferView.setLayoutParams(lLayoutParams);

								lOffersLayoutAlone.addView(lSmartmapOfferView);
								lOffers.setVisibility(View.GONE);
								lOffersLayoutAlone.setVisibility(View.VISIBLE);
							}
						}
					}
					// For stores the title text is hidden and the logo, made visible by
					// restoreInitialState, is shown.
					lText.setVisibility(View.GONE);

					// The logo is loaded only when a value is present; otherwise the view is left
					// as it is.
					if (StringUtils.isNotEmpty(store.getLogo()))
					{
						ImageUtils.loadImageIntoView(mActivity, lLogo, store.getLogo());
					}
					
					String area = store.getAreaLevel();
					if (StringUtils.isNotEmpty(area)) {
						lArea.setText(area);
					}
					
					lScheduleLayout.setVisibility(View.VISIBLE);
					// Each schedule line gets a trailing newline, e.g. "Mon 9-19" and "Tue 9-19"
					// become "Mon 9-19\nTue 9-19\n" in black. With no schedules, a grey
					// placeholder string is shown.
					if(Utils.isNotEmptyList(store.getSchedules())) {
						String lSchedulesStr = "";
						for(String i : store.getSchedules()) {
							lSchedulesStr+=i+"\n";
						}
						lSchedule.setText(lSchedulesStr);
						lSchedule.setTextColor(mActivity.getResources().getColor(R.color.BLACK));
					}
					else {
						lSchedule.setText(mActivity.getString(R.string.store_dialog_no_schedule));
						lSchedule.setTextColor(mActivity.getResources().getColor(R.color.LIGHT_GREY));
					}
				}

				// If a list of services is present
				else
				{
					// Looked up only when no store owns the id.
					final List<Service> lServices = mPlanFragment.retrieveServicesByLocation(pPlaceID);
					if (lServices != null && lServices.size()>0) {
						// More than one service switches the panel to list mode.
						if (lServices.size()>1) {
							lText.setText(R.string.services);
							lText.setVisibility(View.VISIBLE);
							lLogo.setVisibility(View.GONE);
							lContentLayout.setVisibility(View.GONE);
							lListLayout.setVisibility(View.VISIBLE);
							
							// The shared id and name move to the first service, so the route
							// buttons target its location until a row is clicked.
							mPlaceName = lServices.get(0).getName();
							mPlaceId = StringUtils.getLocationString(lServices.get(0).getLocations());
							
							// Up to four rows, the list wraps its content. From five rows it is
							// capped at MAX_HEIGHT_SERVICES_LIST dp in pixels, e.g. 240 dp at
							// density 2.0 gives 480 px, and the list scrolls.
							int lHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
							if (lServices.size()>4) {
								lHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_SERVICES_LIST, mStoreDialogView.getResources().getDisplayMetrics());
							}
							
							LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lHeight);
							lList.setLayoutParams(lLayoutParams);
							
							// Rows are built by position from lServices. getItem returns null and
							// getItemId returns 0 for every row.
							lList.setAdapter(new BaseAdapter() {
								@Override
								public int getCount() {
									return lServices.size();
								}

								@Override
								public Object getItem(int position) {
									return null;
								}

								@Override
								public long getItemId(int position) {
									return 0;
								}

								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									View lRowView;
									// A recycled row is reused, and its click listener is replaced
									// below so it matches this position's service.
									if (convertView != null) {
										lRowView = convertView;
									} else {
										lRowView = mActivity.getLayoutInflater().inflate(R.layout.plan_dialogue_service_item, null);
									}
									
									final Service service = lServices.get(position);
									
									ImageView lImage = (ImageView) lRowView.findViewById(R.id.item_image);
									ImageUtils.loadImageIntoView(mActivity, lImage, service.getVisual());

									TextView lTxt = (TextView) lRowView.findViewById(R.id.item_title);
									lTxt.setText(service.getName());
									
									lRowView.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											// The clicked service becomes the current place before
											// its detail page opens, so later route taps target
											// it.
											mPlaceName = service.getName();
											mPlaceId = StringUtils.getLocationString(service.getLocations());
											
											if (mActivity != null) {
												mPlanFragment.goToDetailPage(service);
											}
										}
									});
									return lRowView;
								}
							});
						}
						else {
							// A single service is shown directly in content mode, with the details
							// button bound to it.
							final Service service = lServices.get(0);
							displayService(service);
							mStoreDialogView.findViewById(R.id.store_dialog_details).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View pV) {
										if (mActivity != null) {
											mPlanFragment.goToDetailPage(service);
										}
									}
							});
						}
					}
					else {
						// Reached only when the id has neither a store nor services.
						final PieceOfArt pieceOfArt = mPlanFragment.retrievePieceOfArt(pPlaceID);
						if (pieceOfArt != null) {
							lLogo.setVisibility(View.GONE);
							// The artwork's first image, when non-empty, goes into the large image
							// view, and the store info table is replaced by the text description.
							if (StringUtils.isNotEmpty(pieceOfArt.getImages().get(0))) {
								lImg.setVisibility(View.VISIBLE);
								ImageUtils.loadImageIntoView(mActivity, lImg, pieceOfArt.getImages().get(0));
							}
							lText.setText(pieceOfArt.getTitle());
							lText.setVisibility(View.VISIBLE);
							storeInfoLayout.setVisibility(View.GONE);
							description.setVisibility(View.VISIBLE);
							description.setText(pieceOfArt.getContent());
							
							mStoreDialogView.findViewById(R.id.store_dialog_details).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View pV) {
										if (mActivity != null) {
											mPlanFragment.goToDetailPage(pieceOfArt);
										}
									}
							});

						}
					}
				}	
			}
		});
	}

	/**
	 * Fills the content view for one service: title text, logo from the service visual, and area
	 * when present. It hides the top separator, and the caller binds the details button.
	 */
	private void displayService(Service service) {
			lText.setVisibility(View.VISIBLE);
			lText.setText(service.getName());
			if(StringUtils.isNotEmpty(service.getVisual())) {
				ImageUtils.loadImageIntoView(mActivity, lLogo, service.getVisual());
			}
			String area = service.getAreaLevel();
			if (StringUtils.isNotEmpty(area)) {
				lArea.setText(area);
			}
			lSeparatorTop.setVisibility(View.GONE);
	}
	
	/**
	 * Puts each per-place view back to its default: content mode with logo and info table shown,
	 * and list, back button, image, description, schedule, price and offers hidden. The top
	 * separator is shown and the bottom one hidden. Each fill branch then turns on only what it
	 * uses.
	 */
	private void restoreInitialState() {
		lImg.setVisibility(View.GONE);
		description.setVisibility(View.GONE);
		storeInfoLayout.setVisibility(View.VISIBLE);
		lListLayout.setVisibility(View.GONE);
		lBack.setVisibility(View.GONE);
		lContentLayout.setVisibility(View.VISIBLE);
		lLogo.setVisibility(View.VISIBLE);
		lScheduleLayout.setVisibility(View.GONE);
		lPriceLayout.setVisibility(View.GONE);
		lSeparatorTop.setVisibility(View.VISIBLE);
		lSeparatorBottom.setVisibility(View.GONE);
		lOffers.setVisibility(View.GONE);
		lOffersLayoutAlone.setVisibility(View.GONE);
		description.setVisibility(View.GONE);
	}
	// --- VgMyAnchoredDisplay

	@Override
	public void setAnchorPosition(String pPlaceId, VgPosition pPosition)
	{
		// Passes a null name, so the map module supplies it.
		setAnchorPosition(pPlaceId, pPosition, null);
	}

	/**
	 * Records the anchored layer, chooses the display name, stores the id and name used by the
	 * route buttons, and triggers the panel update. For example, a caller name "A" with map name
	 * "B" yields "B", and null with "B" also yields "B".
	 */
	public void setAnchorPosition(String pPlaceId, VgPosition pPosition,
			String pPlaceName)
	{
		String lTemp = null;
		VgPlaceDescriptor lPlaceDesc = new VgPlaceDescriptor();
		// The layer name kept here is compared with the focused layer in viewWillChange to decide
		// whether the bubble must be hidden.
		// The name passed in is only a fallback: a non-empty name from the map module below always
		// replaces it.
		if (mMapModule != null)
		{
			mMapModule.queryPlaceDescriptor(pPlaceId, lPlaceDesc);
			mCurrentAnchoredLayer = lPlaceDesc.getMLayerName();
			String[] lPlaceNameHolder = new String[1];
			mMapModule.getPlaceName(pPlaceId, lPlaceNameHolder);
			// A null name is filled from the first lookup, so it is set even when the second
			// lookup below does not replace it.
			if (pPlaceName == null)
			{
				pPlaceName = lPlaceNameHolder[0];
			}
			String[] lOut = new String[1];
			if (mMapModule.getPlaceName(pPlaceId, lOut))
			{
				lTemp = lOut[0];
				if (lTemp.length() > 0)
				{
					pPlaceName = lTemp;
				}
			}
		}
		mPlaceName = pPlaceName;
		mPlaceId = pPlaceId;
		// The update runs whether or not the panel is visible; making it visible is left to show.
		updateStoreDialogView(pPlaceId, pPlaceName);
	}

	/**
	 * Shows the panel only when it is hidden and the fragment's navigation mode differs from
	 * NAVIGATION_STANDARD. It relies on an earlier update: in notifyPlaceSelected the update's
	 * runnable is queued first and inflates the panel before this one runs.
	 */
	@Override
	public void show()
	{
		// The infoBubble is not shown in navigation mode 1
		if (!this.isVisible()
				&& mPlanFragment.getNavigationMode() != PlanFragment.NAVIGATION_STANDARD)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mStoreDialogView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Acts only once the panel exists. It resets the views, and 4 is View.INVISIBLE, so the panel
	 * keeps its space in the parent, unlike GONE.
	 */
	@Override
	public void hide()
	{
		if (mStoreDialogView != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					restoreInitialState();
					mStoreDialogView.setVisibility(4);
				}
			});
		}
	}

	/**
	 * Returns false before the first inflation and after release.
	 */
	@Override
	public boolean isVisible()
	{
		boolean isVisible = false;
		if (mStoreDialogView != null)
		{
			isVisible = mStoreDialogView.getVisibility() == View.VISIBLE;
		}
		return isVisible;
	}

	// ---VgMyLayerAndCameraListener

	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender,
			String pFloorFrom, String pFloorTo)
	{
		// The infoBubble must be hidden if a new layer is set only in detailed
		// view
		if (!pSender.isGlobalView())
			hide();
	}

	/**
	 * Same rule as layerWillChangeFrom, so one floor change in detailed view hides the panel both
	 * at its start and at its end.
	 */
	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender,
			String pFloorFrom, String pFloorTo)
	{
		// The infoBubble must be hidden if a new layer is set only in detailed
		// view
		if (!pSender.isGlobalView())
			hide();
	}

	/**
	 * Entering detailed view hides the panel when the focused layer differs from the anchored one:
	 * anchored on "L1" with focus on "L2" hides it, focus on "L1" keeps it. Leaving detailed view
	 * unregisters the place listener, so selections in global view do not fill the panel.
	 */
	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender,
			boolean pDoesChangeFromGlobalToDetailed)
	{
		if (mCurrentAnchoredLayer != null)
		{
			// The infoBubble must be hidden if it changes from global view to
			// detail view
			// And if we are on another floor than the one on which the info
			// bubble is anchored
			if (pDoesChangeFromGlobalToDetailed
					&& (!mCurrentAnchoredLayer.contentEquals(pSender
							.getFocusedLayerName())))
			{
				hide();
			}
		}
		// Listen to the map only in detailed view
		if (!pDoesChangeFromGlobalToDetailed)
		{
			mMapModule.removeListener(mPlaceListener);
		}
	}

	/**
	 * Registers the listener again only after the switch to detailed view completes, pairing with
	 * the removal in viewWillChange.
	 */
	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender,
			boolean pDoesChangeFromGlobalToDetailed)
	{
		if (pDoesChangeFromGlobalToDetailed)
		{
			mMapModule.addListener(mPlaceListener);
		}
	}

	/**
	 * Unregisters the listener only while its holder still wraps one, then clears every reference.
	 * Afterwards hide does nothing and isVisible returns false.
	 */
	@Override
	public void release()
	{
		if (mMapModule != null)
		{
			if (mPlaceListener != null)
			{
				if (mPlaceListener.isValid())
				{
					mMapModule.removeListener(mPlaceListener);
					// Empties the reference holder after the listener is removed from the map
					// module.
					mPlaceListener.set(null);
				}
				mPlaceListener = null;
			}
			mMapModule = null;
		}

		mActivity = null;
		mApplication = null;
		mSurfaceViewGroup = null;
		mSurfaceView = null;
		mStoreDialogView = null;
	}

	// Notify by select place via MapModule
	class VgMyPlaceListener extends VgIPlaceListener
	{
		// Notify the loaded map -- Nothing to do
		@Override
		public void notifyMapDatabaseLoaded(VgIApplication pVgApplication)
		{
		}

		// Notify that a place is selected
		@Override
		public void notifyPlaceSelected(VgIApplication pApplication,
				String pPlaceId, VgPosition pPosition)
		{
			// A selection whose map name is empty or missing is ignored entirely.
			String[] lOut = new String[1];
			mMapModule.getPlaceName(pPlaceId, lOut);
			String pPlaceName = lOut[0];
			if (StringUtils.isNotEmpty(pPlaceName))
			{
				// Anchoring queues the panel update before show() is called below.
				setAnchorPosition(pPlaceId, pPosition);
				// If coloured emplacements exist and the picked id is not among them, pins and
				// colouring are cleared. With coloured "A" and "B", picking "C" clears them and
				// picking "A" keeps them; with no coloured ids nothing is cleared.
				VgStringVector lPlaceIDsColorized = mPlanFragment.getSelectedEmplacementsIds();
				if (lPlaceIDsColorized != null && lPlaceIDsColorized.size() > 0)
				{
					boolean lFound = false;
					for (int i = 0; i < lPlaceIDsColorized.size() && !lFound; i++)
					{
						if (lPlaceIDsColorized.get(i).equals(pPlaceId))
						{
							lFound = true;
						}
					}
					// If the given IDs is not in the list of boutique colorized
					if (!lFound)
					{
						mPlanFragment.deletePinMarkers();
						mPlanFragment.clearBoutiqueColor();
					}
				}
				// The panel is filled in every case but only shown for locations the fragment
				// allows.
				if (mPlanFragment.locationCanHaveInfoBubble(pPlaceId))
				{
					// Show the store information
					show();

					//Google analytics
					if (mPlanFragment.retrieveStoreByLocation(pPlaceId) != null)
					{
						// The open event uses the same type/category/name label as the details
						// button.
						Store store = mPlanFragment.retrieveStoreByLocation(pPlaceId);
						String type_store = "store";
						if(store instanceof Restaurant){
							type_store = "restaurant";
						}
						
						String cat_store = " ";
						if (store.getCategories().size() > 0 ) {
							cat_store = store.getCategories().get(0).getGenericName();
						}
						String store_store = store.getGenericName();
						
						GAUtils.sendEvent(mPlanFragment.getGATrackers(),
								"Map", "View_Details/Open", type_store
										+ "/" + cat_store + "/"
										+ store_store);
					}
				}
			}

		}
	}
}
