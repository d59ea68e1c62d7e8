package com.pritalia.ui.fragment.offers;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.Operation;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.component.OfferMultiSpinner;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import rx.Subscriber;
import rx.Subscription;

/**
 * Lists operations and their offers under sticky headers, with an All/Favorites tab pair and a
 * category multi-filter.
 */
public class OffersListFragment extends URContainerFragment {
    private static final Logger LOGGER = Logger.getLogger(OffersListFragment.class);

    // Filters applied on data
    private List<Category> mFilterCategories = new ArrayList<>();
    /**
     * Maps a category name to whether it is checked. An empty map is treated as selecting the
     * first category, which is "All".
     */
    private Map<String, Boolean> mSelectedFilters = new HashMap<>();

    // List of operations received
    private List<Operation> mOperationsList;
    private List<Operation> mFilteredOperationsList = new ArrayList<>();

    // Are we displaying favorites or all
    private boolean mIsFavorite;

    // Pending operations request, if any
    private Subscription mOperationsSubscription;

    private TabLayout.Tab tabAll;
    private TabLayout.Tab tabFavorites;

    // Our adapter for Offers
    private OfferAdapter mOfferAdapter;

    @BindView(R.id.offers_recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.fragment_offers_list_multi_spinner)
    OfferMultiSpinner mMultiSpinner;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.emptyview_all)
    View emptyViewAll;

    @BindView(R.id.emptyview_favorite)
    View emptyViewFavorites;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_offers_list;
    }

    @Override
    protected void afterSetContentView() {
        // Get View from fragment, bind buttons
        View v = getMainLayout();
        ButterKnife.bind(this, v);

        // StickyHeaderLayoutManager gives the sticky functionality
        final StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        layoutManager.setHeaderPositionChangedCallback(new StickyHeaderLayoutManager.HeaderPositionChangedCallback() {
            @Override
            public void onHeaderPositionChanged(int sectionIndex, View header, final StickyHeaderLayoutManager.HeaderPosition oldPosition, final StickyHeaderLayoutManager.HeaderPosition newPosition) {
                // setElevation exists only from API 21, so older devices get no shadow under a
                // stuck header.
                if (Build.VERSION.SDK_INT >= 21) {
                    // Give shadow to Categories Names
                    header.setElevation(newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY ? 8f : 0f);
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        mMultiSpinner.setListener(new OfferMultiSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(Map<String, Boolean> selected) {
                // The spinner's map replaces the current one. Scrolling back to the top avoids
                // staying at a position that no longer exists after filtering.
                mSelectedFilters = selected;
                if (mFilterCategories.isEmpty()) {
                    return;
                }
                filterOperations();
                layoutManager.scrollToPosition(0);
            }
        });

        // Create tabs
        tabAll = tabLayout.newTab().setText(R.string.offers_list_tab_all);
        tabFavorites = tabLayout.newTab().setText(R.string.offers_list_tab_favorites);
        tabLayout.addTab(tabAll);
        tabLayout.addTab(tabFavorites);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Check which tab has been clicked
                mIsFavorite = (tab == tabFavorites);

                // And refresh the data
                mFilterCategories.clear();
                loadOffers();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);

                // Shows the empty view once removals inside the adapter leave it with no items,
                // e.g. after the last favorite is removed.
                if (mOfferAdapter.getItemCount() == 0) {
                    showEmptyView();
                }
            }
        };

        // Create the Adapter for Offers
        mOfferAdapter = new OfferAdapter((ContainerActivity) getActivity());
        mOfferAdapter.registerAdapterDataObserver(adapterDataObserver);
        // And set it into the recycleView
        recyclerView.setAdapter(mOfferAdapter);

        // Set colors for the refresh indicator
        swipeRefreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                TabLayout.Tab currentTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                if (currentTab != null) {
                    mIsFavorite = (currentTab == tabFavorites);
                    loadOffers();
                }
            }
        });

        // Runs last so that the tab listener, adapter and refresh layout all exist before the
        // first load. The select() inside it may already trigger a load through the listener.
        initializeTabs();
    }

    private void initializeTabs() {
        // Check if we have to initially display the All or Favorites tab
        TabLayout.Tab tabOfInterest = mdataManager.shouldGoBackToFavorite() ? tabFavorites : tabAll;
        tabOfInterest.select();

        // Set default value of favorite depending on tab selected
        mIsFavorite = (tabOfInterest == tabFavorites);

        loadOffers();
    }

    /**
     * Load either all the operation or all the favorites
     */
    private void loadOffers() {
        showLoader();
        // The list is emptied before the request, so a failed load shows the empty view instead of
        // stale rows.
        mOfferAdapter.clear();
        if (mOperationsSubscription != null) {
            mOperationsSubscription.unsubscribe();
        }
        mOperationsSubscription = mdataManager.getOperations(mIsFavorite).subscribe(new Subscriber<List<Operation>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                removeLoader();
                swipeRefreshLayout.setRefreshing(false);

                LOGGER.e("getOperationsWithFavoriteManagement - Retrofit error : " + e);

                // Display the "Empty View"
                showEmptyView();
            }

            @Override
            public void onNext(List<Operation> operations) {
                removeLoader();
                swipeRefreshLayout.setRefreshing(false);

                // Runs before mOperationsList is replaced. Categories are only rebuilt when the
                // list is empty, so a pull-to-refresh keeps the existing filter entries.
                loadFilter(operations);

                // Save operations list
                mOperationsList = operations;

                // And display these offers
                filterOperations();
            }
        });

        List<String> bookmarkedIds = mdataManager.getBookmarkedOffersId();

        GAUtils.sendEvent(getGATrackers(), "Offers", mIsFavorite ? "SeeFavoritesTab" : "SeeAllTab", mIsFavorite ? String.valueOf(bookmarkedIds.size()) : "");
    }

    @Override
    public void onDestroyView() {
        if (mOperationsSubscription != null) {
            mOperationsSubscription.unsubscribe();
            mOperationsSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Call the show list or the empty view depending on data
     */
    private void displayOffers() {
        // Emptiness is judged on the unfiltered list, so a filter that matches nothing still goes
        // through showList with an empty list.
        if (mOperationsList.size() > 0) {
            showList();
        } else {
            showEmptyView();
        }
    }

    /**
     * Pass data to adapter
     */
    public void showList() {
        // Display the recycle view
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        // Hide the empty view
        emptyViewAll.setVisibility(View.GONE);
        emptyViewFavorites.setVisibility(View.GONE);

        mOfferAdapter.setData(mFilteredOperationsList, mIsFavorite);
    }

    /**
     * Handles the logic for displaying empty view
     */
    public void showEmptyView() {

        // Check which tab is displayed
        TabLayout.Tab currentTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());

        // Hide the recycle view
        swipeRefreshLayout.setVisibility(View.GONE);

        // Update the spinner depending on possible categories
        mMultiSpinner.updateItems(mFilterCategories);

        // Display the appropriate empty view
        if (currentTab != null && currentTab.equals(tabAll)) {

            // Display the "Empty View" for all
            emptyViewAll.setVisibility(View.VISIBLE);

            // Hide the "Empty View" for favorites
            emptyViewFavorites.setVisibility(View.GONE);

            // Analytics
            GAUtils.sendEvent(getGATrackers(), "Offers", "No_Offers", "");
        } else if (currentTab != null && currentTab.equals(tabFavorites)) {

            // Display the "Empty View" for favorites
            emptyViewFavorites.setVisibility(View.VISIBLE);

            // Hide the "Empty View" for all
            emptyViewAll.setVisibility(View.GONE);
        }
    }

    /**
     * Populate filter list from received operations
     *
     * @param operations the operations received
     */
    private void loadFilter(List<Operation> operations) {
        if (mFilterCategories.size() == 0) {
            for (Operation operation : operations) {
                for (Offer offer : operation.getItems()) {
                    if (offer.getStoreCategories() != null) {
                        for (Category category : offer.getStoreCategories()) {
                            if (!mFilterCategories.contains(category)) {
                                mFilterCategories.add(category);
                            }
                        }
                    }
                }
            }

            // Sort categories by name
            Collections.sort(mFilterCategories);

            // Create the "All" category, check if it is into the list, add it at first position if not
            Category allCat = new Category(getString(R.string.label_filter_all));
            // "All" is put at index 0 only when absent. applyFilter relies on index 0 being that
            // entry and on the list being non-empty, otherwise get(0) throws.
            if (!mFilterCategories.contains(allCat)) {
                mFilterCategories.add(0, allCat);
            }
        }
    }

    /**
     * Create the filtered list depending on selected categories
     */
    private void filterOperations() {
        mFilteredOperationsList = applyFilter(mOperationsList);
        displayOffers();
    }

    /**
     * Filter the offers list depending on selected categories
     *
     * @param operations The item to be filtered
     */
    private List<Operation> applyFilter(List<Operation> operations) {
        /**
         * If "All" is present into filter list or if no category is selected then we return every operation
         */
        boolean containsAll = true;
        List<Operation> filtered;

        // A non-empty spinner selection takes priority. When nothing is selected, the first
        // category is checked, so the default view shows everything.
        if (mMultiSpinner.getSelected().size() > 0) {
            mSelectedFilters = mMultiSpinner.getSelected();
        }

        if (mSelectedFilters.size() == 0) {
            mSelectedFilters.put(mFilterCategories.get(0).getName(), true);
        }


        mMultiSpinner.updateItems(mFilterCategories, mSelectedFilters);

        // Filtering happens only when the "All" entry is missing or explicitly set to false.
        if (!mSelectedFilters.containsKey(mFilterCategories.get(0).getName()) || !mSelectedFilters.get(mFilterCategories.get(0).getName())) {
            containsAll = false;
        }

        if (containsAll || mSelectedFilters.size() == 0) {
            filtered = operations == null ? new ArrayList<Operation>() : operations;
        } else {
            filtered = new ArrayList<>();
            // Operations is not null-checked on this path. Each offer is added at most once per
            // operation, and operations that end up with no matching offers are dropped.
            for (Operation operation : operations) {
                List<Offer> offersList = new ArrayList<>();
                for (Offer offer : operation.getItems()) {
                    if (offer.getStoreCategories() != null) {
                        for (Category category : offer.getStoreCategories()) {
                            for (Map.Entry<String, Boolean> filter : mSelectedFilters.entrySet()) {
                                if (category.getName().equals(filter.getKey()) && !offersList.contains(offer) && filter.getValue()) {
                                    offersList.add(offer);
                                }
                            }
                        }
                    }
                }

                if (offersList.size() > 0) {
                    // A copy is filled with the matching offers so the loaded operation keeps its
                    // full item list for later filter changes.
                    Operation filteredOperation = new Operation(operation);
                    filteredOperation.setItems(offersList);

                    filtered.add(filteredOperation);
                }
            }
        }

        return filtered;
    }
}
