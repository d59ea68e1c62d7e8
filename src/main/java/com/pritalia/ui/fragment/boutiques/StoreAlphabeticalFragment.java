/*
 * Lists stores or establishments alphabetically, depending on the target argument. There are two
 * modes. With a CATEGORY_KEY argument it loads only that category's items by id, hides the text
 * filter and turns pull-to-refresh into a no-op. Without it, it loads the full list, offers
 * pull-to-refresh and filters by name as the user types. Each loader turns its result or error
 * into an event and hands it straight to listWithCategoryLoaded or listByIdsLoaded. The first
 * successful load also fetches offers once, sorts their store ids into two sets exposed through
 * getters, and pushes the list to the adapter again. Each row view gets a reference to this
 * fragment, and tapping a row opens the store's detail page.
 */
package com.pritalia.ui.fragment.boutiques;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.AlphabeticListAdapter;
import com.pritalia.ui.component.StoreItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventListStore;
import com.pritalia.webservice.event.EventListStoreWithCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * Fragment to display alphabetical list of boutiques
 */
public class StoreAlphabeticalFragment extends PagerFragment {

    private static Logger logger = Logger.getLogger(StoreAlphabeticalFragment.class);

    private AlphabeticStoreAdapter adapter;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.list_filter)
    EditText listFilter;
    @BindView(R.id.boutiques_list_lv)
    ListView listView;

    /**
     * Set after the first successful load, so later refreshes don't request offers again for this
     * instance.
     */
    private boolean fidOffersCalled;
    /**
     * Filled by loadLoyaltyOffers. An offer adds its store id to at most one of the two sets,
     * chosen by its eligibility code.
     */
    private Set<String> storeIdsWithFidOffers = new HashSet<>();
    private Set<String> storeIdsWithVIPFidOffers = new HashSet<>();

    private Category category;
    /**
     * Chooses the data source and the analytics title. With any value other than "stores" or
     * "establishments", neither loader requests anything.
     */
    private String mTarget = "stores";
    /**
     * Last list handed to the adapter. It is null until a load succeeds and is pushed again after
     * offers arrive.
     */
    private List<Store> stores;

    @Override
    protected String getAnalyticsName() {
        // Gives a category-specific name only in category mode; otherwise it returns null.
        String analyticsName = null;
        Bundle bundle = getArguments();
        if (bundle != null && bundle.get("CATEGORY_KEY") != null) {
            String catName = ((Category) bundle.get("CATEGORY_KEY")).getGenericName();
            analyticsName = GAUtils.getAnalyticsNameWithParams("Shop/Categories", catName);
        }

        return analyticsName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Falls back to "stores" when the target argument is absent.
            mTarget = getArguments().getString(StoreListFragment.TARGET, "stores");
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_boutiques_list_alpha;
    }

    @Override
    public String getPagerTitle(Context context) {
        return context.getString(R.string.stores_menu_stores);
    }

    @Override
    protected String getAnalyticsActivityName() {
        String title;
        switch (mTarget) {
            case "establishments":
                title = "Establishment List / a-z";
                break;
            case "stores":
            default:
                title = "Shop List / a-z";
        }

        return title;
    }

    @Override
    protected void afterSetContentView() {

        View view = getMainLayout();
        // Binds the annotated views; the code below uses them and would fail without this.
        ButterKnife.bind(this, view);

        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);

        // The adapter starts empty, and the loaders replace its content.
        adapter = new AlphabeticStoreAdapter(getActivity(), new ArrayList<Store>());

        listView.setAdapter(adapter);

        // For connected users the arc menu fades out while the list scrolls and fades back in once
        // scrolling goes idle.
        if (ContainerActivity.isUserConnected()) {
            ArcMenuUtils.fadeIn();
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        ArcMenuUtils.fadeIn();
                    } else {
                        ArcMenuUtils.fadeOut();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        Bundle bundle = getArguments();
        // Category mode, which is what StoreCategoriesFragment sets up when a category is tapped.
        if (bundle != null && bundle.get("CATEGORY_KEY") != null) {
            category = (Category) bundle.get("CATEGORY_KEY");

            showStoresOfCategory();

            ((ContainerActivity) getActivity()).setActionBarTitle(StringUtils.filterHtml(category.getName()));
        } else {
            // The first load shows the full-screen loader. A swipe refresh passes true so only the
            // swipe spinner shows.
            loadData(false);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(true);
                }
            });

            listFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reapplies the filter on every edit, including when the text is cleared,
                    // which restores the full list.
                    adapter.filter(s.toString());
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStorePage(position);
            }
        });
    }

    /**
     * bypassCache only decides whether the loader overlay is shown; it isn't passed to the data
     * manager.
     */
    private void loadData(boolean bypassCache) {
        if (!bypassCache)
            showLoader();

        logger.d("loadData:" + mTarget);

        // Both branches wrap an error or a result in an EventListStoreWithCategory and call the
        // handler directly.
        switch (mTarget) {
            case "stores":
                mdataManager.getStores()
                        .subscribe(new Subscriber<ListWithCategoryResult<Store>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                StoreAlphabeticalFragment.this.listWithCategoryLoaded(new EventListStoreWithCategory(e, null));
                            }

                            @Override
                            public void onNext(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                                StoreAlphabeticalFragment.this.listWithCategoryLoaded(new EventListStoreWithCategory(null, storeListWithCategoryResult));
                            }
                        });
                break;
            case "establishments":
                mdataManager.getEstablishments()
                        .subscribe(new Subscriber<ListWithCategoryResult<Store>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                StoreAlphabeticalFragment.this.listWithCategoryLoaded(new EventListStoreWithCategory(e, null));
                            }

                            @Override
                            public void onNext(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                                StoreAlphabeticalFragment.this.listWithCategoryLoaded(new EventListStoreWithCategory(null, storeListWithCategoryResult));
                            }
                        });
                break;
        }
    }

    @Subscribe
    public void listWithCategoryLoaded(EventListStoreWithCategory event) {
        // Clears both the loader and the swipe spinner whether or not the load failed.
        removeLoader();
        refreshLayout.setRefreshing(false);

        // On error the list is left as it was and no error view is shown.
        if (event.getError() == null) {
            // Stores with an empty name are dropped before they reach the adapter.
            stores = new ArrayList<>();
            for (Store s : event.getResult().getItems()) {
                if (StringUtils.isNotEmpty(s.getName()))
                    stores.add(s);
            }

            adapter.updateDatas(stores);

            // Offers are fetched only after stores is set, so the update in loadLoyaltyOffers has
            // a list to redisplay.
            if (!fidOffersCalled) {
                loadLoyaltyOffers();
                fidOffersCalled = true;
            }
        }
    }

    /**
     * Starts the by-id load for the category's items when a category is present. It always
     * replaces the refresh action with one that only stops the spinner, and it hides the filter.
     * Hiding the filter also turns off the click analytics in openStorePage.
     */
    private void showStoresOfCategory() {

        if (null != category) {
            showLoader();

            switch (mTarget) {
                case "stores":
                    mdataManager.getStoresByIds(category.getItems())
                            .subscribe(new Subscriber<List<Store>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    StoreAlphabeticalFragment.this.listByIdsLoaded(new EventListStore(e, null));
                                }

                                @Override
                                public void onNext(List<Store> stores) {
                                    StoreAlphabeticalFragment.this.listByIdsLoaded(new EventListStore(null, stores));
                                }
                            });
                    break;
                case "establishments":
                    mdataManager.getEstablishmentsByIds(category.getItems())
                            .subscribe(new Subscriber<List<Store>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    StoreAlphabeticalFragment.this.listByIdsLoaded(new EventListStore(e, null));
                                }

                                @Override
                                public void onNext(List<Store> stores) {
                                    StoreAlphabeticalFragment.this.listByIdsLoaded(new EventListStore(null, stores));
                                }
                            });
                    break;
            }
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });

        listFilter.setVisibility(View.GONE);
    }

    @Subscribe
    public void listByIdsLoaded(EventListStore event) {
        removeLoader();
        refreshLayout.setRefreshing(false);

        if (event.getError() == null) {
            // The by-id result is used as given, without the empty-name filtering applied to the
            // full list.
            stores = event.getResult();
            adapter.updateDatas(stores);

            if (!fidOffersCalled) {
                loadLoyaltyOffers();
                fidOffersCalled = true;
            }
        } else {
            // Unlike listWithCategoryLoaded, a failure here shows the error view.
            showErrorView();
        }
    }

    private void loadLoyaltyOffers() {

        // Errors are only logged, so the id sets stay empty and the rows keep their current state.
        mdataManager.getOffers()
                .subscribe(new Subscriber<List<Offer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        logger.e("Retrofit error : " + e);
                    }

                    @Override
                    public void onNext(List<Offer> offers) {

                        logger.d("Retrofit OfferList response : " + 200);

                        if (null != offers) {
                            for (Offer offer : offers) {
                                // Offers whose eligibility code matches neither type are ignored.
                                if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                                    storeIdsWithFidOffers.add(offer.getStoreId());
                                else if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode())
                                    storeIdsWithVIPFidOffers.add(offer.getStoreId());
                            }
                            // Pushes the same list again so the rows are rebuilt now that the id
                            // sets are filled.
                            adapter.updateDatas(stores);
                        }
                    }
                });
    }


    private void openStorePage(int position) {

        // Reads the item through the list view; entries that aren't a Store are ignored.
        Object obj = listView.getItemAtPosition(position);

        if (obj != null && obj instanceof Store) {

            Store store = (Store) obj;

            String txt = listFilter.getText().toString();
            // Logs a click event only when the user picked the store from a non-empty search,
            // which can only happen in full-list mode.
            if (listFilter.getVisibility() == View.VISIBLE && txt.length() > 0) {
                Bundle params = new Bundle();
                params.putString("Brand", store.getName());
                // Uses the store's first category name, or an empty value if it has none.
                params.putString("Category", store.getCategories().isEmpty() ? "" : store.getCategories().get(0).getName());
                params.putString("Name", store.getName());
                Utils.logEvent(getActivity(), "Click / Store", params);
            }

            // The detail page gets the store id and the same target, so it reads from the same
            // source.
            URContainerFragment f = new StoreDetailFragment();
            Bundle args = new Bundle();
            args.putString("STORE_ID", store.getId());
            args.putString(StoreListFragment.TARGET, mTarget);
            f.setArguments(args);

            ((ContainerActivity) this.getActivity()).changeMainFragment(f, true, true);
        }
    }

    /**
     * These getters return the live sets, not copies, so later additions are visible to callers.
     */
    public Set<String> getStoreIdsWithFidOffers() {
        return storeIdsWithFidOffers;
    }

    public Set<String> getStoreIdsWithVIPFidOffers() {
        return storeIdsWithVIPFidOffers;
    }

    /**
     * Keeps the unfiltered list in baseList and the last filter text in filter. updateDatas stores
     * new data and then reapplies the current filter, so a reload keeps the user's search.
     */
    private class AlphabeticStoreAdapter extends AlphabeticListAdapter<StoreItemView, Store> {

        private String filter;

        private List<Store> baseList;

        private AlphabeticStoreAdapter(Context ctx, List<Store> objects) {
            super(ctx, objects);
            // Initially baseList is the same list object passed to the superclass.
            baseList = objects;
        }

        @Override
        protected String getText(Store obj) {
            return obj.getName();
        }

        @Override
        public StoreItemView buildElementView(Context ctx) {
            return new StoreItemView(ctx, StoreAlphabeticalFragment.this);
        }

        @Override
        public void updateDatas(List<Store> objects) {
            baseList = objects;
            filter(filter);
        }

        /**
         * Does a case-insensitive substring match on store names, then sorts the matches by where
         * the match starts. For example, with "ma", "Mango" (index 0) comes before "Zara Man"
         * (index 5). Collections.sort is stable, so ties keep their baseList order. An empty or
         * null filter shows baseList unchanged.
         */
        public void filter(String filter) {
            this.filter = filter;
            if (!TextUtils.isEmpty(this.filter)) {
                this.filter = this.filter.toLowerCase();

                List<Store> boutiquesFiltered = new ArrayList<>();
                if (null != baseList) {
                    for (Store b : baseList) {
                        if (b.getName().toLowerCase().contains(this.filter)) {
                            boutiquesFiltered.add(b);
                        }
                    }
                }

                // This is the same lowercased text as this.filter, made final for use in the
                // comparator.
                final String occurence = filter.toLowerCase();
                Collections.sort(boutiquesFiltered, new Comparator<Store>() {
                    @Override
                    public int compare(Store obj1, Store obj2) {
                        return Integer.valueOf(obj1.getName().toLowerCase().indexOf(occurence))
                                .compareTo(obj2.getName().toLowerCase().indexOf(occurence));
                    }
                });

                super.updateDatas(boutiquesFiltered, false);
            } else {
                super.updateDatas(baseList);
            }
        }
    }
}
