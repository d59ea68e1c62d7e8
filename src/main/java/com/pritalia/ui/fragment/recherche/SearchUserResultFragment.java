/*
 * Shows user search results in a ListView and appends further pages as the user scrolls near the
 * end. afterSetContentView builds the first page from the static SearchFragment.searchUsersResult
 * and starts two async loads, the user's contacts and pending contact requests. Their callbacks
 * later re-mark rows already in list and refresh the adapter. onScroll calls updateDataSource,
 * which shows a footer loader and requests the page that starts at the current row count, then
 * hands the result to searchUserLoaded to append rows. The isLoading and ended flags allow one
 * page request at a time and stop paging after a page with no next link.
 */
package com.pritalia.ui.fragment.recherche;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.SearchUsersResult;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountAdapter;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.webservice.event.EventSearchUser;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link SearchUserResultFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class SearchUserResultFragment extends SearchResultFragment implements AbsListView.OnScrollListener {

	/**
	 * Bundle key for the SearchType code; the search text goes under "SEARCH_TEXT".
	 */
	private static final String ARG_PARAM_TYPE = "type";

	private AccountAdapter mAdapter;
	private View header;
	private View loader;
	
	@BindView(R.id.search_common_list)
	ListView mListView;
	
    private static final Logger logger = Logger.getLogger(SearchUserResultFragment.class);

	/**
	 * Static, so it holds the text from the most recent newInstance call for every instance;
	 * updateDataSource reads this, not the arguments bundle.
	 */
	private static String searchString;
    /**
     * True from the start of a page request until searchUserLoaded runs, so scroll events in
     * between don't start a second request.
     */
    private boolean isLoading;
	/**
	 * Rows given to the adapter; its size is the offset sent for the next page.
	 */
	private List<AccountRowBean> list = new ArrayList<>();
    /**
     * Customer ids with a pending contact request, from the API and from the activity's cached
     * requests; duplicates are possible and harmless for contains.
     */
    private List<String> listContactRequests = new ArrayList<>();
    /**
     * Compared with contains, so matching depends on User.equals.
     */
    private List<User> listUserContacts = new ArrayList<>();
    private List<User> listUsers = new ArrayList<>();
    private boolean ended;
    private URAPIManager urapiManager;
    private int totalResultsCount;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param searchText search text
     * @param type Search Type
     * @return A new instance of fragment SearchUserResultFragment.
     */
    public static SearchUserResultFragment newInstance(String searchText, SearchType type) {
    	SearchUserResultFragment fragment = new SearchUserResultFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        args.putInt(ARG_PARAM_TYPE, type.getCode());
        fragment.setArguments(args);
        // Side effect on the shared static field, besides the arguments bundle.
        searchString = searchText;
        return fragment;
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_common_result;
    }

    @Override
    protected void afterSetContentView()  {
        View v = getMainLayout();
		ButterKnife.bind(this, v);
        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        // Must exist before getUserContacts and getMyFriendRequests, which both call it.
        urapiManager = new URAPIManager(getActivity(), ContainerActivity.getCurrentUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
        // Async; their callbacks may land before or after the first-page rows below are built, and
        // each reworks whatever list holds at that time.
        getUserContacts();
        getMyFriendRequests();
        header = getActivity().getLayoutInflater().inflate(R.layout.search_common_list_header, null);
        loader = getActivity().getLayoutInflater().inflate(R.layout.search_loading_item, null);

        String numberResult;
        // Picks the singular string only for exactly one result, e.g. 1 gives "1 " +
        // search_result, 0 or 5 use search_results.
        if (SearchFragment.searchUsersResult.getTotal_count() == 1) {
            numberResult = SearchFragment.searchUsersResult.getTotal_count() + " " + getActivity().getString(R.string.search_result);
        }
        else {
            numberResult = SearchFragment.searchUsersResult.getTotal_count() + " " + getActivity().getString(R.string.search_results);
        }
       ((TextView)header.findViewById(R.id.search_common_header)).setText(numberResult);
        // Added before setAdapter; older Android versions only accept ListView header views before
        // an adapter is set.
        mListView.addHeaderView(header);
        // A first page with no next link means onScroll never asks for more.
        if (SearchFragment.searchUsersResult.getNext() == null)
            ended = true;
        // This AccountFragment is not added to a fragment manager here; it only gets the activity
        // and is handed to the adapter.
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setActivity(getActivity());
        mAdapter = new AccountAdapter(getActivity(),new ArrayList<AccountRowBean>(),accountFragment);
        mAdapter.setComingFromSearch(true);
        mListView.setAdapter(mAdapter);
        listUsers = SearchFragment.searchUsersResult.getObjects();
        // Builds first-page rows only when list has none, so running this again keeps existing
        // rows without duplicating them.
        if (list.isEmpty()) {
            HashMap<String,Location> listContactsWithLocation = ((ContainerActivity)getActivity()).getListUserContactsWithLocation();
            for (User u : listUsers) {
                // Users present in the activity's located-contacts map become active and take x =
                // longitude, y = latitude, z = altitude.
                if (listContactsWithLocation.containsKey(u.getCustomerId())) {
                    u.setActive(true);
                    Location location = listContactsWithLocation.get(u.getCustomerId());
                    u.setX(location.getLongitude());
                    u.setY(location.getLatitude());
                    u.setZ(location.getAltitude());
                }
                // Every first-page row is typed ACCOUNT_CONTACTS here; the getUserContacts
                // callback rebuilds them as contact or non-contact.
                list.add(new AccountRowBean(u,Const.ACCOUNT_CONTACTS));
            }
        }

        mAdapter.refresh(list);
        mListView.setOnScrollListener(this);
    }

    // # ListView.OnScrollListener
    // #################################################################################################################

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * totalResults counts the header view too. Example: first 10, visible 9, total 20 gives 19 >=
	 * 19, so a load starts.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalResults) {
		// Nothing to page through before the adapter has rows.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Check if we should ask for more data
		if(firstVisibleItem + visibleItemCount >= totalResults -1 ){
			// Check if there is already a loading underway
			if(!isLoading && !ended){
                totalResultsCount = totalResults;
				updateDataSource(true);
	        }
		}
	}

	/**
	 * Start data loading
	 * @param isAddLoader - boolean to determine if we should display your loader at the bottom of the list or not
	 */

	private void updateDataSource(boolean isAddLoader) {
		// Make the API call to get more data
		if (ended || !isAdded()) {
			// Stops after the last page, and when detached, since getActivity would then be null.
			return;
		}
        // Set before the request goes out so concurrent scroll callbacks see it.
        isLoading = true;
		if (isAddLoader) {
            // Removed again in searchUserLoaded on success or error.
            mListView.addFooterView(loader);
		}
        if (ContainerActivity.isUserConnected() && ((ContainerActivity)getActivity()).hasGigyaKey()) {
            GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
            String searchTxt;
            // A lone "*" is sent as ".*"; any other text is sent unchanged.
            if (searchString.equals("*")) {
                searchTxt =".*";
            } else {
                searchTxt = searchString;
            }
            // The next page starts after the users listed so far; searchUserLoaded adds its rows and
            // clears isLoading.
            ServiceSearch.searchUser(getActivity(), searchTxt, ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(), list.size()).subscribe(
                    new Subscriber<SearchUsersResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Error and null result; searchUserLoaded then only removes the loader
                            // and clears isLoading.
                            searchUserLoaded(new EventSearchUser(new Exception(e), null));
                        }

                        @Override
                        public void onNext(SearchUsersResult searchUsersResult) {
                            searchUserLoaded(new EventSearchUser(null, searchUsersResult));
                        }
                    }
            );
        }
	}

    /**
     * Also usable as an Otto bus handler; here the Rx subscriber calls it directly.
     */
    @Subscribe
    public void searchUserLoaded(EventSearchUser event) {
        // Runs first for success and failure alike, so a failed page can be retried on the next
        // scroll.
        mListView.removeFooterView(loader);
        isLoading = false;
        if (event.getError() == null && event.getResult() != null) {
            listUsers = event.getResult().getObjects();
            // An empty page changes nothing, not even ended, so the next scroll requests the same
            // offset again.
            if (listUsers != null && !listUsers.isEmpty()) {
                for (User u : listUsers) {
                    if (!listContactRequests.isEmpty() && listContactRequests.contains(u.getCustomerId())) {
                        u.setPendingContactRequest(true);
                    }
                    // Before contacts have loaded the list is empty, so new rows are NON_CONTACT
                    // until getUserContacts rebuilds them.
                    if (!listUserContacts.isEmpty() && listUserContacts.contains(u)) {
                        list.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
                    } else {
                        list.add(new AccountRowBean(u, Const.ACCOUNT_NON_CONTACT));
                    }

                }
                mAdapter.refresh(list);
                if (event.getResult().getNext() == null) {
                    ended = true;
                }
            }
        }
    }

    /**
     * Loads requests once, while listContactRequests is empty, and merges them with the activity's
     * cached requests before marking rows.
     */
    private void getMyFriendRequests() {
        if (listContactRequests.isEmpty()) {
            urapiManager.getMyFriendRequests(new DataAndErrorCallback<List<ContactRequest>>() {
                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                    logger.e("getMyFriendRequests error: " + errorMessage);
                }

                @Override
                public void dataLoaded(List<ContactRequest> data) {
                    // The callback can arrive after the fragment is detached; getActivity and the
                    // adapter are only touched while attached.
                    if (isAdded()) {
                        for (ContactRequest request : data) {
                            listContactRequests.add(request.getCustomerId());
                        }
                        List<ContactRequest> requests = new ArrayList<ContactRequest>();
                        // The activity's cached requests are used only for a connected user with a
                        // key and a non-null cache; otherwise none are added.
                        if (ContainerActivity.isUserConnected() && ((ContainerActivity) getActivity()).hasGigyaKey()
                                && ContainerActivity.getContactRequests() != null) {
                            requests = ContainerActivity.getContactRequests();
                        }
                        for (ContactRequest request : requests) {
                            listContactRequests.add(request.getCustomerId());
                        }
                        // Marks only rows already built; later pages are marked in
                        // searchUserLoaded.
                        for (AccountRowBean row : list) {
                            if (listContactRequests.contains(row.getRequestedUser().getCustomerId())) {
                                row.getRequestedUser().setPendingContactRequest(true);
                            }
                        }
                        mAdapter.refresh(list);
                    }
                }
            });
        }
    }

    /**
     * Loads contacts once, while listUserContacts is empty, then retypes every existing row.
     */
    private void getUserContacts() {
        if (listUserContacts.isEmpty()) {
            urapiManager.getUserContacts(new DataAndErrorCallback<List<User>>() {
                @Override
                public void dataLoaded(List<User> data) {
                    if (isAdded()) {
                        listUserContacts = data;
                        Bundle b = new Bundle();
                        b.putInt("numberOfFriends", listUserContacts.size());
                        Utils.logAppInfo(getActivity(), b);
                        // Rebuilds every row from the users already in list, across all loaded
                        // pages. The signed-in user also gets type 0.
                        List<AccountRowBean> previousRows = new ArrayList<>(list);
                        list.clear();
                        for (AccountRowBean row : previousRows) {
                            User u = row.getRequestedUser();
                            // Both checks use User.equals; a match gives ACCOUNT_CONTACTS.
                            if (listUserContacts.contains(u) || (u.equals(ContainerActivity.getCurrentUser()))) {
                                list.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
                            } else {
                                // Non-contacts are also marked if a pending request names them.
                                if (listContactRequests.contains(u.getCustomerId())) {
                                    u.setPendingContactRequest(true);
                                }
                                list.add(new AccountRowBean(u, Const.ACCOUNT_NON_CONTACT));
                            }
                        }
                        mAdapter.refresh(list);
                    }
                }

                @Override
                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                    logger.e("getUserContacts error: " + errorMessage);
                }
            });
        }
    }

}
