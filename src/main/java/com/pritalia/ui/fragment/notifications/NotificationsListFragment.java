/*
 * Shows the signed-in user's pending contact requests followed by their contact history in one
 * list, with accept and deny buttons on each request row. After the layout is inflated,
 * afterSetContentView binds the views, builds the API client from the current user's id and
 * session credentials, and calls updateList. updateList reads both lists from static state on
 * ContainerActivity and installs a new adapter. Accepting or denying sends the request, then
 * re-fetches pending requests and passes them to ContainerActivity. Tapping a row's info area
 * opens AccountFragment for the user shown on that row.
 */
package com.pritalia.ui.fragment.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritalia.R;
import com.pritalia.datas.bean.ContactHistory;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class NotificationsListFragment extends URContainerFragment {

    /**
     * API client created in afterSetContentView only when an activity is attached; the accept and
     * deny handlers built in updateList call it, so it has to be set before a row button is
     * tapped.
     */
    private URAPIManager manager;

    /**
     * Filled by ButterKnife.bind in afterSetContentView and null before that, so updateList must
     * not run earlier.
     */
    @BindView (R.id.notification_list)
    ListView mlist;

    @BindView (R.id.notification_emptyView)
    TextView emptyView;

    @Override
    protected String getAnalyticsName() {
        return "My_Account/Notifications";
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);
        // With the empty view registered, the ListView shows emptyView instead of rows whenever
        // the adapter's getCount returns 0.
        mlist.setEmptyView(emptyView);
        emptyView.setText(getString(R.string.meetmyfriends_no_request_found));
        // The API client and the session manager both need the activity as a Context, so without
        // an attached activity no client is built and the list is left unpopulated.
        if (getActivity() != null) {
            GigyaManager gigya = GigyaManager.getInstance(getActivity());
            manager = new URAPIManager(getActivity(), ContainerActivity.getCurrentUser().getCustomerId(), gigya.getSessionToken(), gigya.getSessionSecret());
            updateList();
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_notifications_list;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_notifications);
    }

    /**
     * Builds a new adapter over the lists held on ContainerActivity and replaces the list's
     * adapter. Nothing happens when the request list is null, even if history entries exist. Rows
     * below requestCount are requests and the rest are history entries: with 2 requests and 3
     * history entries getCount is 5, and row 3 reads history index 3 - 2 = 1.
     */
    public void updateList() {
        if (ContainerActivity.getContactRequests() != null) {
            final List<ContactRequest> contactRequests = ContainerActivity.getContactRequests();
            final List<ContactHistory> contactHistoryList = ContainerActivity.getContactHistory();
            final int numRequests = contactRequests == null ? 0 : contactRequests.size();
            final int numItems = numRequests + (contactHistoryList == null ? 0 : contactHistoryList.size());
            // Split point between request rows and history rows, captured as a final local so the
            // anonymous adapter can read it.
            final int requestCount = numRequests;
            BaseAdapter madapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return numItems;
                }

                @Override
                public Object getItem(int position) {
                    // getView reads the two lists directly by position, so no item object is
                    // exposed.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses the recycled row when one is given; otherwise inflates
                    // notification_item with no parent, so it is not attached here.
                    final View item = (convertView != null) ? convertView : getActivity().getLayoutInflater().inflate(R.layout.notification_item, null);
                    LinearLayout boutons = (LinearLayout) item.findViewById(R.id.notification_buttons);
                    TextView text = (TextView) item.findViewById(R.id.notification_item_text);
                    TextView date = (TextView) item.findViewById(R.id.notification_item_date);
                    final ImageView nopicture = (ImageView) item.findViewById(R.id.notification_item_no_picture);
                    final CircleImageView picture = (CircleImageView) item.findViewById(R.id.notification_item_picture);
                    // A new User is built on each bind to collect the row's nickname, picture and
                    // the other party's customer id; the picture loading and the info-area click
                    // listener below both read it.
                    final User selectedUser = new User();
                    if(position < requestCount) {
                        boutons.setVisibility(View.VISIBLE);
                        ContactRequest contactRequest = contactRequests.get(position);
                        final String nickname = contactRequest.getNickname();
                        long since = contactRequest.getSince();
                        final Picture px = contactRequest.getProfilePicture();
                        final String initiatorCustomerId = contactRequest.getCustomerId();

                        if (StringUtils.isNotEmpty(nickname)) {
                            selectedUser.setNickname(nickname);
                            text.setText(Html.fromHtml(getString(R.string.meetmyfriends_request_from_a_friend, nickname)));
                        }
                        if (px != null && StringUtils.isNotEmpty(px.getUrl())) {
                            selectedUser.setProfilePicture(px);
                        }
                        if (StringUtils.isNotEmpty(initiatorCustomerId)) {
                            selectedUser.setCustomerId(initiatorCustomerId);
                        }
                        // A since value of 0 is treated as unknown, and the date text is not set.
                        if (since != 0) {
                            date.setText(DateUtils.getTimeInThePast(getActivity(), since));
                        }
                        ImageButton accept = (ImageButton) item.findViewById(R.id.notification_item_accept);
                        ImageButton deny = (ImageButton) item.findViewById(R.id.notification_item_deny);

                        // On tap: shows progress and sends the accept. On success it re-fetches
                        // pending requests, hands them to ContainerActivity, then fetches the
                        // contact list only to log its size. The analytics event below is sent as
                        // soon as the request is issued, before any response arrives.
                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgress();

                                manager.acceptUserFriendRequests(initiatorCustomerId, new DataAndErrorCallback<JSONObject>() {
                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        hideProgress();
                                        // The response can arrive after the fragment has left its
                                        // activity; progress is hidden first, and the error dialog
                                        // is built only while an activity is attached.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.meetmyfriends_accept_request_error_title)
                                                .setMessage(getString(R.string.meetmyfriends_accept_request_error, nickname))
                                                .setNeutralButton("OK", null).setCancelable(true).show();
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        hideProgress();
                                        // After an accept, the pending list on the server has
                                        // changed, so it is fetched again; a failure here is
                                        // ignored and the old list stays.
                                        manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {
                                            @Override
                                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

                                            }

                                            @Override
                                            public void dataLoaded(JSONObject data) {
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                ((ContainerActivity) getActivity()).updateContactRequests(data);
                                                manager.getUserContacts(new DataAndErrorCallback<List<User>>() {
                                                    @Override
                                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

                                                    }

                                                    @Override
                                                    public void dataLoaded(List<User> data) {
                                                        Bundle b = new Bundle();
                                                        // After a successful accept the friend count, such
                                                        // as 5 for five contacts, is logged under
                                                        // "numberOfFriends".
                                                        b.putInt("numberOfFriends", data.size());
                                                        Utils.logAppInfo(getActivity(), b);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                GAUtils.sendEvent(getGATrackers(), "My_Account/Notifications", "Friend_Request/accept", "");
                            }
                        });
                        // Same flow as accept but for denial: on success only the pending requests
                        // are re-fetched and handed to ContainerActivity; there is no
                        // contact-count logging.
                        deny.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgress();
                                manager.denyUserFriendRequests(String.valueOf(initiatorCustomerId), new DataAndErrorCallback<JSONObject>() {
                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        hideProgress();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        new AlertDialog.Builder(getActivity()).setTitle(R.string.meetmyfriends_deny_request_error_title).setMessage(getString(R.string.meetmyfriends_deny_request_error, nickname))
                                                .setNeutralButton("OK", null).setCancelable(true).show();
                                    }

                                    @Override
                                    public void dataLoaded(JSONObject data) {
                                        hideProgress();
                                        manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {
                                            @Override
                                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

                                            }

                                            @Override
                                            public void dataLoaded(JSONObject data) {
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                ((ContainerActivity) getActivity()).updateContactRequests(data);
                                            }
                                        });
                                    }
                                });
                                GAUtils.sendEvent(getGATrackers(), "My_Account/Notifications", "Friend_Request/refuse", "");
                            }
                        });
                    }
                    else {
                        // History rows have no accept or deny buttons; the position is shifted
                        // down by requestCount to index into the history list.
                        boutons.setVisibility(View.GONE);
                        ContactHistory contactHistory = contactHistoryList.get(position - requestCount);
                        final String nickname = contactHistory.getNickname();
                        final long createdAt = contactHistory.getCreated();
                        final long receiverId = contactHistory.getReceiverId();
                        final long senderId = contactHistory.getSenderId();
                        final Picture px = contactHistory.getPicture();
                        if (StringUtils.isNotEmpty(nickname)) {
                            selectedUser.setNickname(nickname);
                            text.setText(Html.fromHtml(getString(R.string.meetmyfriends_request_accepted, nickname)));
                        }
                        if (px != null && StringUtils.isNotEmpty(px.getUrl())) {
                            selectedUser.setProfilePicture(px);
                        }
                        // The other party is whichever id is not the current user's, compared as
                        // strings because customer ids are strings: if the current user's id is
                        // "42" and senderId is 42, the receiver id is used, otherwise the sender
                        // id.
                        if(String.valueOf(senderId).equals(ContainerActivity.getCurrentUser().getCustomerId())) {
                            selectedUser.setCustomerId(String.valueOf(receiverId));
                        }
                        else {
                            selectedUser.setCustomerId(String.valueOf(senderId));
                        }
                        // A createdAt of 0 is treated as unknown, and the date text is not set.
                        if (createdAt != 0) {
                            date.setText(DateUtils.getTimeInThePast(getActivity(), createdAt));
                        }
                    }

                    // A picture counts as present only when it has a non-empty URL. The
                    // placeholder is swapped for the loaded image only in onResourceReady. Both
                    // listener methods return false, so Glide still handles the result itself and
                    // sets the image on the view.
                    if ((selectedUser.getProfilePicture() != null) && StringUtils.isNotEmpty(selectedUser.getProfilePicture().getUrl())) {
                        ImageUtils.loadImageIntoView(getActivity(), picture, selectedUser.getProfilePicture().getUrl(), 0, new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                nopicture.setVisibility(View.INVISIBLE);
                                picture.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }, new Transformation[0]);
                    } else {
                        // With no usable picture URL, the placeholder stays visible and the
                        // circular image view is hidden.
                        nopicture.setVisibility(View.VISIBLE);
                        picture.setVisibility(View.INVISIBLE);
                    }

                    // Opens AccountFragment for this row's user. The User is passed under the
                    // "user" key through putSerializable, so User has to be Serializable.
                    item.findViewById(R.id.notification_infos).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            URContainerFragment contactFragment = new AccountFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user", selectedUser);
                            contactFragment.setArguments(bundle);
                            ((ContainerActivity) getActivity()).changeMainFragment(contactFragment, true, true);
                        }
                    });
                    return item;
                }
            };
            // Each call installs a new adapter over the current static lists; the old adapter is
            // dropped.
            mlist.setAdapter(madapter);
        }
    }
}
