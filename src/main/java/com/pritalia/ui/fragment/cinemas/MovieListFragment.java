/*
 * Shows the cinema's film list, fetching the movies with cinema info once when the view is set up
 * and again on each swipe-to-refresh. Both fetches end in movieListLoaded, which builds one list
 * for the RecyclerView adapter: the cinema first, then new releases and films still showing, each
 * group under its own header row. showCinema fills the footer with directions and call buttons
 * from the cinema record and falls back to the centre's phone number. Both subscriptions are
 * cancelled in onDestroyView, so no callback touches views after they are released.
 */
package com.pritalia.ui.fragment.cinemas;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.MovieAdapter;
import com.pritalia.ui.bean.MovieRowBean;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class MovieListFragment extends URContainerFragment {

    /**
     * Created in onCreateView and attached to the RecyclerView in afterSetContentView, so
     * onCreateView must run first.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private MovieAdapter mAdapter;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.optionfooter)
    OptionFooterView footer;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    private Store cinema;
    /**
     * Rebuilt from scratch on each load; it holds header rows and movie rows in display order.
     */
    private List<MovieRowBean> movieRows;

    private Subscription loadSubscription;
    private Subscription refreshSubscription;

    @Override
    protected String getAnalyticsName() {
        return "Cinema/All";
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_film_list;
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Movie list";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mMainView = inflater.inflate(getMainLayoutId(), container, false);

        // The LinearLayoutManager displays all items in the provided list vertically
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Binding happens before super.onCreateView, so the bound fields are already set when the
        // superclass code runs.
        ButterKnife.bind(this, mMainView);
        super.onCreateView(inflater, container, savedInstanceState);

        return mMainView;
    }

    @Override
    protected void afterSetContentView() {
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MovieAdapter((ContainerActivity) getActivity());

        // set the pull to refresh header
        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The subscription is released in onDestroyView, so a late response does not
                // touch views that are gone.
                if (refreshSubscription != null) {
                    // A refresh started while an earlier one is pending cancels the earlier one,
                    // so only the latest response reaches movieListLoaded.
                    refreshSubscription.unsubscribe();
                }
                refreshSubscription = mdataManager.getListMoviesWithCinemaInfos().subscribe(new Subscriber<ListMoviesWithCinemaInfo>() {
                    @Override
                    public void onCompleted() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // remove the loading and pull to refresh views
                        removeLoader();
                        // A failed refresh never reaches movieListLoaded, which would otherwise
                        // stop the spinner, so it is stopped here.
                        refreshLayout.setRefreshing(false);

                        showErrorView();
                    }

                    @Override
                    public void onNext(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                        movieListLoaded(listMoviesWithCinemaInfo);
                    }
                });
            }
        });

        // loads data
        showLoader();
        // The initial load; on either success or error, removeLoader clears the loader shown just
        // above.
        loadSubscription = mdataManager.getListMoviesWithCinemaInfos().subscribe(new Subscriber<ListMoviesWithCinemaInfo>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                // remove loading view
                removeLoader();
                // Cleared here too because a swipe-to-refresh may already be showing when the
                // first load fails.
                refreshLayout.setRefreshing(false);

                showErrorView();
            }

            @Override
            public void onNext(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                movieListLoaded(listMoviesWithCinemaInfo);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling and nulling both subscriptions stops a late response from calling
        // movieListLoaded on released views, and a recreated view starts with none pending.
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

    public void movieListLoaded(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
        // remove loading view
        removeLoader();
        refreshLayout.setRefreshing(false);


        // The adapter list mixes types: index 0 always holds the Store, even when it is null,
        // followed by MovieRowBean header and movie rows.
        List<Object> data = new ArrayList<>();
        cinema = listMoviesWithCinemaInfo.getCinemaInfos();
        data.add(cinema);
        showCinema();

        List<MovieRowBean> thisWeekMovies = new ArrayList<>();
        List<MovieRowBean> oldMovies = new ArrayList<>();

        if (Utils.isNotEmptyList(listMoviesWithCinemaInfo.getMovies())) {
            for (Movie movie : listMoviesWithCinemaInfo.getMovies()) {
                // Example: with films A (new), B (old) and C (new), the rows become the releases
                // header, A, C, the still-shown header, B; order within each group follows the
                // source list.
                if (movie.isNew()) {
                    thisWeekMovies.add(new MovieRowBean(movie));
                } else {
                    oldMovies.add(new MovieRowBean(movie));
                }
            }
        }

        movieRows = new ArrayList<>();

        // A group with no films gets no header, so an empty or null movie list leaves only the
        // cinema entry in the adapter data.
        if (!thisWeekMovies.isEmpty()) {
            movieRows.add(new MovieRowBean(getString(R.string.movies_releases)));
            movieRows.addAll(thisWeekMovies);
        }
        if (!oldMovies.isEmpty()) {
            movieRows.add(new MovieRowBean(getString(R.string.movies_still_shown)));
            movieRows.addAll(oldMovies);
        }

        data.addAll(movieRows);
        mAdapter.setData(data);

        // The adapter is set again on every load, so each refresh rebinds the list to the new
        // data.
        recyclerView.setAdapter(mAdapter);
    }

    private void showCinema() {
        // With no cinema the footer is hidden and no buttons are configured.
        if (cinema == null) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
            // FOOTER --------------------------------

            // address
            if (cinema.getLocations() != null && !cinema.getLocations().isEmpty()) {
                footer.showDirectionsButton();

                // Only the first location is used for directions; the Runnable passed along sends
                // the navigation analytics event.
                footer.setDirectionClickInfos(cinema.getLocations().get(0), null, new Runnable() {
                    @Override
                    public void run() {
                        GAUtils.sendEvent(mGATrackers, "Cinema", "All/Navigate", "");
                    }
                });
            } else {
                // Without a location the footer is hidden, and it stays hidden even if the phone
                // button is set up below.
                footer.setVisibility(View.GONE);
            }

            // phone
            String phoneToCall = cinema.getPhone();
            // An empty cinema phone number falls back to the centre's phone from Centre's shared
            // info.
            if (Utils.isStringEmpty(phoneToCall)) {
                phoneToCall = Centre.getInstance().getInfos().getPhone();
            }
            final String finalPhoneToCall = phoneToCall;

            // The call button is shown only when the device can place calls and a number remains
            // after the fallback.
            if (Utils.deviceCanTelephone(getActivity()) && StringUtils.isNotEmpty(finalPhoneToCall)) {
                footer.showPhoneButton();

                final String storeName = cinema.getName();
                // Uses an empty category name when the cinema has no categories, so the logged
                // event always carries a Category value.
                final String categoryName = Utils.isNotEmptyList(cinema.getCategories()) ? cinema.getCategories().get(0).getName() : "";
                footer.setPhoneClickInfos(finalPhoneToCall, new Runnable() {
                    @Override
                    public void run() {
                        Bundle params = new Bundle();
                        params.putString("Name", storeName);
                        params.putString("Category", categoryName);
                        // The store name is sent under both Name and Brand.
                        params.putString("Brand", storeName);
                        Utils.logEvent(footer.getContext(), "Call Cinema", params);
                    }
                });
            }
        }
    }
}
