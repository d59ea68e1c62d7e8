/*
 * Shows search results of one type (restaurants, stores or services) in a list with a header and,
 * for services, a footer. Once the view is set up and no items are held yet, it shows a progress
 * bar and asks ServiceSearch for matching ids. searchLoaded takes those ids, fetches the full
 * objects through mdataManager, and passes them to the loader for that type. Each loader fills
 * mItems, locations, resultCount and suggestionCount, then refreshes the header and the adapter.
 * onResume and the map button read these same fields, and a click on an item opens its detail
 * screen and sends an analytics event.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.SearchCommonListAdapter;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventListRestaurant;
import com.pritalia.webservice.event.EventListService;
import com.pritalia.webservice.event.EventListStore;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;

public class SearchCommonResultFragment extends SearchResultFragment implements AdapterView.OnItemClickListener{

	/**
	 * Filled by ButterKnife.bind in afterSetContentView, so it is null before the view is set up.
	 */
	@BindView(R.id.search_common_list) ListView mList;
	@BindView(R.id.search_common_progressbar) LinearLayout mProgressBar;

	private static final String ARG_PARAM_TYPE = "type";	
	private SearchCommonListAdapter mAdapter;
	private ContainerActivity mActivity;
	private TextView tv;
	private TextView btn;
	/**
	 * For stores and restaurants this counts only the name matches; for services it counts every
	 * result. onResume rebuilds the header text from it.
	 */
	private int resultCount = 0;
	/**
	 * Number of items whose name does not contain the search text. The services path never sets
	 * it, so it keeps its previous value, which starts at 0.
	 */
	private int suggestionCount;

	private String mSearchText;
	private SearchType mType;
	/**
	 * Locations of the name-matching items, or of every service. The map button reads this when it
	 * is clicked, not when it is set up.
	 */
	private List<String> locations;
	/**
	 * Created with the fragment instance, not with the view, so items loaded earlier survive a
	 * rebuilt view and stop the search from running again.
	 */
	private List<Object> mItems = new ArrayList<>();

	/**
	 * type must be non-null because its code is read here, and onCreate turns that code back into
	 * a SearchType.
	 */
	public static SearchCommonResultFragment newInstance(String searchText, SearchType type) {
		SearchCommonResultFragment fragment = new SearchCommonResultFragment();
		Bundle args = new Bundle();
		args.putString("SEARCH_TEXT", searchText);
		args.putInt(ARG_PARAM_TYPE, type.getCode());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_search_common_result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate, so mSearchText and mType are already set
		// when the parent class continues its setup.
		if (getArguments() != null) {
			mSearchText = getArguments().getString("SEARCH_TEXT");
			mType = SearchType.getByCode(getArguments().getInt(ARG_PARAM_TYPE));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// mList and mAdapter stay set across a pause, so anything that arrives while paused can
		// still touch them.
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The count text is rebuilt from the stored count. For example, 1 gives "1 " followed by
		// the singular string, and 3 gives "3 " followed by the plural string.
		if(resultCount == 0) tv.setVisibility(View.INVISIBLE);
		else if (resultCount == 1) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(resultCount + " " + mActivity.getString(R.string.search_result));
		}
		else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(resultCount + " " + mActivity.getString(R.string.search_results));
		}
		updateSmartMapButton();
		if (mAdapter != null) {
			// The adapter may be null if onResume runs before afterSetContentView has created it.
			mAdapter.setSuggestionCount(suggestionCount);
		}
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind(this, v);
		mActivity = (ContainerActivity) getActivity();
		
		mAdapter = new SearchCommonListAdapter(getActivity(), mItems, mType);
		mList.setOnItemClickListener(this);
		
		View header = mActivity.getLayoutInflater().inflate(R.layout.search_common_list_header, mList, false);
		tv = (TextView) header.findViewById(R.id.search_common_header);
		btn = (TextView) header.findViewById(R.id.search_common_button);
		// The header is added before setAdapter, which older ListView versions require. The header
		// takes list position 0, so list positions are one ahead of the indexes in mItems.
		mList.addHeaderView(header);
		mList.setAdapter(mAdapter);
		
		// Only service searches get a footer, and its button opens the full services screen.
		if (mType == SearchType.SERVICES) {
			View footer = mActivity.getLayoutInflater().inflate(R.layout.search_services_list_footer, mList, false);
			Button all = (Button) footer.findViewById(R.id.search_service_footer_all);
			all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.changeMainFragment(new ServicesFragment(), true, true);
				}
			});
			
			mList.addFooterView(footer);
		}
		
		// An empty list means nothing has been loaded yet. Items kept from an earlier view skip
		// the network search.
		if(mItems.size() == 0) {
			showProgressBar();

			ServiceSearch.searchByType(mActivity, mSearchText, mType).subscribe(new Subscriber<List<String>>() {
				@Override public void onCompleted() {}
				// A failed search is passed on with type NO_RESULT. searchLoaded then drops it
				// because the type differs from mType, so the progress bar is hidden and the error
				// told here.
				@Override public void onError(Throwable e) { hideProgressBar(); if (getActivity() != null) Toast.makeText(getActivity(), R.string.label_error_service_unavailable, Toast.LENGTH_SHORT).show(); searchLoaded(new EventWSSearch(new Exception(e), null, SearchType.NO_RESULT)); }
				// The ids are tagged with mType so that searchLoaded accepts them.
				@Override public void onNext(List<String> strings){ searchLoaded(new EventWSSearch(null, strings, mType)); }
			});
		}
	}

	@Subscribe
	public void searchLoaded(EventWSSearch event) {
		// Events that carry an error or belong to another type are ignored in full, and the
		// progress bar is left as it is.
		if (event.getError() == null && event.getType() == mType) {
			final List<String> ids = event.getResult();
			
			// With a null or empty id list nothing is fetched, but the progress bar is still
			// hidden by the layout listener below.
			if (Utils.isNotEmptyList(ids)) {
				switch (event.getType()) {
					case RESTAURANTS:
						mdataManager.getRestaurantsByIds(ids).subscribe(new Subscriber<List<Restaurant>>() {
							@Override public void onCompleted() {}
							// The error is replaced by an exception with an empty message.
							// restaurantListLoaded ignores any event with an error, so the list
							// stays unchanged.
							@Override public void onError(Throwable e) { restaurantListLoaded(new EventListRestaurant(new Exception(""), null)); }
							@Override public void onNext(List<Restaurant> restaurants) { restaurantListLoaded(new EventListRestaurant(null, restaurants)); }
						});
						break;
					case STORES:
						mdataManager.getStoresByIds(ids).subscribe(new Subscriber<List<Store>>() {
							@Override public void onCompleted() {}
							@Override public void onError(Throwable e) { storeListLoaded(new EventListStore(new Exception(""), null)); }
							@Override public void onNext(List<Store> stores){ storeListLoaded(new EventListStore(null, stores)); }
						});
						break;
					case SERVICES:
						mdataManager.getServicesByIds(ids).subscribe(new Subscriber<List<Service>>() {
							@Override public void onCompleted() {}
							// The cause is kept here, but serviceListLoaded checks for a null
							// result, not for an error, so it still ignores this event.
							@Override public void onError(Throwable e) { serviceListLoaded(new EventListService(new Exception(e), null)); }
							@Override public void onNext(List<Service> services) { serviceListLoaded(new EventListService(null, services)); }
						});
						break;
				}
			}

			// The progress bar is hidden on the next layout pass rather than right away. The
			// listener removes itself after the first pass.
			mList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override public void onGlobalLayout(){
					hideProgressBar();
					// The view may have been unbound by the time layout runs, which leaves mList
					// null.
					if (mList != null)
						mList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

	/**
	 * Splits the stores by a case-insensitive, trimmed name match. For example, a search for "
	 * Zara" with stores "ZARA Home" and "Mango": "zara home" contains "zara", so it is an exact
	 * result, and Mango is a suggestion. That gives resultCount 1, suggestionCount 1 and the
	 * singular header text.
	 */
	public void storeListLoaded(EventListStore event) {
		if (mType == SearchType.STORES && event.getError() == null) {
			List<Store> exactResults = new ArrayList<>();
			List<Store> suggestions = new ArrayList<>();
			// Replaced on each call and filled only from name-matching stores, so the map shows
			// results but not suggestions.
			locations = new ArrayList<>();
			for (Store store : event.getResult()) {
				if (store.getName().toLowerCase().trim().contains(mSearchText.toLowerCase().trim())) {
					exactResults.add(store);
					if (store.getLocations()!=null) locations.addAll(store.getLocations());
					// Marks the store as a name match for the adapter.
					store.setNameMatch(true);
				} else {
					suggestions.add(store);
				}
			}
			resultCount = exactResults.size();
			suggestionCount = suggestions.size();
			
			// Each group is sorted by the natural order of Store. Exact results are then placed
			// before suggestions, so the suggestions start after resultCount items.
			Collections.sort(exactResults);
			Collections.sort(suggestions);

			// The items are added after whatever mItems already holds; the list is not cleared
			// first.
			mItems.addAll(exactResults);
			mItems.addAll(suggestions);
			
			if(resultCount == 0) tv.setVisibility(View.INVISIBLE);
			else if (resultCount == 1) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(resultCount + " " + mActivity.getString(R.string.search_result));
			}
			else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(resultCount + " " + mActivity.getString(R.string.search_results));
			}
			// Scrolls back to the top, which is the header row.
			mList.setSelection(0);
			
			updateSmartMapButton();
			
			// The suggestion count is set before the new data source is handed over.
			mAdapter.setSuggestionCount(suggestionCount);
			mAdapter.updateDataSource(mItems);
		}
	}

	/**
	 * Works the same way as storeListLoaded, but for restaurants.
	 */
	public void restaurantListLoaded(EventListRestaurant event) {
		if (mType == SearchType.RESTAURANTS && event.getError() == null) {
			List<Restaurant> exactResults = new ArrayList<>();
			List<Restaurant> suggestions = new ArrayList<>();
			locations = new ArrayList<>();
			for (Restaurant restaurant : event.getResult()) {
				if (restaurant.getName().toLowerCase().trim().contains(mSearchText.toLowerCase().trim())) {
					exactResults.add(restaurant);
					if (restaurant.getLocations()!=null) locations.addAll(restaurant.getLocations());
					restaurant.setNameMatch(true);
				} else {
					suggestions.add(restaurant);
				}
			}
			resultCount = exactResults.size();
			suggestionCount = suggestions.size();
			
			Collections.sort(exactResults);
			Collections.sort(suggestions);
			mItems.addAll(exactResults);
			mItems.addAll(suggestions);
			
			
			if(resultCount == 0) tv.setVisibility(View.INVISIBLE);
			else if (resultCount == 1) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(resultCount + " " + mActivity.getString(R.string.search_result));
			}
			else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(resultCount + " " + mActivity.getString(R.string.search_results));
			}
			mList.setSelection(0);
			
			updateSmartMapButton();
			
			mAdapter.setSuggestionCount(suggestionCount);
			mAdapter.updateDataSource(mItems);
		}
	}
	
	public void serviceListLoaded(EventListService event) {
		// Services are not split by name match. Every result counts and is sorted in place in the
		// event's own list.
		if (mType == SearchType.SERVICES && event.getResult() != null) {
			List<Service> list = event.getResult();
			locations = new ArrayList<>();
			for (Service service : event.getResult()) {
				if (service.getLocations()!=null) locations.addAll(service.getLocations());
			}
			Collections.sort(list);
			mItems.addAll(list);
			resultCount = list.size();
			
			if(resultCount == 0) tv.setVisibility(View.INVISIBLE);
			else if (resultCount == 1) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(resultCount + " " + mActivity.getString(R.string.search_result));
			}
			else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(resultCount + " " + mActivity.getString(R.string.search_results));
			}
			mList.setSelection(0);
			
			// Unlike the other loaders, the map button is set up only when at least one service
			// has a location.
			if(locations.size() > 0) updateSmartMapButton();
			
			mAdapter.setSuggestionCount(suggestionCount);
			mAdapter.updateDataSource(mItems);
		}
	}

	/**
	 * Shows the button only when resultCount is above 0. It never hides the button, so a button
	 * shown earlier stays visible.
	 */
	private void updateSmartMapButton() {
		if(resultCount > 0) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					URContainerFragment fragment = new MeetMeFragment();
					final Bundle bundle = new Bundle();
					// Built from the locations as they are at click time, so a later load changes
					// what the map shows.
					bundle.putString("MAP_PLACE_KEY", StringUtils.getLocationString(locations));
					if(mType == SearchType.SERVICES) {
						// The MAP_PLACE_PICTO flag is added only for service searches.
						bundle.putBoolean("MAP_PLACE_PICTO", true);
					}
					
					GAUtils.sendEvent(mGATrackers, "Search", "Results/Map/View", mType.toStringGA());
					
					fragment.setArguments(bundle);
					((ContainerActivity)getActivity()).changeMainFragment(fragment, true, true);
				}
			});
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition takes the header and footer into account. The header is added with no
		// data, so clicking it gives null and does nothing.
		Object o = null;
		if(mList != null ){
			o = mList.getItemAtPosition(position);
		}
		if(o != null) {
			URContainerFragment f = null;
			Bundle args = new Bundle();
			switch (mType) {
			case RESTAURANTS:
				if (o instanceof Restaurant) {
					Restaurant restaurant = (Restaurant) o;
					f = new RestaurantDetailFragment();
					args.putString("STORE_ID", restaurant.getId());
					// The label repeats the name test used when sorting the list, so it reports
					// whether the clicked item was a result or a suggestion. The value is the
					// search text, the type name and the item's generic name, joined by slashes.
					GAUtils.sendEvent(getGATrackers(),
							"Search",
							restaurant.getName().toLowerCase().trim().contains(mSearchText.toLowerCase().trim())
							? "Results/Detail/result" : "Results/Detail/suggestion"
							, mSearchText + "/" + SearchType.RESTAURANTS.toStringGA() + "/" + restaurant.getGenericName());
				}
				break;
			case STORES:
				if (o instanceof Store) {
					Store store = (Store) o;
					f = new StoreDetailFragment();
					args.putString("STORE_ID", store.getId());
					GAUtils.sendEvent(getGATrackers(),
							"Search",
							store.getName().toLowerCase().trim().contains(mSearchText.toLowerCase().trim())
							? "Results/Detail/result" : "Results/Detail/suggestion"
							, mSearchText + "/" + SearchType.STORES.toStringGA() + "/" + store.getGenericName());
				}
				break;
			case SERVICES:		
				if (o instanceof Service) {
					Service service = (Service) o;
					// Services open the services screen with SERVICE_ID, not a separate detail
					// screen.
					f = new ServicesFragment();
					args.putString("SERVICE_ID", service.getId());
					GAUtils.sendEvent(getGATrackers(),
							"Search",
							service.getName().toLowerCase().trim().contains(mSearchText.toLowerCase().trim())
							? "Results/Detail/result" : "Results/Detail/suggestion"
							, mSearchText + "/" + SearchType.SERVICES.toStringGA() + "/" + service.getGenericName());
				}
				break;
			default:
				break;
			}
			// f stays null when the clicked object does not match mType, so nothing opens.
			if(f != null) {
				f.setArguments(args);
				mActivity.changeMainFragment(f, true, true);
			}
		}
	}

	private void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		// Fades the bar out through SearchUtils rather than hiding it at once.
		SearchUtils.fadeView(mActivity, mProgressBar, false);
	}
}
