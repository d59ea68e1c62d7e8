/*
 * Runs a search screen whose text field is the custom view of the host ContainerActivity's action
 * bar. Submitting text or tapping a history entry hides the keyboard and cancels earlier requests.
 * It then clears the previous results and asks ServiceSearch for a per-category summary. When that
 * summary arrives, searchCompleted may start a second request for matching users, answered in
 * searchUserLoaded. Both callbacks share _types and the searchResultLoaded and
 * searchUserResultLoaded flags, which let each one tell whether the other has already run before
 * choosing the no-result message or the tabs. Up to four recent queries are kept in shared
 * preferences as one joined string.
 */
package com.pritalia.ui.fragment.recherche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchTypeResult;
import com.pritalia.datas.bean.SearchUsersResult;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.adapter.search.OnHistoryRemoveListener;
import com.pritalia.ui.adapter.search.SearchHistoryAdapter;
import com.pritalia.ui.adapter.search.SearchResultPagerAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.SearchUtils;
import com.pritalia.ui.widget.CustomSearchView;
import com.pritalia.webservice.event.EventSearchUser;
import com.pritalia.webservice.event.EventWSSearchSummary;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * All listeners are implemented on the fragment itself, so tab, page, editor, focus, history click
 * and history remove events all act on the same fields below.
 */
public class SearchFragment extends URContainerFragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, OnHistoryRemoveListener {

    public static final int SEARCH_USER_LIMIT = 100;
    /** logger used to log messages. */
    private static final Logger LOGGER = Logger.getLogger(SearchFragment.class);
    /** search metadata store */
    private static final String SEARCH_PREF_NAME = "SEARCH_PREF_NAME";
    /** history preference key */
    private static final String HISTORY_PREF_NAME = "HISTORY_PREF_NAME";
    /** history separator */
    private static final String SEPARATOR = "\u201a\u2017\u201a";

    /**
     * Static, so one value is shared by every instance; searchUserLoaded assigns it only when the
     * returned user list is non-empty, and searchCompleted reads it when choosing between the
     * no-result and result views.
     */
    public static SearchUsersResult searchUsersResult = null;

    @BindView(R.id.search_result_container)
    ViewPager mResultcontainer;

    @BindView(R.id.search_tabhost)
    TabHost mTabHost;

    @BindView(R.id.search_history)
    ListView historyView;

    @BindView(R.id.search_main_icon)
    ImageView icon;

    @BindView(R.id.search_main_text)
    TextView tips;

    @BindView(R.id.search_inprogress)
    TextView inProgress;

    @BindView(R.id.search_tab_scrollview)
    HorizontalScrollView horizontalScrollView;

    /**
     * Result categories in tab order; search() swaps in an empty list, searchCompleted adds
     * categories with at least one item, and searchUserLoaded inserts the users category at the
     * front or the back.
     */
    private List<SearchTypeResult> _types = new ArrayList<>();


    private SearchResultPagerAdapter mPagerAdapter;

    /** search views */
    private CustomSearchView mSearchView;

    /** action bar */
    private ActionBar mActionBar;

    /** current search text */
    private String _searchText = "";

    /** search history */
    private List<String> history;

    /** search history adapter */
    private SearchHistoryAdapter historyAdapter;

    /** container activity */
    private ContainerActivity mActivity;

    /** pending summary request */
    private Subscription searchSubscription;

    /** pending user request */
    private Subscription searchUserSubscription;

    /**
     * Analytics label built as one count_category/ segment per summary category, then a users
     * segment; e.g. categories with 3 and 5 items give "3_X/5_Y/" before the users count is
     * appended.
     */
    String gaCountCategories;

    /**
     * Lets searchUserLoaded handle only the first user response after each search(), which resets
     * it to false.
     */
    private boolean isPersonTabAdded;

    /**
     * Optional bitmap from the second constructor, drawn blurred behind the layout in
     * afterSetContentView when non-null.
     */
    private Bitmap background;

    @Override
    protected String getAnalyticsName() {
        return "Search";
    }

    /**
     * Used by the framework when it recreates the fragment; an instance built this way has no
     * background.
     */
    public SearchFragment() {
        //required empty constructor
    }

    /**
     * The bitmap is held only in a field, so a fragment recreated through the empty constructor
     * shows no blurred background.
     */
    @SuppressLint("ValidFragment")
    public SearchFragment(Bitmap background) {
        this.background = background;
    }

    public String getSearchText() {
        return _searchText;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void afterSetContentView() {
        // Binding has to come first because every @BindView field used below stays null until
        // ButterKnife.bind runs.
        final View v = getMainLayout();
        ButterKnife.bind(this, v);

        if (background != null) {
            ImageUtils.showOverlayViewWithBlurredBackground(background, v, getActivity());
        }

        // The search field is not in this layout but is the action bar's custom view, so it is
        // reached through the host activity, which is cast to ContainerActivity.
        mActivity = (ContainerActivity) getActivity();

        mActionBar = mActivity.getSupportActionBar();
        mSearchView = (CustomSearchView) mActionBar.getCustomView();

        // History is loaded before the adapter is built because the adapter is handed the list
        // itself.
        loadHistory();
        historyAdapter = new SearchHistoryAdapter(getActivity(), history, this);
        historyView.setAdapter(historyAdapter);
        historyView.setOnItemClickListener(this);
        historyView.setDividerHeight(0);

        mTabHost.setOnTabChangedListener(this);
        // The keyboard's search action starts a query, and gaining focus brings the history list
        // back.
        mSearchView.getSearchField().setOnEditorActionListener(this);
        mSearchView.getSearchField().setOnFocusChangeListener(this);
        mSearchView.getSearchField().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Clearing the adapter first drops any pager state left from an earlier view; a limit of 0
        // is taken by ViewPager as its default of 1.
        mResultcontainer.setAdapter(null);
        mResultcontainer.setOffscreenPageLimit(0);
        // The pager starts with no pages; setupTabs fills it from _types once results exist.
        mPagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), new ArrayList<>());
        mResultcontainer.setAdapter(mPagerAdapter);
        mResultcontainer.setOnPageChangeListener(this);

        // showResult sets tips or tabs from _types, then showHistory hides the tab host and fades
        // in the history, so the screen opens on the history list.
        showResult();
        showHistory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean overrideBackPressed() {
        // True means the back press was consumed: with results visible the field is emptied and
        // history shown; otherwise the keyboard and search field are hidden and false lets the
        // host handle back.
        boolean overridden;
        // clear current search or hide keyboard
        if (isResultVisible()) {
            mSearchView.getSearchField().setText("");
            showHistory();
            overridden = true;
        } else {
            ((ContainerActivity) getActivity()).hideSoftKeyboard();
            mActionBar.getCustomView().setVisibility(View.GONE);
            overridden = false;
        }
        return overridden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mActivity is set only in afterSetContentView, so nothing here runs before the view
        // exists.
        if (mActivity != null) {
            mActivity.setActionBarSearchingMode(true);
            mActivity.getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
            // showTips in onStop empties the field but _searchText survives, so the previous query
            // is put back, with the cursor after its last character.
            mSearchView.getSearchField().setText(_searchText);
            mSearchView.getSearchField().setSelection(mSearchView.getSearchField().length());

            // If history is showing while a query exists, the results for that query are shown
            // again.
            if (historyView.getVisibility() == View.VISIBLE && _searchText != null && _searchText.length() > 0) {
                showResult();
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle(Context ctx) {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Undoes what onResume set up: hides the keyboard and the action bar search field and
        // leaves searching mode.
        removeLoader();
        if (getActivity() != null && getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).hideSoftKeyboard();
            ((ContainerActivity) getActivity()).getSupportActionBar().getCustomView().setVisibility(View.GONE);
            if (getActivity() instanceof URActivity) {
                ((URActivity) getActivity()).setActionBarSearchingMode(false);
            }
        }
        if (isAdded()) {
            showTips();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both pending requests so their subscribers receive nothing after the fragment is
        // destroyed.
        unsubscribeSearch();
        super.onDestroy();
    }

    /**
     * Also called from search(), so a new query cancels any request still running for the previous
     * one.
     */
    private void unsubscribeSearch() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (searchUserSubscription != null) {
            searchUserSubscription.unsubscribe();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        int pos = this.mTabHost.getCurrentTab();
        // Tab index i and pager page i both come from _types.get(i), so the tab position is the
        // pager position.
        this.mResultcontainer.setCurrentItem(pos);

        int w = horizontalScrollView.getWidth();

        View v = mTabHost.getCurrentTabView();
        // newPos = left - (w - width) / 2; e.g. scroll width 400, tab left 500, tab width 100
        // gives 350, so the tab spans 150 to 250 of the visible 400 and its centre lands at 200.
        int right = v.getLeft();
        int width = v.getWidth();

        // center the selected tab in the scroll view
        int newPos = right - (w - width) / 2;

        horizontalScrollView.smoothScrollTo(newPos, 0);
        // The tab id is the category code as a string (see addTab), so it parses back to a
        // SearchType for the analytics label.
        GAUtils.sendEvent(getGATrackers(), "Search", String.format("Results/View/Tab/%1$s/Click",
                SearchType.getByCode(Integer.parseInt(tabId)).toStringGA()), _searchText);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe onto the tab bar, the counterpart of onTabChanged setting the pager.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is handled; false for other actions leaves them to default
        // handling. The text is trimmed, so "  cats " is stored and searched as "cats".
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mActivity.hideSoftKeyboard();
            String searchText = v.getText().toString().trim();
            addToHistory(searchText);
            search(searchText);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showHistory();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // History items are strings; the tapped one is put in the field and searched without being
        // added to history again.
        String text = (String) historyAdapter.getItem(position);
        mSearchView.getSearchField().setText(text);
        search(text);
    }

    @Override
    public void onRemove(String text) {
        removeFromHistory(text);
    }

    private void loadHistory() {
        // Mode 0 is private mode. A missing key leaves history empty; otherwise the stored string
        // is split on SEPARATOR.
        String historyString = getActivity().getSharedPreferences(SEARCH_PREF_NAME, 0).getString(
                HISTORY_PREF_NAME, null);
        history = new ArrayList<>();

        if (historyString != null) {
            String[] items = TextUtils.split(historyString, SEPARATOR);
            history.addAll(Arrays.asList(items));
        }
    }

    private void saveHistory() {
        SharedPreferences settings = getActivity().getSharedPreferences(SEARCH_PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Joined with SEPARATOR so loadHistory can split it back into the same entries; apply()
        // writes the change in the background.
        editor.putString(HISTORY_PREF_NAME, TextUtils.join(SEPARATOR, history));
        editor.apply();
    }

    private void addToHistory(String searchText) {
        // Repeated queries are ignored and keep their place. Index 0 is the oldest, so with [a, b,
        // c, d] adding e gives [b, c, d, e].
        if (!history.contains(searchText)) {
            // keep at most 4 entries, dropping the oldest
            if (history.size() == 4) {
                history.remove(0);
            }
            history.add(searchText);
            saveHistory();
            updateHistory();
        }
    }

    private void removeFromHistory(String text) {
        // Only the first match is removed, which covers every case since addToHistory never stores
        // duplicates.
        int idx = history.indexOf(text);
        if (idx != -1) {
            history.remove(idx);
            saveHistory();
            updateHistory();
        }
    }

    private void updateHistory() {
        // The adapter gets the same list instance that addToHistory and removeFromHistory edit.
        historyAdapter.updateDataSource(history);
    }

    private void addTab(ContainerActivity activity, TabHost tabHost, int position) {
        SearchTypeResult r = _types.get(position);
        // The tab tag is the category code, which onTabChanged parses back into a SearchType; the
        // label is that type's translated string.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Integer.toString(r.getSearchCategory()));
        tabSpec.setIndicator(getTabIndicator(activity, SearchType.getByCode(r.getSearchCategory()).getTranslatedString(getActivity()), position));
        // TabHost needs content for each tab; an empty zero-size view is given since the ViewPager
        // shows the results.
        tabSpec.setContent(new TabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, String label, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.search_tab_label);
        tv.setText(label);
        // The tag holds the tab's index as a string, which the click listener parses back to
        // select that tab.
        tv.setTag(String.valueOf(position));

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment.this.mTabHost.setCurrentTab(Integer.parseInt((String) v.getTag()));
            }
        });
        return view;
    }

    private class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    private void showIcon() {
        icon.setVisibility(View.VISIBLE);
    }

    private void hideIcon() {
        icon.setVisibility(View.GONE);
    }

    /**
     * Shows the no-result text with the history under it; showHistory also hides the tab host.
     */
    private void noResult() {
        hideIcon();
        showHistory();
        tips.setVisibility(View.VISIBLE);
        tips.setText(getString(R.string.search_no_result));
    }

    public void showTips() {
        // Does nothing before afterSetContentView has set mSearchView; otherwise it also empties
        // the search field.
        if (mSearchView != null) {
            mSearchView.clearSearchField();
            inProgress.setVisibility(View.GONE);
            showIcon();
            tips.setVisibility(View.VISIBLE);
            tips.setText(getString(R.string.search_tips));
        }
    }

    private void hideTips() {
        hideIcon();
        tips.setVisibility(View.GONE);
    }

    /** setup tabs */
    private void setupTabs() {
        // The pager is fed the same list first, so page i and tab i describe the same _types
        // entry.
        mPagerAdapter.updateDataSource(_searchText, _types);

        // setup() is needed before adding tabs to a TabHost found by id, and clearAllTabs drops
        // the previous query's tabs.
        mTabHost.setup();
        mTabHost.clearAllTabs();
        for (int i = 0; i < _types.size(); i++) {
            addTab(mActivity, mTabHost, i);
        }
    }

    /** hide history */
    private void hideHistory() {
        historyView.setVisibility(View.GONE);
    }

    /** show history */
    public void showHistory() {
        mSearchView.getSearchField().requestFocus();
        mTabHost.setVisibility(View.GONE);
        SearchUtils.fadeView(mActivity, historyView, true);
        updateHistory();
    }

    /** show search result */
    private void showResult() {
        // With no categories the tips replace empty tabs; history is hidden in both cases.
        if (_types.size() > 0) {
            hideTips();
            SearchUtils.fadeView(mActivity, mTabHost, true);
            setupTabs();
        } else {
            showTips();
        }
        historyView.setVisibility(View.GONE);
    }

    /**
     * @return true if the search result is currently visible, false otherwise
     */
    public boolean isResultVisible() {
        // False before the views are bound, when mTabHost is still null.
        return mTabHost != null && mTabHost.getVisibility() == View.VISIBLE;
    }

    private void search(String searchText) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getSearchField().getWindowToken(), 0);
        }

        // Without a connection nothing is reset: the previous results and _searchText stay and
        // only an error text is shown.
        if (Utils.isInternetConnected(mActivity)) {
            hideTips();
            hideHistory();
            getMainLayout().requestFocus();
            inProgress.setVisibility(View.VISIBLE);
            _searchText = searchText;
            // Earlier requests are cancelled before the state is reset, so a late callback from
            // the previous query cannot add to the new _types.
            unsubscribeSearch();

            // A fresh list and cleared flags start a new round in which searchCompleted and
            // searchUserLoaded each take effect once.
            _types = new ArrayList<>();
            isPersonTabAdded = false;
            searchResultLoaded = false;
            searchUserResultLoaded = false;

            // Both failures and results are wrapped in an EventWSSearchSummary so searchCompleted
            // handles them in one place; onNext already delivers the list, so onCompleted has
            // nothing to do.
            searchSubscription = ServiceSearch.search(mActivity, _searchText)
                    .subscribe(new Subscriber<List<SearchTypeResult>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @SuppressLint("ThrowableNotAtBeginning")
                        @Override
                        public void onError(Throwable e) {
                            SearchFragment.this.searchCompleted(new EventWSSearchSummary(new Exception(e), null));
                        }

                        @SuppressLint("ThrowableNotAtBeginning")
                        @Override
                        public void onNext(List<SearchTypeResult> searchTypeResults) {
                            SearchFragment.this.searchCompleted(new EventWSSearchSummary(null, searchTypeResults));
                        }
                    });
        } else {
            tips.setVisibility(View.VISIBLE);
            tips.setText(getString(R.string.label_error_internet_connection_unavailable));
        }
    }


    private boolean searchResultLoaded;
    private boolean searchUserResultLoaded;

    /**
     * Called when search summary has been loaded from webservice
     *
     * @param event the search summary event
     */
    public void searchCompleted(EventWSSearchSummary event) {
        LOGGER.d("searchSummaryLoaded");
        String gaKeywords;
        if (event.getError() == null) {
            // Spaces become underscores in the analytics label, e.g. "red car" becomes "red_car".
            gaKeywords = _searchText.replace(" ", "_");
            gaCountCategories = "";
            for (SearchTypeResult searchTypeResult : event.getResult()) {
                gaCountCategories += searchTypeResult.getNumberOfItemsFound() + "_" +
                        SearchType.getByCode(searchTypeResult.getSearchCategory()).toStringGA() + "/";
            }
            // The user search runs only for a connected user whose host has hasGigyaKey() true;
            // otherwise the users count is logged as 0 and the event is sent at once.
            if(ContainerActivity.isUserConnected() && ((ContainerActivity) getActivity()).hasGigyaKey()) {
                GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
                // A query of "*" is sent as ".*"; any other text is sent unchanged.
                searchUserSubscription = ServiceSearch.searchUser(mActivity,
                        (_searchText.equals("*") ? ".*" : _searchText),
                        ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(),
                        gigyaManager.getSessionSecret(), 0)
                        .subscribe(new Subscriber<SearchUsersResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @SuppressLint("ThrowableNotAtBeginning")
                            @Override
                            public void onError(Throwable e) {
                                SearchFragment.this.searchUserLoaded(new EventSearchUser(new Exception(e), null));
                            }

                            @SuppressLint("ThrowableNotAtBeginning")
                            @Override
                            public void onNext(SearchUsersResult searchUsersResult) {
                                // searchUserLoaded runs first, then the users count is appended
                                // and the analytics event sent, so on this path the event waits
                                // for the user response.
                                SearchFragment.this.searchUserLoaded(new EventSearchUser(null, searchUsersResult));
                                if (searchUsersResult != null && searchUsersResult.getObjects() != null) {
                                    gaCountCategories += searchUsersResult.getObjects().size() + "_" + SearchType.USERS.toStringGA();
                                } else {
                                    gaCountCategories += "0_" + SearchType.USERS.toStringGA();
                                }
                                GAUtils.sendEvent(getGATrackers(), "Search", "Results/View", gaKeywords + "/" + gaCountCategories);
                            }
                        });
            }
            else {
                gaCountCategories += "0_" + SearchType.USERS.toStringGA();
                GAUtils.sendEvent(getGATrackers(), "Search", "Results/View", gaKeywords + "/" + gaCountCategories);
            }
            // The progress text is hidden now if the user search has already ended or will not
            // run; otherwise searchUserLoaded hides it.
            if (searchUserResultLoaded || !ContainerActivity.isUserConnected() || !((ContainerActivity) getActivity()).hasGigyaKey()) {
                inProgress.setVisibility(View.GONE);
            }

            List<SearchTypeResult> types = event.getResult();

            // Only categories other than NO_RESULT with at least one item become tabs.
            for (SearchTypeResult type : types) {
                if (type.getSearchCategory() != SearchType.NO_RESULT.getCode() && type.getNumberOfItemsFound() > 0) {
                    _types.add(type);
                }
            }

            // keep the person tab first when coming from MeetMe
            if (searchUserResultLoaded && URActivity.fragmentStack.get(URActivity.fragmentStack.size() - 2) instanceof MeetMeFragment) {
                // When searchUserLoaded already ran and the screen below this one in
                // URActivity.fragmentStack is a MeetMeFragment, the users entry is at index 0, so
                // only the rest is sorted by SearchTypeResult's natural order.
                if (_types.size() > 1) {
                    Collections.sort(_types.subList(1, _types.size()));
                }
            } else {
                Collections.sort(_types);
            }

            // Results are shown here only when nothing more is awaited from the user search; while
            // it is still pending, searchUserLoaded makes the choice.
            if (searchUsersResult != null && searchUserResultLoaded || !ContainerActivity.isUserConnected() || !((ContainerActivity) getActivity()).hasGigyaKey()) {
                // No-result needs both an empty category list and either an empty user list or a
                // signed-out user.
                if (_types.isEmpty() && ((searchUsersResult != null && searchUsersResult.getObjects() != null && searchUsersResult.getObjects().isEmpty()) || !ContainerActivity.isUserConnected())) {
                    noResult();
                } else if (searchUserResultLoaded || !ContainerActivity.isUserConnected() || !((ContainerActivity) getActivity()).hasGigyaKey()) {
                    showResult();
                }
            }
        } else {
            // When the summary fails, the outcome rests on the user search state and on whatever
            // is already in _types.
            inProgress.setVisibility(View.GONE);
            if (_types.isEmpty() || (searchUserResultLoaded && searchUsersResult != null &&  searchUsersResult.getObjects().isEmpty()) || (!ContainerActivity.isUserConnected() || !((ContainerActivity) getActivity()).hasGigyaKey())) {
                noResult();
            }
            else if (searchUserResultLoaded || !ContainerActivity.isUserConnected() || !((ContainerActivity) getActivity()).hasGigyaKey()) {
                showResult();
            }
        }
        // Set last, so a user response arriving afterwards sees the summary as done and makes the
        // final show decision.
        searchResultLoaded = true;
    }

    public void searchUserLoaded(EventSearchUser event) {
        LOGGER.d("searchUserLoaded");
        // Later user responses in the same round are ignored until search() resets
        // isPersonTabAdded.
        if (!isPersonTabAdded) {
            // The progress text is cleared here only if the summary has already arrived.
            if (searchResultLoaded) {
                inProgress.setVisibility(View.GONE);
            }
            if (event.getError() == null) {
                if (event.getResult() != null) {
                    List<User> users = event.getResult().getObjects();
                    if (Utils.isNotEmptyList(users)) {
                        searchUsersResult = event.getResult();
                        SearchTypeResult personType = new SearchTypeResult();
                        // The users tab count is the response's total count, not the size of the
                        // returned list.
                        personType.setNumberOfItemsFound(searchUsersResult.getTotal_count());
                        personType.setSearchCategory(SearchType.USERS.getCode());
                        // When the screen below this one is a MeetMeFragment, users come first;
                        // otherwise they follow the summary categories.
                        if (URActivity.fragmentStack.get(URActivity.fragmentStack.size() - 2) instanceof MeetMeFragment) {
                            _types.add(0, personType);
                        } else {
                            _types.add(personType);
                        }
                        // Before the summary arrives nothing is shown here; searchCompleted will
                        // show the tabs, users entry included.
                        if (searchResultLoaded) {
                            if (_types.isEmpty() && searchUsersResult.getObjects().isEmpty()) {
                                noResult();
                            } else if (searchResultLoaded) {
                                showResult();
                            }
                        }
                    } else {
                        if (searchResultLoaded && _types.isEmpty()) {
                            noResult();
                        } else if (searchResultLoaded) {
                            showResult();
                        }
                    }
                    if (gaCountCategories.length() > 0) {
                        gaCountCategories.substring(0, gaCountCategories.length() - 1);
                    }
                }
            } else {
                if (searchResultLoaded && _types.isEmpty()) {
                    noResult();
                } else if (searchResultLoaded) {
                    showResult();
                }
            }
            // Marks the user side done for searchCompleted, whether the response held users, an
            // empty or null result, or an error.
            searchUserResultLoaded = true;
            isPersonTabAdded = true;
        }
    }
}
