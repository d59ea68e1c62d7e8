/*
 * Shows restaurants as an alphabetic list: either all of them, with a text filter and
 * pull-to-refresh, or only those of a category passed in the arguments under CATEGORY_KEY.
 * afterSetContentView picks the mode. The full list comes from mdataManager.getRestaurants and
 * goes to listWithCategoryLoaded, which drops unnamed entries and, once per fragment instance,
 * fetches offers to fill two store-id sets. The category list is fetched by ids and goes to
 * listByIdsLoaded. The inner adapter keeps the unfiltered list and re-applies the current filter
 * text whenever data arrives, and tapping a row opens the detail fragment for that store id.
 */
package com.pritalia.ui.fragment.restaurants;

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

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.AlphabeticListAdapter;
import com.pritalia.ui.component.RestaurantItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventListRestaurant;
import com.pritalia.webservice.event.EventListRestaurantWithCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * Affiche la liste des restaurants
 */
public class RestaurantsAlphabeticalFragment extends PagerFragment {
    private static Logger logger = Logger.getLogger(RestaurantsAlphabeticalFragment.class);


    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.restaurants_list)
    ListView listView;

    @BindView(R.id.list_filter)
    EditText listFilter;

    private AlphabeticRestaurantAdapter adapter;
    /**
     * Set only when a category argument is present; null means the fragment shows every
     * restaurant.
     */
    private Category category;
    private boolean bypassCache;
    /**
     * Store ids of offers with the fidelity eligibility code. The offer request runs at most once
     * per fragment instance, so the set is filled at most once; the item views are built with a
     * reference to this fragment and the set is exposed through getStoreIdsWithFidOffers.
     */
    private Set<String> storeIdsWithFidOffers = new HashSet<>();
    private Set<String> storeIdsWithVIPFidOffers = new HashSet<>();
    /**
     * Named restaurants from the last successful full-list response, pushed to the adapter again
     * once offers arrive. Stays null in category mode.
     */
    private List<Restaurant> restaurants;

    /**
     * Makes sure offers are requested only on the first successful list load; later refreshes
     * reuse the sets already filled.
     */
    private boolean fidOffersCalled;

    /**
     * Returns null unless a category is passed; in that case GAUtils combines the category's
     * generic name with the Restaurant/Categories path.
     */
    @Override
    protected String getAnalyticsName() {
        String name = null;
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.get("CATEGORY_KEY") != null) {
                name = ((Category) extras.get("CATEGORY_KEY")).getGenericName();
                name = GAUtils.getAnalyticsNameWithParams("Restaurant/Categories", name);
            }
        }
        return name;
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurants_list_alpha;
    }

    @Override
    public String getPagerTitle(Context c) {
        return c.getString(R.string.restaurant_menu_restaurants);
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Restaurant List / a-z";
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        // The adapter starts with an empty list so the ListView has it before any data arrives.
        adapter = new AlphabeticRestaurantAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);

        // Only for a connected user, the arc menu shows while the list is idle and hides while it
        // scrolls; for others no scroll listener is set.
        if (ContainerActivity.isUserConnected()) {
            ArcMenuUtils.fadeIn();
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        ArcMenuUtils.fadeIn();
                    else
                        ArcMenuUtils.fadeOut();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        Bundle extras = getArguments();
        // A category argument switches to category mode: only its restaurants, no text filter, and
        // a refresh that only stops the spinner.
        if (extras != null && extras.get("CATEGORY_KEY") != null) {
            category = (Category) extras.get("CATEGORY_KEY");
            showRestaurantsOfCategory();
            ((ContainerActivity) getActivity()).setActionBarTitle(StringUtils.filterHtml(category.getName()));
        } else {
            // all restaurants
            loadData(false);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(true);
                }
            });

            // filtre par texte saisi
            listFilter.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    // Each edit re-filters from the adapter's full list, so deleting characters
                    // widens the result again.
                    adapter.filter(s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRestaurantPage(position);
            }
        });

    }

    /**
     * Subscribes to the restaurant list and sends both outcomes to listWithCategoryLoaded: success
     * as an event with the result, error as an event carrying an exception and no result.
     */
    private void loadData(boolean bypassCache) {
        if (!bypassCache) {
            showLoader();
        }

        mdataManager.getRestaurants().subscribe(new Subscriber<ListWithCategoryResult<Restaurant>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RestaurantsAlphabeticalFragment.this.listWithCategoryLoaded(new EventListRestaurantWithCategory(new Exception(""), null));
            }

            @Override
            public void onNext(ListWithCategoryResult<Restaurant> restaurant) {
                RestaurantsAlphabeticalFragment.this.listWithCategoryLoaded(new EventListRestaurantWithCategory(null, restaurant));
            }
        });
        this.bypassCache = bypassCache;
    }

    /**
     * Both progress indicators are hidden first, whatever the outcome, and on error the adapter
     * keeps the rows it already had. On success, entries whose name StringUtils.isNotEmpty rejects
     * are dropped: items named Pizza, an empty name and Sushi give a two-row list.
     */
    public void listWithCategoryLoaded(EventListRestaurantWithCategory event) {
        removeLoader();
        refreshLayout.setRefreshing(false);
        if (event.getError() == null) {
            restaurants = new ArrayList<>();
            for (Restaurant restaurant : event.getResult().getItems()) {
                if (StringUtils.isNotEmpty(restaurant.getName()))
                    restaurants.add(restaurant);
            }
            adapter.updateDatas(restaurants);
            // Offers are fetched after the first list so that the rows can be redrawn with the
            // offer sets filled.
            if(!fidOffersCalled) {
                fidOffersCalled = true;
                mdataManager.getOffers().subscribe(new Subscriber<List<Offer>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        logger.e("Retrofit error : " + e);
                    }

                    @Override
                    public void onNext(List<Offer> offers) {
                        logger.d("Retrofit OfferList response : 200");
                        if (offers != null) {
                            for (Offer offer : offers) {
                                // Each offer goes into the fidelity set or the VIP set according
                                // to its eligibility code; offers with any other code are skipped.
                                if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                                    storeIdsWithFidOffers.add(offer.getStoreId());
                                else if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode())
                                    storeIdsWithVIPFidOffers.add(offer.getStoreId());
                            }
                            // Sending the same list again makes the adapter rebuild its rows now
                            // that the sets hold store ids.
                            adapter.updateDatas(restaurants);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the restaurants whose ids are in category.getItems() and sends the result or error to
     * listByIdsLoaded. The refresh listener and the hidden filter are set even when category is
     * null.
     */
    private void showRestaurantsOfCategory() {
        if (category != null) {
            showLoader();
            mdataManager.getRestaurantsByIds(category.getItems()).subscribe(new Subscriber<List<Restaurant>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    RestaurantsAlphabeticalFragment.this.listByIdsLoaded(new EventListRestaurant(new Exception(""), null));
                }

                @Override
                public void onNext(List<Restaurant> restaurants) {
                    RestaurantsAlphabeticalFragment.this.listByIdsLoaded(new EventListRestaurant(null, restaurants));
                }
            });
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
        listFilter.setVisibility(View.GONE);
    }

    /**
     * Results here are shown as received, without dropping unnamed entries. No text listener
     * exists in this mode, so the adapter's filter stays null and the list is shown unfiltered.
     */
    public void listByIdsLoaded(EventListRestaurant event) {
        removeLoader();
        refreshLayout.setRefreshing(false);
        if (event.getError() == null) {
            adapter.updateDatas(event.getResult());
        }
    }

    /**
     * Reads the item through the ListView; anything at that position that is not a Restaurant is
     * ignored.
     */
    private void openRestaurantPage(int position) {
        Object o = listView.getItemAtPosition(position);
        if (o != null && o instanceof Restaurant) {
            Restaurant btq = (Restaurant) o;

            String txt = listFilter.getText().toString();
            // The click event is logged only when the row was reached through a typed search, so
            // category mode, with its filter hidden, never logs. Category holds the first of the
            // restaurant's categories, or an empty value when it has none.
            if (listFilter.getVisibility() == View.VISIBLE && txt.length() > 0) {
                Bundle params = new Bundle();
                params.putString("Brand", btq.getName());
                params.putString("Category", btq.getCategories().isEmpty() ? "" : btq.getCategories().get(0).getName());
                params.putString("Name", btq.getName());
                Utils.logEvent(getActivity(), "Click / Restaurant", params);
            }

            // The detail fragment receives only the store id, under STORE_ID.
            URContainerFragment f = new RestaurantDetailFragment();
            Bundle args = new Bundle();
            args.putString("STORE_ID", btq.getId());

            f.setArguments(args);
            ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
        }
    }


    public Set<String> getStoreIdsWithFidOffers() {
        return storeIdsWithFidOffers;
    }

    public Set<String> getStoreIdsWithVIPFidOffers() {
        return storeIdsWithVIPFidOffers;
    }

    /**
     * Alphabetic adapter over restaurant names that keeps baseList, the unfiltered data, apart
     * from the rows it displays.
     */
    private class AlphabeticRestaurantAdapter extends
            AlphabeticListAdapter<RestaurantItemView, Restaurant> {

        /**
         * Current filter, lower-cased when not empty; null or empty means no filtering.
         */
        private String mFilter;
        private List<Restaurant> baseList;

        private AlphabeticRestaurantAdapter(Context ctx, List<Restaurant> restaurants) {
            super(ctx, restaurants);
            baseList = restaurants;
        }

        @Override
        protected String getText(Restaurant restaurant) {
            return restaurant.getName();
        }

        @Override
        public RestaurantItemView buildElementView(Context ctx) {
            return new RestaurantItemView(ctx, RestaurantsAlphabeticalFragment.this);
        }

        /**
         * New data replaces baseList and then passes through the current filter, so a refresh
         * keeps the typed search applied.
         */
        @Override
        public void updateDatas(List<Restaurant> objects) {
            baseList = objects;
            filter(mFilter);
        }


        /**
         * Keeps restaurants whose lower-cased name contains the lower-cased text, then orders them
         * by where the match starts. With pi, Pizza (index 0) comes before Tapioca (index 2), and
         * ties keep baseList order because Collections.sort is stable.
         */
        public void filter(final String filter) {
            this.mFilter = filter;
            if (!TextUtils.isEmpty(this.mFilter)) {
                this.mFilter = this.mFilter.toLowerCase();
                // recherche toutes les occurences du mot et les stocke pour afficher le meilleur
                List<Restaurant> restosFiltered = new ArrayList<Restaurant>();
                if (baseList != null) {
                    for (Restaurant b : baseList) {
                        if (b != null && b.getName() != null && b.getName().toLowerCase().contains(mFilter))
                            restosFiltered.add(b);
                    }
                }
                // trie la liste filtrée selon la position du mot dans le nom
                Collections.sort(restosFiltered, new Comparator<Restaurant>() {

                    @Override
                    public int compare(Restaurant obj1, Restaurant obj2) {
                        return Integer.valueOf(obj1.getName().toLowerCase().indexOf(mFilter)).compareTo(obj2.getName().toLowerCase().indexOf(mFilter));
                    }
                });
                super.updateDatas(restosFiltered, false);
            } else {
                // A null or empty filter shows baseList in full, through the one-argument
                // updateDatas.
                super.updateDatas(baseList);
            }
        }
    }

}
