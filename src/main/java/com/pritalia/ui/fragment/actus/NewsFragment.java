/*
 * Builds a scrolling timeline of news cards and lets the user narrow it with a multi-choice
 * category filter. It shows either the general timeline or, when a NEWS_TYPE argument is given, a
 * fidelity-offers list. refreshData clears the lists, starts a separate offer request, and
 * combines the news request with optional movie, restaurant and parking requests into one
 * NewsWSBean, whose emission drives the *Loaded and load*News methods. Each of those builds News
 * or CustomNews items, records their category in mFilterCategories and hands them to
 * addFilteredActus, which appends to newsList, runs applyFilter and pushes the matching items to
 * the adapter. mFilterCategories and selectedFilters share indices, with the "All" entry at index
 * 0, and the two held subscriptions are cancelled in onDestroyView.
 */
package com.pritalia.ui.fragment.actus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.CustomNews;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.NewsWSBean;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.NewsAdapter;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.component.WrapContentLinearLayoutManager;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.FuncN;

public class NewsFragment extends URContainerFragment {

    private static final Logger logger = Logger.getLogger(NewsFragment.class);

    /**
     * Card list bound by ButterKnife in afterSetContentView; it is null until that bind has run.
     */
    @BindView(R.id.actus_listView)
    RecyclerView lv;
    @BindView(R.id.multi_spinner)
    MultiSpinner spinner;
    @BindView(R.id.multi_spinnerLayout)
    FrameLayout multiSpinnerLayout;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Job label passed to Utils.logJobBegin, but only when a pull-to-refresh starts a load.
     */
    private static final String ANALYTICS_JOB_NAME = "Refresh Timeline";
    private NewsAdapter lvAdapter;
    /**
     * Every item loaded since the last refresh, before filtering; filterAllActus re-filters from
     * this list whenever the selection changes.
     */
    private List<News> newsList = new ArrayList<>();
    /**
     * Items from newsList that passed the current filter, appended alongside newsList in
     * addFilteredActus.
     */
    private List<News> filteredNewsList = new ArrayList<>();
    /**
     * Spinner entries, de-duplicated through Category.equals; position i matches
     * selectedFilters[i], and position 0 must be the "All" entry added in afterSetContentView.
     */
    private List<Category> mFilterCategories = new ArrayList<>();
    /**
     * Null until applyFilter first runs, which then ticks "All"; after that it is regrown to the
     * size of mFilterCategories on every filter pass.
     */
    private boolean[] selectedFilters = null;
    /**
     * Categories whose getItems store ids are matched against each item's store id in applyFilter,
     * but only when newsType is set.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Null selects the general timeline; a NewsType from the arguments selects fidelity mode,
     * which drops the extra cards and filters by category code.
     */
    private NewsType newsType;
    /**
     * Captured once per view creation and used as the forced publication date of the offer and
     * birthday cards.
     */
    private Date today;
    /**
     * Posts the delayed adapter release from onDestroyView.
     */
    private Handler handler = new Handler();
    private Subscription offerSubscription;
    private Subscription newsSubscription;

    public int getMainLayoutId() {
        return R.layout.fragment_actus;
    }

    @Override
    protected String getAnalyticsActivityName() {
        // Do not log this event in analytics in case of "Fidelity Offers" view
        Bundle args = getArguments();
        if (args != null && args.getSerializable("NEWS_TYPE") != null
                && NewsType.FIDELITY_OFFERS.equals(args.getSerializable("NEWS_TYPE"))) {
            return null;
        }

        return "Timeline";
    }

    @Override
    protected String getAnalyticsName() {
        return "Timeline";
    }

    /**
     * Wires the view, then starts the first load. The order matters: lvAdapter must exist and
     * "All" must be in mFilterCategories before refreshData(false), because refreshData clears the
     * adapter and applyFilter writes selectedFilters[0].
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void afterSetContentView() {

        View view = getMainLayout();

        ButterKnife.bind(this, view);

        // Get NEWS_TYPE if any
        Bundle args = getArguments();
        // The argument must hold a NewsType, or the cast throws a ClassCastException.
        if (args != null && args.containsKey("NEWS_TYPE")) {
            newsType = (NewsType) args.get("NEWS_TYPE");
        }

        // The floating arc menu exists only for connected users; the listener fades it out while
        // the list moves and back in once scrolling is idle.
        if (ContainerActivity.isUserConnected()) {
            showArcMenu();
            lv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ArcMenuUtils.fadeIn();
                    } else {
                        ArcMenuUtils.fadeOut();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        // The spinner gets the live category list and the current selection, which may still be
        // null here. Each user choice replaces selectedFilters with the returned array and
        // re-filters the whole newsList.
        spinner.setItems(mFilterCategories,
                selectedFilters,
                new MultiSpinner.MultiSpinnerListener() {
                    public void onItemsSelected(boolean[] selected) {
                        selectedFilters = selected;
                        filterAllActus();
                    }
                }
        );

        lv.setHasFixedSize(true);

        // The custom wrap-content layout manager lays the cards out vertically, top to bottom.
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        lv.setLayoutManager(layoutManager);

        // Pull to refresh stuff
        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always passes true, which skips the full-screen loader and logs the
                // refresh job; the swipe spinner is stopped in onNext.
                refreshData(true);
            }
        });

        // NewsAdapter is wrapped twice, alpha then scale; the outer scale wrapper is both set on
        // the RecyclerView and handed back to NewsAdapter.
        lvAdapter = new NewsAdapter((ContainerActivity) getActivity());
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(lvAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        lvAdapter.setAnimationAdapter(scaleAdapter);
        lv.setAdapter(scaleAdapter);
        lv.setItemAnimator(new OvershootInRightAnimator());
        // Newly added cards animate in over 600 ms.
        lv.getItemAnimator().setAddDuration(600);

        final Calendar c = Calendar.getInstance();
        today = c.getTime();

        // Add the "All" category
        Category filterItemAll = new Category(getString(R.string.label_filter_all));
        // The category list is a field that outlives the view, so the contains check keeps "All"
        // from being added again when the view is recreated.
        if (!mFilterCategories.contains(filterItemAll)) {
            mFilterCategories.add(filterItemAll);
        }

        // The first load allows cached data and shows the loader.
        refreshData(false);
    }

    /**
     * Besides cancelling both loads and hiding the arc menu, this defers detaching the adapter by
     * the fragment_slide_duration value plus 100 ms, so the list keeps its cards until that delay
     * has passed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loads are released with the view; the next view loads again from
        // afterSetContentView.
        if (offerSubscription != null) {
            offerSubscription.unsubscribe();
            offerSubscription = null;
        }
        if (newsSubscription != null) {
            newsSubscription.unsubscribe();
            newsSubscription = null;
        }
        if (ContainerActivity.isUserConnected()) {
            hideArcMenu();
        }

        // The list is looked up again by id into a local that shadows the bound field, and the
        // delayed runnable captures that local.
        RecyclerView lv = (RecyclerView) findViewById(R.id.actus_listView);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lv.setAdapter(null);
            }
        }, getResources().getInteger(R.integer.fragment_slide_duration) + 100);
    }

    /**
     * Starts a full reload: clears every shown item, fires the offer request, then combines the
     * remaining requests. The filter categories and selection are kept, so a refresh does not
     * reset what the user ticked.
     */
    private void refreshData(boolean bypassCache) {

        newsList.clear();
        filteredNewsList.clear();
        // Both lists and the adapter are emptied first, so cards from the previous load never mix
        // with the new ones.
        lvAdapter.updateItemsList(new ArrayList<News>());


        // This request is independent of the combined stream, so its EVENT card can land before or
        // after the others. The offer content fills both head and content, and an error is only
        // logged.
        offerSubscription = mdataManager.getOfferByGenericName("CirqueGruss").subscribe(new Subscriber<Offer>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                logger.e("getOfferByGenericName - Retrofit error : " + e);
            }

            @Override
            public void onNext(Offer offer) {
                if (offer != null) {
                    List<News> news9 = new ArrayList<>();
                    CustomNews n9 = new CustomNews(NewsType.EVENT.toString());
                    n9.setId(offer.getId());
                    n9.setName(offer.getName());
                    n9.setHead(offer.getContent());
                    n9.setContent(offer.getContent());
                    n9.setVisual(offer.getVisual());
                    n9.setPublicationDate(today); // Force to today
                    final Category category9 = new Category(NewsType.EVENT.getCode());
                    category9.setName(offer.getName());
                    n9.setCategory(category9);
                    news9.add(n9);
                    // The EVENT category takes the offer name, so it shows in the filter under
                    // that name the first time it appears.
                    if (!mFilterCategories.contains(n9.getCategory()))
                        mFilterCategories.add(n9.getCategory());
                    addFilteredActus(news9);
                }
            }
        });

        // Display the loading animation if any
        if (!bypassCache) {
            // The full-screen loader is only for the first load; a pull refresh relies on the
            // swipe spinner instead.
            showLoader();
        } else {
            removeLoader();
        }

        if (bypassCache) {
            Utils.logJobBegin(getActivity(), ANALYTICS_JOB_NAME);
        }

        // combineLatest hands onward one value per source in the order the sources are added here,
        // and it emits only after every source has emitted at least once.
        List<Observable<?>> listObservable = new ArrayList<>();

        //News
        listObservable.add(mdataManager.getNewsList());

        //Get Movies if its Wednesday
        if (newsType == null) {
            // The movie card is added only on Wednesdays, only when the centre has a cinema, and
            // only on the general timeline.
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && ContainerActivity.hasCinema) {
                listObservable.add(mdataManager.getListMoviesWithCinemaInfos());
            }
        }

        // Show restaurants only at lunch or dinner hours
        if (newsType == null){
            // Restaurant and parking sources are likewise limited to the general timeline;
            // fidelity mode combines only the news source.
            if (HoraireUtils.isLunchOrDinnerHours()){
                listObservable.add(mdataManager.getRestaurants());
            }

            //Check if parking is available
            if (Centre.getInstance().getConfig().getHasParking()){
                listObservable.add(mdataManager.getParkings());
            }
        }

        newsSubscription = Observable.combineLatest(listObservable, new FuncN<NewsWSBean>() {
            @Override
            public NewsWSBean call(Object... args) {
                NewsWSBean newsWSBean = new NewsWSBean();
                newsWSBean.setArgs(args);
                return newsWSBean;
            }

        }).subscribe(new Subscriber<NewsWSBean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in any combined source ends the stream and shows the error
                        // view.
                        showErrorView();
                    }

                    @Override
                    public void onNext(NewsWSBean newsWSBean) {
                        // Cards are appended in call order: birthday, notifications, smartpark,
                        // parking, movies, restaurants, then news. The loader and swipe spinner
                        // stop on the first combined result.
                        removeLoader();
                        refreshLayout.setRefreshing(false);

                        // Display birthday messages
                        if (ContainerActivity.isUserConnected() && HoraireUtils.isBirthdayOf(ContainerActivity.getCurrentUser())) {
                            loadBirthdayNews();
                        }

                        //Notifications
                        if (ContainerActivity.isUserConnected()) {
                            loadNotificationNews();
                        }

                        // Load parking position if any
                        SharedPreferences pref = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
                        String savedPosition = pref.getString("smartparkSavedPosition", "");

                        // Smartpark management
                        if (Centre.getInstance().getConfig().getHasSmartpark() &&
                                StringUtils.isNotEmpty(savedPosition)) {
                            // A parked time of 0 means none was stored, which falls into the
                            // cleanup branch below.
                            long time = pref.getLong("parkedTime", 0);
                            if (time > 0 && HoraireUtils.stillToday(time)) {
                                loadSmartParkNews(time);
                            } else {
                                // Clean up preferences if the date is "not today"
                                pref.edit().remove("smartparkSavedPosition")
                                        .remove("parkedTime")
                                        .remove("parkingName")
                                        .remove("parkingSpot1")
                                        .apply();
                            }
                        }

                        // Parkings
                        parkingListLoaded(newsWSBean.getParkings());

                        // Movies
                        moviesListLoaded(newsWSBean.getMovies());

                        // restaurants
                        restaurantListLoaded(newsWSBean.getRestaurants());

                        //News
                        newsListLoaded(newsWSBean.getNews());
                    }
                }

        );

    }


    /**
     * Keeps only restaurants that have a logo, shuffles them and wraps them all in a single
     * RESTAURANTS card. A null result or no logos adds nothing.
     */
    public void restaurantListLoaded(ListWithCategoryResult<Restaurant> restaurantListWithCategoryResult) {
        if (restaurantListWithCategoryResult != null) {
            List<Restaurant> restaurantList = new ArrayList<>();
            for (Restaurant restaurant : restaurantListWithCategoryResult.getItems()) {
                if (StringUtils.isNotEmpty(restaurant.getLogo())) {
                    restaurantList.add(restaurant);
                }
            }
            if (!restaurantList.isEmpty()) {
                Collections.shuffle(restaurantList);
                List<News> news10 = new ArrayList<>();
                CustomNews n10 = new CustomNews(NewsType.RESTAURANTS.toString());
                final Category category10 = new Category(NewsType.RESTAURANTS.getCode());
                category10.setName(getString(R.string.timeline_label_restaurant));
                n10.setCategory(category10);
                n10.setRestaurants(restaurantList);
                news10.add(n10);
                if (!mFilterCategories.contains(n10.getCategory())) {
                    mFilterCategories.add(n10.getCategory());
                }
                addFilteredActus(news10);
            }
        }
    }

    /**
     * In fidelity mode only items with a category are kept, and their categories are not added to
     * the filter. In timeline mode only hot news is kept, including items without a category.
     */
    public void newsListLoaded(ListWithCategoryResult<News> ListWithCategoryResult) {
        logger.d("Retrofit NewsList response : 200");
        if (ListWithCategoryResult != null) {
            // Get the new news
            List<News> news = new ArrayList<>();

            // Fidelité mode
            if (newsType != null) {
                for (News newsTmp : ListWithCategoryResult.getItems()) {
                    if (newsTmp.getCategory() != null) {
                        // Plain fidelity offers are always kept; VIP fidelity offers are kept only
                        // for a connected VIP user.
                        if (newsTmp.getCategory().getCode() == NewsType.FIDELITY_OFFERS.getCode() ||
                                (ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP()
                                        && newsTmp.getCategory().getCode() == NewsType.VIP_FIDELITY_OFFERS.getCode())) {
                            news.add(newsTmp);
                        }
                    }
                }
                addFilteredActus(news);
            }
            // Timeline mode
            else {
                for (News newsTmp : ListWithCategoryResult.getItems()) {
                    if (newsTmp.isHotNews()) {
                        news.add(newsTmp);
                    }
                }

                // Timeline categories are registered before addFilteredActus so that applyFilter
                // sizes selectedFilters to include them.
                if (!news.isEmpty()) {
                    // Record all categories for filters
                    for (News newsTmp : news) {
                        if (newsTmp.getCategory() != null && !mFilterCategories.contains(newsTmp.getCategory())) {
                            mFilterCategories.add(newsTmp.getCategory());
                        }
                    }
                    addFilteredActus(news);
                }
            }
        }
    }


    /**
     * Keeps new movies that have a visual, shuffles them and shows them as one MOVIES card; a null
     * result or no match adds nothing.
     */
    public void moviesListLoaded(ListMoviesWithCinemaInfo listMovieWithCinemaInfos) {

        if (listMovieWithCinemaInfos != null) {

            List<Movie> movieList = new ArrayList<>();
            if (Utils.isNotEmptyList(listMovieWithCinemaInfos.getMovies())) {
                for (Movie movie : listMovieWithCinemaInfos.getMovies()) {
                    if (movie.getVisual() != null && movie.isNew()) {
                        movieList.add(movie);
                    }
                }
            }
            if (!movieList.isEmpty()) {
                Collections.shuffle(movieList);
                List<News> news10 = new ArrayList<>();
                CustomNews n10 = new CustomNews(NewsType.MOVIES.toString());
                final Category category10 = new Category(NewsType.MOVIES.getCode());
                category10.setName(getString(R.string.timeline_label_movie));
                n10.setCategory(category10);
                n10.setMovies(movieList);
                news10.add(n10);
                if (!mFilterCategories.contains(n10.getCategory())) {
                    mFilterCategories.add(n10.getCategory());
                }
                addFilteredActus(news10);
            }
        }
    }

    /**
     * Shows all parkings in one PARKING card whose name is the total of free places. Example:
     * parkings with 120, 0 and 35 free places give the name "155". An empty or null list adds
     * nothing.
     */
    public void parkingListLoaded(List<Parking> parkingList) {
        if (parkingList != null && !parkingList.isEmpty()) {
            // Sum the available places of all parkings
            int placesTotal = 0;
            for (Parking parking : parkingList) {
                placesTotal += parking.getAvailablePlaces();
            }
            List<News> news10 = new ArrayList<>();
            CustomNews n10 = new CustomNews(NewsType.PARKING.toString());
            final Category category10 = new Category(NewsType.PARKING.getCode());
            category10.setName(getString(R.string.timeline_label_parking));
            n10.setCategory(category10);
            n10.setParkings(parkingList);
            n10.setName(Integer.toString(placesTotal));
            news10.add(n10);
            if (!mFilterCategories.contains(n10.getCategory())) {
                mFilterCategories.add(n10.getCategory());
            }
            addFilteredActus(news10);
        }
    }

    /**
     * Only on the general timeline. The card content is the saved spot and the parking name joined
     * by a colon, and its event date is the parked time in milliseconds.
     */
    public void loadSmartParkNews(long time) {
        if (newsType == null) {
            // Load position if any coming from SharedPreferences
            SharedPreferences pref = getActivity().getSharedPreferences("smartparkPreferences",
                    Context.MODE_MULTI_PROCESS);
            String savedPosition = pref.getString("parkingSpot1", null);
            String savedParking = pref.getString("parkingName", null);
            savedPosition = savedPosition + ":" + savedParking;
            if (StringUtils.isNotEmpty(savedPosition) && savedPosition.length() > 1) {
                List<News> news8 = new ArrayList<>();
                CustomNews n8 = new CustomNews(NewsType.SMARTPARK.toString());
                n8.setName(getString(R.string.timeline_smartpark_text));
                n8.setEventFrom(new Date(time));
                n8.setContent(savedPosition);
                final Category category8 = new Category(NewsType.SMARTPARK.getCode());
                category8.setName(getString(R.string.timeline_label_smartpark));
                n8.setCategory(category8);
                news8.add(n8);
                if (!mFilterCategories.contains(n8.getCategory())) {
                    mFilterCategories.add(n8.getCategory());
                }
                addFilteredActus(news8);
            }
        }
    }

    /**
     * Only on the general timeline; builds one SPECIAL card greeting the current user by first
     * name, shown under the event label, and dated today.
     */
    public void loadBirthdayNews() {
        if (newsType == null) {
            // Load the birthday message
            List<News> news1 = new ArrayList<>();
            CustomNews n1 = new CustomNews(NewsType.SPECIAL.toString());
            User user = ContainerActivity.getCurrentUser();
            n1.setName(getString(R.string.timeline_birthday_title, user.getFirstName()));
            n1.setHead(getString(R.string.timeline_birthday_subtitle, getString(R.string.centre_name_de)));
            n1.setContent(getString(R.string.timeline_birthday_message,
                    getString(R.string.centre_name_a)));
            n1.setVisual("http://www.gigiscupcakes.com/wp-content/uploads/2012/08/12_06_26-Verdini_Gigi-136.jpg");
            n1.setPublicationDate(today); // Force to today
            final Category category1 = new Category(NewsType.SPECIAL.getCode());
            category1.setName(getString(R.string.timeline_label_event));
            n1.setCategory(category1);
            news1.add(n1);

            if (!mFilterCategories.contains(n1.getCategory())) {
                mFilterCategories.add(n1.getCategory());
            }

            addFilteredActus(news1);
        }
    }

    /**
     * Only on the general timeline. Each distinct contact request becomes one NOTIFICATION card
     * sharing a single category. With no requests, the notification filter entry is dropped
     * instead.
     */
    public void loadNotificationNews() {
        if (newsType == null) {

            // Load notifications
            final Category category5 = new Category(NewsType.NOTIFICATION.getCode());
            category5.setName(getString(R.string.timeline_label_meetmyfriends));

            // Friend contact requests
            if (ContainerActivity.getContactRequests() != null
                    && ContainerActivity.getContactRequests().size() > 0) {
                List<ContactRequest> contactRequests = new ArrayList<>();
                List<News> news5 = new ArrayList<>();
                for (ContactRequest contactRequest : ContainerActivity.getContactRequests()) {
                    // Duplicates are skipped through ContactRequest.equals, so two equal requests
                    // yield a single card.
                    if (!contactRequests.contains(contactRequest)) {
                        contactRequests.add(contactRequest);

                        CustomNews n5 = new CustomNews(NewsType.NOTIFICATION.toString());
                        n5.setName(getString(R.string.meetmyfriends_request_from_a_friend, contactRequest.getNickname()));
                        n5.setContent(contactRequest.getNickname());
                        n5.setContactRequest(contactRequest);
                        if (contactRequest.getProfilePicture() != null)
                            n5.setVisual(contactRequest.getProfilePicture().getUrl());
                        n5.setPublicationDate(new Date(contactRequest.getSince())); // Force to contact request date
                        n5.setCategory(category5);
                        news5.add(n5);
                    }
                }

                if (!mFilterCategories.contains(category5)) {
                    mFilterCategories.add(category5);
                }
                addFilteredActus(news5);

            } else {

                // Remove the notification filter if applicable
                if (mFilterCategories.contains(category5)) {
                    // Removing an entry shifts the later positions in mFilterCategories, so the
                    // old selection array no longer lines up with it.
                    mFilterCategories.remove(category5);

                    // Do not forget to reset the selectedFilters !
                    selectedFilters = new boolean[mFilterCategories.size()];

                    spinner.updateItems(mFilterCategories, selectedFilters);
                    Iterator<News> iterator = newsList.iterator();
                    while (iterator.hasNext()) {
                        News next = iterator.next();
                        // The timeline path keeps hot news without a category, so the category
                        // may be null here.
                        if (next.getCategory() != null && next.getCategory().getCode() == NewsType.NOTIFICATION.getCode()) {
                            // Only newsList is pruned here; the removed items stay in
                            // filteredNewsList and the adapter until the next filter pass or
                            // refresh.
                            iterator.remove();
                        }
                    }
                }
            }
        }

    }

    /**
     * Null or empty lists are ignored. Every item is recorded in newsList, but only those passing
     * the current filter are appended to filteredNewsList and the adapter.
     */
    private void addFilteredActus(final List<News> addedActuItems) {

        if (Utils.isNotEmptyList(addedActuItems)) {

            // The whole batch is tagged custom or not from its first item alone, and that flag is
            // passed on to the adapter.
            final boolean isCustom = addedActuItems.get(0) instanceof CustomNews;

            // Record all actus per category for filters
            newsList.addAll(addedActuItems);

            // Only add those who match the filter(s) selection
            List<News> filteredAddedActuItems = applyFilter(addedActuItems);
            filteredNewsList.addAll(filteredAddedActuItems);
            lvAdapter.addItemsActus(filteredAddedActuItems, isCustom);

        }
    }

    /**
     * Rebuilds the shown list from all loaded items and replaces the adapter contents with a copy,
     * so the adapter never holds filteredNewsList itself.
     */
    private void filterAllActus() {
        filteredNewsList = (applyFilter(newsList));
        lvAdapter.updateItemsList(new ArrayList<>(filteredNewsList));
    }

    /**
     * Regrows selectedFilters to the current category count, keeping earlier ticks; new categories
     * start unticked. Example: [true,false,false] with 5 categories becomes
     * [true,false,false,false,false]. It needs at least one category, since index 0 is read and
     * set.
     */
    private List<News> applyFilter(List<News> items) {
        List<News> filteredList;
        int filterSelectedCount = 0;

        if (selectedFilters == null) {
            // Select the first filter ("All") by default
            selectedFilters = new boolean[mFilterCategories.size()];
            selectedFilters[0] = true;
        } else {
            // Keep the previous selection
            final boolean[] previouslySelectedFilters = selectedFilters;
            selectedFilters = new boolean[mFilterCategories.size()];
            System.arraycopy(previouslySelectedFilters, 0, selectedFilters, 0, previouslySelectedFilters.length);
        }

        // Filters are ready, let's set them
        spinner.updateItems(mFilterCategories, selectedFilters);

        // The first filter is "All"
        final boolean isAllSelected = selectedFilters[0];

        // Count the number of selected filters
        for (boolean selected : selectedFilters) {
            if (selected) {
                filterSelectedCount++;
            }
        }

        // No filtering happens when "All" is ticked, when nothing is ticked, or when every
        // category except "All" is ticked. Example: with 5 filters where [1..4] are selected and
        // [0] is not, the count is 4 == 5 - 1, so items pass through unchanged. In that branch a
        // copy of the caller's list is returned, never the list itself.
        if (isAllSelected || filterSelectedCount == 0 || filterSelectedCount == selectedFilters.length - 1) {
            // Do not apply any filter
            filteredList = items == null ? new ArrayList<News>() : new ArrayList<>(items);
        } else {
            filteredList = new ArrayList<>();

            // item [0] == (All) is already parsed
            for (int i = 1; i < selectedFilters.length; i++) {
                if (selectedFilters[i]) {
                    for (News item : items) {
                        if (newsType == null) {
                            // On the timeline an item matches through Category.equals against the
                            // ticked entry.
                            if (mFilterCategories.get(i).equals(item.getCategory())) {
                                filteredList.add(item);
                            }
                        } else {
                            // In fidelity mode an item matches when its store id is in the union
                            // of categoryList item ids; this union is rebuilt for every item.
                            List<String> listStoreIdsOfCategories = new ArrayList<>();

                            for (Category category : categoryList) {
                                listStoreIdsOfCategories.addAll(category.getItems());
                            }
                            if (listStoreIdsOfCategories.contains(item.getStoreId())) {
                                filteredList.add(item);
                            }
                        }
                    }
                }
            }
        }

        return filteredList;
    }

    /**
     * Lets the host turn the pull-to-refresh gesture on or off.
     */
    public void toggleSwipeToRefresh(boolean enable) {
        refreshLayout.setEnabled(enable);
    }


}
