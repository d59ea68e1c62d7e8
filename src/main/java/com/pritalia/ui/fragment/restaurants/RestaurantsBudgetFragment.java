/*
 * Lists all restaurants filtered by budget level through three checkboxes for cheap, average and
 * expensive, all checked at first. The first load and each swipe refresh fetch the list through
 * mdataManager.getRestaurants and pass the outcome to restaurantListLoaded. That method stores the
 * items in the adapter and re-applies a BudgetFilter built from the three flags. The checkbox
 * listeners keep at least one level checked and re-filter on each change. Both subscriptions are
 * held in fields and released in onDestroyView, and tapping a row opens the detail fragment for
 * its store id.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.RestaurantItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.webservice.event.EventListRestaurantWithCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * Restaurants filtrés par budget
 */
public class RestaurantsBudgetFragment extends PagerFragment {
    private static Logger logger = Logger.getLogger(RestaurantsBudgetFragment.class);

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.restaurants_list)
    ListView listView;

    @BindView(R.id.resto_cheap_cb)
    CheckBox cheapCB;
    @BindView(R.id.resto_average_cb)
    CheckBox averageCB;
    @BindView(R.id.resto_expensive_cb)
    CheckBox expensiveCB;

    @BindView(R.id.restos_results_txt)
    TextView resultsTxt;

    private BudgetRestosAdapter adapter = null;
    /**
     * The budget flags mirror the checkboxes. As fields they outlive the view, so if the same
     * instance builds its view again, the boxes are restored from them.
     */
    private boolean cheapChecked = true;
    private boolean averageChecked = true;
    private boolean expensiveChecked = true;

    /**
     * Held so that onDestroyView can cancel the first load if it is still pending.
     */
    private Subscription loadSubscription;
    private Subscription refreshSubscription;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurants_list_budget;
    }

    @Override
    public String getPagerTitle(Context c) {
        return c.getString(R.string.restaurant_menu_budgets);
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Restaurant List / Budget";
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh posts its result through restaurantListLoaded, the same path as the
                // first load. The subscription is released in onDestroyView, so a late response
                // does not touch views that are gone.
                if (refreshSubscription != null) {
                    // Cancelling the previous refresh means only the latest response is delivered.
                    refreshSubscription.unsubscribe();
                }
                refreshSubscription = mdataManager.getRestaurants().subscribe(new Subscriber<ListWithCategoryResult<Restaurant>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        RestaurantsBudgetFragment.this.restaurantListLoaded(new EventListRestaurantWithCategory(new Exception(""), null));
                    }

                    @Override
                    public void onNext(ListWithCategoryResult<Restaurant> restaurant) {
                        RestaurantsBudgetFragment.this.restaurantListLoaded(new EventListRestaurantWithCategory(null, restaurant));
                    }
                });
            }
        });

        // The boxes are set before their listeners are attached, so restoring them here triggers
        // no filtering.
        cheapCB.setChecked(cheapChecked);
        averageCB.setChecked(averageChecked);
        expensiveCB.setChecked(expensiveChecked);

        adapter = new BudgetRestosAdapter(new ArrayList<>());
        listView.setAdapter(adapter);

        cheapCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the last checked level is undone. setChecked(true) fires this
                // listener again with isChecked true, which stores the flag and filters. For
                // example, with only cheap checked, unchecking cheap leaves the list unchanged.
                if (!isChecked && !averageChecked && !expensiveChecked)
                    cheapCB.setChecked(true);
                else {
                    cheapChecked = isChecked;
                    filterResults();
                }
            }
        });
        averageCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as for cheap, tested against the two other flags.
                if (!isChecked && !cheapChecked && !expensiveChecked)
                    averageCB.setChecked(true);
                else {
                    averageChecked = isChecked;
                    filterResults();
                }
            }
        });
        expensiveCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule again, so all three flags are never false at once.
                if (!isChecked && !averageChecked && !cheapChecked)
                    expensiveCB.setChecked(true);
                else {
                    expensiveChecked = isChecked;
                    filterResults();
                }
            }
        });

        // Only for a connected user, the arc menu shows while the list is idle and hides while it
        // scrolls.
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object o = listView.getItemAtPosition(position);
                if (o != null && o instanceof Restaurant) {
                    Restaurant btq = (Restaurant) o;

                    URContainerFragment f = new RestaurantDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("STORE_ID", btq.getId());

                    f.setArguments(args);
                    ((ContainerActivity) getActivity()).changeMainFragment(f, true, true);
                }
            }
        });

        // The loader is shown only for the first load; a refresh relies on the swipe spinner
        // instead.
        showLoader();
        loadSubscription = mdataManager.getRestaurants().subscribe(new Subscriber<ListWithCategoryResult<Restaurant>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                RestaurantsBudgetFragment.this.restaurantListLoaded(new EventListRestaurantWithCategory(new Exception(""), null));
            }

            @Override
            public void onNext(ListWithCategoryResult<Restaurant> restaurant) {
                RestaurantsBudgetFragment.this.restaurantListLoaded(new EventListRestaurantWithCategory(null, restaurant));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The first load is cancelled as well as any refresh, before the superclass releases the
        // view.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Stops both indicators whatever the outcome, and on error the previous rows stay. setDatas
     * first re-filters with the adapter's last filter, which is null until this method or a
     * checkbox has run filterResults. filterResults then applies a fresh filter from the current
     * flags.
     */
    public void restaurantListLoaded(EventListRestaurantWithCategory event) {
        removeLoader();
        refreshLayout.setRefreshing(false);
        if (event.getError() == null) {
            adapter.setDatas(((ListWithCategoryResult) event.getResult()).getItems());
            filterResults();
        }
    }

    private void filterResults() {
        adapter.filter(new BudgetFilter(cheapChecked, averageChecked, expensiveChecked));
        // The text is a fixed string resource, not a count of matches.
        resultsTxt.setText(getString(R.string.restaurants_found));
    }

    /**
     * Keeps the unfiltered baseList apart from the rows handed to ListBaseAdapter, so changing the
     * budget filter can widen the list again.
     */
    private class BudgetRestosAdapter
            extends ListBaseAdapter<RestaurantItemView, Restaurant> {
        private List<Restaurant> baseList = null;
        private BudgetFilter filter = null;

        private BudgetRestosAdapter(List<Restaurant> objects) {
            super(objects);
            this.baseList = objects;
        }

        @Override
        public RestaurantItemView buildElementView(Context ctx) {
            return new RestaurantItemView(ctx, RestaurantsBudgetFragment.this);
        }

        @Override
        public void setDatas(List<Restaurant> objects) {
            this.baseList = objects;
            filter(filter);
        }

        /**
         * A null filter shows baseList unchanged. Otherwise each restaurant that BudgetFilter
         * accepts is copied, in order, into a new list, and this path needs a non-null baseList.
         */
        public void filter(final BudgetFilter filter) {
            this.filter = filter;
            if (filter != null) {
                // garde les restaurants correspondant aux budgets cochés
                List<Restaurant> restosFiltered = new ArrayList<Restaurant>();
                for (Restaurant r : this.baseList) {
                    if (filter.filter(r)) {
                        restosFiltered.add(r);
                    }
                }
                super.setDatas(restosFiltered);
            } else
                super.setDatas(this.baseList);
        }
    }

    /**
     * Snapshot of the three checkbox flags, taken each time filterResults runs.
     */
    private class BudgetFilter {

        boolean cheap;
        boolean average;
        boolean expensive;

        BudgetFilter(boolean cheap, boolean average, boolean expensive) {
            this.cheap = cheap;
            this.average = average;
            this.expensive = expensive;
        }

        /**
         * Budget values 1, 2 and 3 match the cheap, average and expensive flags; with all flags
         * off everything passes. With cheap and expensive on, budgets 1 and 3 pass and 2 does not.
         * Any other value, such as 0, fails whenever at least one flag is on.
         */
        public boolean filter(Restaurant restaurant) {
            return (!cheap && !average && !expensive) ||
                    (cheap && 1 == restaurant.getBudget()) ||
                    (average && 2 == restaurant.getBudget()) ||
                    (expensive && 3 == restaurant.getBudget());
        }
    }

}
