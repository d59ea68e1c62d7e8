/*
 * Shows the film results for a search text. The search service is asked for matching movie ids,
 * those movies are loaded, and the results fill a header count and a horizontal footer strip of
 * visuals. The header also shows the current cinema from the data manager, with a button that
 * opens the map on the cinema's first location. Tapping a result row opens that movie's detail
 * page, after its id is matched against the loaded films. The search text comes in through the
 * arguments set by newInstance, and afterSetContentView must bind the views before any
 * subscription callback writes into the header.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.SearchFilmFooterListAdapter;
import com.pritalia.ui.adapter.search.SearchFilmListAdapter;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceSearch;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;

public class SearchFilmResultFragment extends SearchResultFragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.search_film_list)
    ListView mList;
    private ContainerActivity mActivity;
    /**
     * Read from the "SEARCH_TEXT" argument, then sent to the search service and repeated in the
     * analytics label when a result is tapped.
     */
    private String mSearchText;
    private SearchFilmListAdapter mAdapter;
    private SearchFilmFooterListAdapter mFooterAdapter;
    /**
     * Stays null until the movie lookup delivers. filterVisuals and filterIds iterate it directly,
     * while findFilmById checks it for null first.
     */
    private List<Movie> mFilms;
    /**
     * The empty string means no cinema location has arrived yet. Once a cinema arrives, this holds
     * the first entry of its locations and is passed to the map as MAP_PLACE_KEY.
     */
    private String cinemaLocationId = "";

    private View header;
    private TextView tv;
    private TextView btn;
    private TextView cinemaName;
    private TextView cinemaLocation;
    private ImageView cinemaLogo;
    /**
     * Made visible as soon as the search starts, and faded out when the movie lookup delivers,
     * when it fails, when no ids come back, or when the search reports an error.
     */
    private View footerProgressBar;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_film_result;
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     * @return A new instance of fragment SearchFilmResultFragment.
     */
    public static SearchFilmResultFragment newInstance(String searchText) {
        SearchFilmResultFragment fragment = new SearchFilmResultFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate, or mSearchText stays null.
        args.putString("SEARCH_TEXT", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before the base onCreate runs. With no arguments, mSearchText
        // stays null and is passed to the search as is.
        if (getArguments() != null) {
            mSearchText = getArguments().getString("SEARCH_TEXT");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {
        // Récupération des vues
        View mainLayout = getMainLayout();
        ButterKnife.bind(this, mainLayout);
        // Initialisation
        mActivity = (ContainerActivity) getActivity();
        // Adapter de la liste
        mAdapter = new SearchFilmListAdapter(mActivity, new ArrayList<Object>());
        // Clicks on the header and footer rows also reach onItemClick, which filters them out by
        // the type of the row item.
        mList.setOnItemClickListener(this);
        // Header
        header = mActivity.getLayoutInflater().inflate(R.layout.search_film_header, null);
        tv = (TextView) header.findViewById(R.id.search_film_header);
        btn = (TextView) header.findViewById(R.id.search_film_button);
        cinemaName = (TextView) header.findViewById(R.id.search_cinema_name);
        cinemaLocation = (TextView) header.findViewById(R.id.search_cinema_location);
        cinemaLogo = (ImageView) header.findViewById(R.id.search_cinema_logo);

        // This starts one store subscription that fills the header. The same fill is subscribed
        // again further down, so the header and the map button can be set twice, and each pass
        // re-binds the button's listener.
        getCinemaInfos();

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovieListFragment f = new MovieListFragment();
                mActivity.changeMainFragment(f, true, true);
            }
        });
        // The header becomes list position 0, so result rows start at position 1.
        // getItemAtPosition accounts for that offset, and the header row itself yields no
        // SearchResultItem.
        mList.addHeaderView(header);
        mList.setAdapter(mAdapter);

        // Footer
        View footer = mActivity.getLayoutInflater().inflate(R.layout.search_film_footer, null);
        mList.addFooterView(footer);
        HListView footerList = (HListView) footer.findViewById(R.id.search_film_footer_list);
        // The strip starts empty and is filled only by updateDataSource, once the movies have
        // loaded.
        mFooterAdapter = new SearchFilmFooterListAdapter(mActivity, new ArrayList<String>(), new ArrayList<String>());
        footerList.setAdapter(mFooterAdapter);
        this.footerProgressBar = footer.findViewById(R.id.search_film_footer_progressbar);
        Button allMovies = (Button) footer.findViewById(R.id.search_film_footer_all);
        allMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovieListFragment f = new MovieListFragment();
                mActivity.changeMainFragment(f, true, true);
            }
        });
        // The spinner is hidden once the search has finished, whatever its outcome.
        showProgressBar();
        // Each id list the search emits is routed through searchSummaryLoaded, the same path that
        // errors take.
        ServiceSearch.searchByType(mActivity, mSearchText, SearchType.MOVIES).subscribe(new Subscriber<List<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors from the search are told in a toast, and are wrapped and passed through
                // searchSummaryLoaded, which then only hides the spinner.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.label_error_service_unavailable, Toast.LENGTH_SHORT).show();
                SearchFilmResultFragment.this.searchSummaryLoaded(new EventWSSearch(new Exception(e), null, null));
            }

            @Override
            public void onNext(List<String> strings) {
                SearchFilmResultFragment.this.searchSummaryLoaded(new EventWSSearch(null, strings, null));
            }
        });
        //store event
        mdataManager.getCinema().subscribe(new Subscriber<Store>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Store cinema) {
                // Only the first location of the store is kept. The map button is bound only here,
                // after a cinema has arrived.
                cinemaLocationId = cinema.getLocations().get(0);
                cinemaName.setText(cinema.getName());
                cinemaLocation.setText(cinema.getAreaLevel());
                ImageUtils.loadImageIntoView(mActivity, cinemaLogo, cinema.getLogo());
                //update button
                SearchFilmResultFragment.this.updateSmartMapButton();
            }
        });
    }

    /**
     * There are three exits: an error, a null or empty id list, or the movie lookup. Only the
     * lookup's onNext stores the films and fills the header text and the footer strip.
     */
    public void searchSummaryLoaded(EventWSSearch event) {
        if (event.getError() == null) {
            List<String> ids = event.getResult();
            // If the search fails, returns an empty list or returns null, the film list is never
            // loaded. The footer spinner is then hidden.
            if (Utils.isNotEmptyList(ids)) {
                mdataManager.getMoviesbyIds(ids).subscribe(new Subscriber<List<Movie>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressBar();
                    }

                    @Override
                    public void onNext(List<Movie> movies) {
                        mFilms = movies;
                        // With an empty movie list, the header text is left as it was, but the
                        // footer is still reset to empty lists.
                        if (Utils.isNotEmptyList(mFilms)) {
                            // The plural label is used for two or more films. For example, 3 films
                            // gives "3 " plus search_results, and 1 film gives "1 " plus
                            // search_result.
                            if (mFilms.size() > 1) {
                                tv.setText(mFilms.size() + " " + mActivity.getString(R.string.search_results));
                            } else {
                                tv.setText(mFilms.size() + " " + mActivity.getString(R.string.search_result));
                            }
                        }
                        mFooterAdapter.updateDataSource(filterVisuals(), filterIds());
                        hideProgressBar();
                    }
                });
            } else {
                hideProgressBar();
            }
        } else {
            hideProgressBar();
        }
    }

    private void updateSmartMapButton() {
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id starts a new cinema fetch, but the map still opens right away with
                // the value current at tap time.
                if ("".equals(cinemaLocationId)) {
                    getCinemaInfos();
                }

                URContainerFragment fragment = new MeetMeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("MAP_PLACE_KEY", cinemaLocationId);
                fragment.setArguments(bundle);
                ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);

                //send ga event
                GAUtils.sendEvent(mGATrackers, "Search", "Results/Map/View", SearchType.MOVIES.toStringGA());
            }
        });
    }

    private void getCinemaInfos() {
        //store event
        mdataManager.getCinema().subscribe(new Subscriber<Store>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Store cinema) {
                cinemaLocationId = cinema.getLocations().get(0);
                cinemaName.setText(cinema.getName());
                cinemaLocation.setText(cinema.getAreaLevel());
                ImageUtils.loadImageIntoView(mActivity, cinemaLogo, cinema.getLogo());
                //update button
                SearchFilmResultFragment.this.updateSmartMapButton();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header and footer rows return a non-SearchResultItem here, so the checks below ignore
        // them.
        Object item = mList.getItemAtPosition(position);
        if (item != null && item instanceof SearchResultItem) {
            SearchResultItem searchItem = (SearchResultItem) item;
            // A null result, when no loaded film matches, makes the tap do nothing.
            Movie movie = findFilmById(searchItem.getId());
            if (movie != null) {
                URContainerFragment detailFrag = new MovieDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("MOVIE_KEY", movie);
                detailFrag.setArguments(bundle);
                mActivity.changeMainFragment(detailFrag, true, true);
                // For example, the search text "star" gives "star/" followed by the movies GA type
                // and the film's generic name.
                GAUtils.sendEvent(getGATrackers(), "Search", "Results/Detail/result", mSearchText+"/"+SearchType.MOVIES.toStringGA()+"/"+movie.getGenericName());
            }
        }
    }

    private List<String> filterVisuals() {
        List<String> visuals = new ArrayList<String>();
        for (Movie movie : mFilms) {
            // Empty and repeated visuals are skipped, and the first-seen order is kept. For
            // example, [a, a, "", b] becomes [a, b].
            if (!StringUtils.isEmpty(movie.getVisual()) && !visuals.contains(movie.getVisual())) {
                visuals.add(movie.getVisual());
            }
        }
        return visuals;
    }

    private List<String> filterIds() {
        List<String> ids = new ArrayList<String>();
        for (Movie movie : mFilms) {
            // The same first-seen deduplication as for visuals, applied to ids. The two lists are
            // built independently of each other.
            if (!StringUtils.isEmpty(movie.getId()) && !ids.contains(movie.getId())) {
                ids.add(movie.getId());
            }
        }
        return ids;
    }

    private Movie findFilmById(String id) {
        Movie result = null;
        // Strip the version suffix (VO / VF ...) from the id
        Pattern pattern = Pattern.compile("(.*)V[OF].*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(id);
        if (matcher.find()) {
            id = matcher.group(1);
        }
        Log.d("Film -> ", "id param : " + id);
        if (mFilms != null) {
            for (Movie film : mFilms) {
                // Ids are compared case-insensitively, and the first matching film wins.
                if (film.getId().equalsIgnoreCase(id)) {
                    result = film;
                    break;
                }
            }
        }
        return result;
    }

    private void showProgressBar() {
        // The spinner is shown at once, while hiding goes through a fade.
        footerProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // Passing false to fadeView fades the spinner out rather than in.
        SearchUtils.fadeView(mActivity, footerProgressBar, false);
    }
}
