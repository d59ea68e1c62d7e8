/*
 * Adds a contacts layer to the map screen inherited from PlanFragment for a signed-in user. It
 * polls the contact list every 60 seconds and splits users from pushed position JSON into contacts
 * and non-contacts, which it draws as floor markers, per-floor lists and rows in a sliding
 * contacts panel over a blurred map snapshot. When the config enables the feature and the user has
 * no contacts, an invitation panel lets the user link Facebook, Twitter or Google through
 * GigyaManager and send contact requests to the friends found that way. A footer under a selected
 * contact offers join (route), follow (recenter) and profile actions, and selectedContactAction
 * records the chosen one. onCreate must run before afterSetContentView, because urapiManager is
 * only created there, and only when a user is connected.
 */
package com.pritalia.ui.fragment.meetme;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.datas.parser.UserPositionParser;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountAdapter;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.plan.PlanFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgRouteRequestStatus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map state used below, such as mconfig, settings, mSurfaceView, selectedContact,
 * userCurrentLocation, hasAccepted and the marker and floor helpers, comes from PlanFragment; the
 * fields declared here hold only the contacts layer.
 */
public class MeetMeFragment extends PlanFragment {

    /**
     * Tags set on the footer action buttons and their underlines; the shared click listener
     * matches views by these tags, and selectedContactAction stores the follow or join tag but
     * never the profile tag.
     */
    static final String TAG_VOIR_PROFIL = "profil";
    public static final String TAG_SUIVRE = "suivre";
    public static final String TAG_REJOINDRE = "rejoindre";

    private final static Logger logger = Logger.getLogger(MeetMeFragment.class);

    /**
     * Passed to showIncitationViewPager in place of a string resource to request a single
     * search-only page with no page indicator.
     */
    private static int NO_RESOURCE_ID = -1;

    private AccountAdapter accountAdapter;
    private URAPIManager urapiManager;
    /**
     * Read once in onCreate from the connection state. When false, urapiManager stays null and
     * afterSetContentView skips every contact setup step, so the API methods below are only
     * reachable for a connected user.
     */
    private boolean isMeetMeEnabled;
    /**
     * Replaced wholesale by each getListContacts response and handed to
     * positions.separateListPosition to decide which positioned users count as contacts.
     */
    private List<User> listUserContacts = new ArrayList<>();
    /**
     * Replaced on every successful parse in onContactsPositionReceived; its contact and
     * non-contact lists feed the markers, the panel rows, the other-users label and the active
     * count on the contact button.
     */
    private UserPositions positions = new UserPositions();
    /**
     * Customer ids with a pending contact request. getMyFriendRequests and addPeopleToContact
     * append to it; the invitation flow skips friends listed here and search rows for them are
     * flagged pending. Only contains() is used, so a repeated id changes nothing.
     */
    private List<String> listContactRequests = new ArrayList<>();

    /**
     * With an empty searchString the panel lists every positioned contact; otherwise addUserToList
     * builds rows from listSearchUserResult, split into contacts and other users.
     */
    private List<User> listSearchUserResult = new ArrayList<>();
    private String searchString = "";

    /**
     * Set only in afterSetContentView when the feature is enabled. refreshContactAndPositionInfos
     * and showMarkers check it because network and timer callbacks can reach them before the views
     * are bound.
     */
    private boolean contentViewSet = false;

    @BindView(R.id.meetme_info_message)
    TextView minfoText;

    @BindView(R.id.contacts )
    View contactLayout;

    @BindView(R.id.meetme_contacts)
    ListView listContacts;

    @BindView(R.id.layout_contact)
    RelativeLayout mcontactLayout;

    @BindView(R.id.btn_contact_text)
    TextView mContactBtnText;

    @BindView(R.id.incitation)
    View incitationLayout;

    @BindView(R.id.incitation_pager)
    ViewPager mpager;

    @BindView(R.id.incitation_text)
    TextView mtext;

    @BindView(R.id.incitation_list)
    ListView mlist;

    @BindView(R.id.incitation_circles)
    CirclePageIndicator mcircles;

    @BindView(R.id.incitation_slidingDrawer)
    SlidingDrawer mdrawer;

    @BindView(R.id.facebook)
    ImageView mfacebook;

    @BindView(R.id.facebook_off)
    ImageView mfacebookState;

    @BindView(R.id.twitter)
    ImageView mtwitter;

    @BindView(R.id.twitter_off)
    ImageView mtwitterState;

    @BindView(R.id.google_plus)
    ImageView mgooglePlus;

    @BindView(R.id.google_off)
    ImageView mgoogleState;

    @BindView(R.id.progressbar_facebook)
    ProgressBar mfacebookProgress;

    @BindView(R.id.progressbar_twitter)
    ProgressBar mtwitterProgress;

    @BindView(R.id.progressbar_google)
    ProgressBar mgoogleProgress;

    /**
     * The periodic contact poll started in afterSetContentView; onDestroy and onDetach cancel it
     * so that no further refresh is posted.
     */
    private TimerTask taskContacts;

    @BindView( R.id.toggle_other_users )
    CompoundButton toggleOtherUsers;

    @BindView(R.id.toggle_other_users_text)
    TextView otherUsers;

    @BindView(R.id.blurred_background)
    ImageView contactBlurredBackground;

    /**
     * Shared by the contacts panel and the invitation panel. toTop hides the toolbar when it ends;
     * toBottom sets both layouts GONE when it ends. Both raise ContainerActivity.blockInterraction
     * while they play.
     */
    private Animation toTop;
    private Animation toBottom;

    /**
     * Null until updateFriendsList first runs. The social-network listener checks this to choose
     * between building the list, which adds a header and footer, and only notifying a data change.
     */
    private BaseAdapter mincitationListAdapter;

    /**
     * Null, TAG_SUIVRE or TAG_REJOINDRE. addUserToList reads it to keep following or routing in
     * sync on each refresh, and onLocationChanged reads it to recompute the join route.
     */
    private String selectedContactAction = null;
    /**
     * Record whether the main and floor footers were visible when showContactFooter faded them
     * out, so that hideContactFooter restores only those.
     */
    private boolean mapFooterWasVisible = false;
    private boolean mapFooterFloorWasVisible = false;
    /**
     * Filled by addContactButton in the order join, follow, profile. The click listener and the
     * reset loop find entries by tag rather than by index.
     */
    private ArrayList<Button> listButtonsContactAction = null;
    private ArrayList<View> listUnderlineContactAction = null;

    /**
     * Friends from linked social networks who have no pending request. It backs the invitation
     * list adapter and only grows; the listener skips friends it already holds.
     */
    private List<User> incitationFriendsList = new ArrayList<>();
    /**
     * Last map snapshot taken when the contacts panel opens; it is blurred into
     * contactBlurredBackground.
     */
    private Bitmap mMapBitmap = null;

    /**
     * Constructeur obligatoire vide
     */
    public MeetMeFragment() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritalia.ui.fragment.plan.PlanFragment#getAnalyticsName()
     */
    @Override
    protected String getAnalyticsName() {
        return "Map";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritalia.ui.fragment.plan.PlanFragment#getAnalyticsActivityName()
     */
    @Override
    protected String getAnalyticsActivityName() {
        return "MeetMe";
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.pritalia.ui.fragment.plan.PlanFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Evaluated only at creation, so signing in later does not enable contacts on this
        // instance.
        isMeetMeEnabled = ContainerActivity.isUserConnected();
        if (isMeetMeEnabled) {
            GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
            // Built from the current user's customer id and the Gigya session token and secret.
            // Every contact, friend, visibility and request call below goes through this instance.
            urapiManager = new URAPIManager(getActivity(), ContainerActivity.getCurrentUser().getCustomerId(), gigyaManager.getSessionToken(),
                    gigyaManager.getSessionSecret());
        }
    }


    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        // Must follow super.afterSetContentView, which provides contentView; every @BindView field
        // is null until this line runs.
        ButterKnife.bind(this,contentView);

        // When the config enables the feature, the visibility and contact buttons are shown even
        // for a user who is not connected. Their click handlers then route that user to login.
        if (mconfig.hasMeetMyFriend()) {
            mvisibleBtn.setVisibility(View.VISIBLE);
            mcontactLayout.setVisibility(View.VISIBLE);
            updateVisibleButton();
        }
        if (isMeetMeEnabled) {
            contentViewSet = true;

            //connect geoloc service immediately
            if(StringUtils.isNotEmpty(mconfig.getGeolocTelmenoApiKey())) {
                GeolocationService.getInstance().connectService(getActivity().getApplicationContext(), (ContainerActivity) getActivity(), false);
            }

            // setFillAfter keeps the panel at its slid-in position after the animation; without it
            // the view would snap back to its layout position.
            toTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            toTop.setFillAfter(true);

            toTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Raised when the slide starts and lowered in onAnimationEnd, so the flag
                    // covers exactly the duration of the animation.
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation can finish after the fragment is detached, and then
                    // getActivity returns null.
                    if (getActivity() != null) {
                        ((ContainerActivity) getActivity()).hideToolbar();
                    }
                    ContainerActivity.blockInterraction = false;
                }
            });

            toBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            toBottom.setFillAfter(true);

            toBottom.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ContainerActivity.blockInterraction = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The filled-after slide is cleared before the GONE state is set. Both panels
                    // are hidden here because toBottom is shared and either panel may be the one
                    // sliding out.
                    contactLayout.clearAnimation();
                    contactLayout.setVisibility(View.GONE);
                    incitationLayout.clearAnimation();
                    incitationLayout.setVisibility(View.GONE);
                    ContainerActivity.blockInterraction = false;
                }
            });

            // Starts with no rows; addUserToList replaces its content through refresh on each
            // contact or position update.
            accountAdapter = new AccountAdapter(getActivity(), new ArrayList<AccountRowBean>(), MeetMeFragment.this);
            listContacts.setAdapter(accountAdapter);

            // The first fetch runs about 100 ms from now and then once every 60 seconds.
            getListContactsPeriodically(60);

            initToggle();
            initContactFooter();

            // Récupère ma liste de requêtes en attente et diffusions
            getMyFriendRequests();

            if (mconfig.hasMeetMyFriend()) {
                // Used as a one-second delayed call on the main thread: ticks are ignored and
                // initIncitation runs in onFinish.
                new CountDownTimer(1000, 500) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        initIncitation();
                    }
                }.start();
            }
        }
    }

    @Override
    public void onPause() {
        // Undoes the overlay and transparent toolbar that onResume applies, so that other screens
        // get a normal, opaque toolbar.
        super.onPause();
        ((ContainerActivity)getActivity()).restoreToolBar();
        ((ContainerActivity)getActivity()).removeToolbarOverlay();
        ((ContainerActivity)getActivity()).getToolbarState().isOverlay = false;
        ((ContainerActivity)getActivity()).setToolbarTransparency(255);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the contacts panel was open when the screen paused, the toolbar stays hidden as
        // toTop's end left it.
        if(contactLayout.getVisibility() == View.VISIBLE){
            ((ContainerActivity)getActivity()).hideToolbar();
        }
        ((ContainerActivity)getActivity()).setToolbarOverlay();
        ((ContainerActivity)getActivity()).getToolbarState().isOverlay = true;
        ((ContainerActivity)getActivity()).setToolbarTransparency(0);

        // showListContacts sets "showFriends" when it sends a signed-out user to login. Back here,
        // the panel opens once and the flag is removed so that it does not open again.
        if (settings.getBoolean("showFriends", false)) {
            settings.edit().remove("showFriends").apply();
            showListContacts();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the task stops further posts of getListContacts; navigation and the bubble
        // are cleaned up only when the feature is configured.
        if (taskContacts != null) {
            taskContacts.cancel();
        }
        if (mconfig.hasMeetMyFriend()) {
            stopCurrentNavigation();
            hideMeetMeBubble();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (taskContacts != null) {
            taskContacts.cancel();
        }
    }


    /**
     * Fetches the contacts and, only when the list is empty (not null), prepares and slides up the
     * invitation panel. It reads which providers are linked from the "gigya" preferences, sets the
     * footer text and buttons, and either shows the carousel or fetches social friends, filtering
     * out those already requested.
     */
    public void initIncitation() {
        urapiManager.getUserContacts(new DataAndErrorCallback<List<User>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Impossible de charger la liste des contacts dans MeetMe: " + errorMessage);
            }

            @Override
            public void dataLoaded(final List<User> data) {
                if (!MeetMeFragment.this.isAdded()) {
                    return;
                }
                // A null list and a non-empty list both leave the invitation panel hidden.
                if (data != null && data.size() == 0) {
                    final GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
                    // Mode 0 is private mode. Keys are provider names stored as true once linked.
                    final SharedPreferences preferences = getActivity().getSharedPreferences("gigya", 0);
                    // With no provider key stored, user info is requested to learn the linked
                    // providers. The flags read just below do not wait for this asynchronous
                    // response, so what it stores is seen by later reads.
                    if (!preferences.contains(GigyaManager.Provider.FACEBOOK.getName()) &&
                            !preferences.contains(GigyaManager.Provider.TWITTER.getName()) &&
                            !preferences.contains(GigyaManager.Provider.GOOGLE.getName()) &&
                            !preferences.contains(GigyaManager.Provider.SITE.getName())) {
                        gigyaManager.getUserInfo(new GSResponseListener() {
                            @Override
                            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                                logger.d("gsResponse initSocialServices = " + gsResponse.getResponseText());
                                if (gsResponse.getErrorCode() != 0) {
                                    logger.e("Requête échouée : getUserInfo" + gsResponse);
                                } else {
                                    // The response lists providers as a comma-separated string,
                                    // and each name becomes a true flag under its own key.
                                    String[] providers = gsResponse.getString("providers", "").split(",");
                                    for (String provider : providers) {
                                        preferences.edit().putBoolean(provider, true).apply();
                                    }
                                }
                            }
                        });
                    }
                    // A missing key reads as false, meaning not linked.
                    final boolean hasFacebook = preferences.getBoolean(GigyaManager.Provider.FACEBOOK.getName(), false);
                    final boolean hasTwitter = preferences.getBoolean(GigyaManager.Provider.TWITTER.getName(), false);
                    final boolean hasGoogle = preferences.getBoolean(GigyaManager.Provider.GOOGLE.getName(), false);
                    updateIncitationText(hasFacebook, hasTwitter, hasGoogle);
                    // With no network linked there is nothing to look up, so only the carousel is
                    // shown, starting with the first incitement text.
                    if (!hasFacebook && !hasTwitter && !hasGoogle) {
                        showIncitationViewPager(R.string.incitement_carrousel_text_0);
                    } else {
                        // At least one network is linked, so friends are looked up for the
                        // configured centre id.
                        urapiManager.getUserFriends(getString(R.string.conf_centre_id), new DataAndErrorCallback<List<User>>() {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                logger.e("Requête échouée : getUserFriends\n" + errorMessage);
                            }

                            @Override
                            public void dataLoaded(List<User> friends) {
                                // No friends found: with all three networks linked only search is
                                // left to suggest; otherwise the page says friends don't have the
                                // app, prompting the user to link more networks.
                                if (friends.size() == 0) {
                                    if (hasFacebook && hasTwitter && hasGoogle) {
                                        //Show search mode only
                                        showIncitationViewPager(NO_RESOURCE_ID);
                                    } else {
                                        showIncitationViewPager(R.string.android_incitement_friends_have_not_app);
                                    }
                                } else {
                                    // The request list is refetched when empty, but that call is
                                    // asynchronous, so the loop below filters against whatever ids
                                    // are present now.
                                    if(listContactRequests == null || listContactRequests.size() == 0){
                                        getMyFriendRequests();
                                    }
                                    // For example, friends A, B and C with a pending request to B
                                    // put A and C into the list.
                                    for (User friend : friends) {
                                        if (!listContactRequests.contains(friend.getCustomerId())) {
                                            incitationFriendsList.add(friend);
                                        }
                                    }
                                    // Every friend found already has a pending request, so the
                                    // carousel explains that instead of showing an empty list.
                                    if (incitationFriendsList.size() == 0) {
                                        showIncitationViewPager(R.string.android_incitement_friends_all_requested);
                                    } else {
                                        updateFriendsList();
                                    }
                                }
                            }
                        });
                    }
                    // Runs right away in the empty-contacts branch, so the panel slides up while
                    // the friends lookup may still be in progress.
                    updateSocialNetworkButtons(hasFacebook, hasTwitter, hasGoogle);
                    showIncitation();
                }
            }
        });
    }

    /**
     * For each network not yet linked, a tap shows its spinner and asks Gigya to add that service,
     * with the result handled by createListenerForSocialNetwork. Linked networks show the "on"
     * drawable and lose their click listener. The analytics event is sent at tap time, before the
     * result is known.
     */
    public void updateSocialNetworkButtons(final boolean hasFacebook, final boolean hasTwitter, final boolean hasGoogle) {
        final GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        if (!hasFacebook) {
            mfacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mfacebookProgress.setVisibility(View.VISIBLE);
                    GSResponseListener listener = createListenerForSocialNetwork(mfacebook, mfacebookProgress, mfacebookState);
                    gigyaManager.addSocialService(GigyaManager.Provider.FACEBOOK, listener);
                    GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Success", GigyaManager.Provider.FACEBOOK.toString());
                }
            });
        } else {
            // A linked network can't be added again, so its click listener is removed as well.
            mfacebookState.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
            mfacebook.setOnClickListener(null);
        }
        if (!hasTwitter) {
            mtwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mtwitterProgress.setVisibility(View.VISIBLE);
                    GSResponseListener listener = createListenerForSocialNetwork(mtwitter, mtwitterProgress, mtwitterState);
                    gigyaManager.addSocialService(GigyaManager.Provider.TWITTER, listener);
                    GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Success", GigyaManager.Provider.TWITTER.toString());
                }
            });
        } else {
            mtwitterState.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
            mtwitter.setOnClickListener(null);
        }
        if (!hasGoogle) {
            mgooglePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mgoogleProgress.setVisibility(View.VISIBLE);
                    GSResponseListener listener = createListenerForSocialNetwork(mgooglePlus, mgoogleProgress, mgoogleState);
                    gigyaManager.addSocialService(GigyaManager.Provider.GOOGLE, listener);
                    GAUtils.sendEvent(getGATrackers(), "Map", "Geolocate/Success", GigyaManager.Provider.GOOGLE.toString());
                }
            });
        } else {
            mgoogleState.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
            mgooglePlus.setOnClickListener(null);
        }
    }

    /**
     * Builds the handler for one addSocialService result. It hides the spinner, and on success
     * marks the returned providers as linked and disables that button. It then re-reads all three
     * flags to update the footer text and, after two seconds, fetches friends again and merges the
     * new ones into incitationFriendsList.
     */
    public GSResponseListener createListenerForSocialNetwork(final ImageView button, final ProgressBar progress, final ImageView state) {
        return new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                ((ContainerActivity) getActivity()).hideToolbar();
                // The same "gigya" preferences file that initIncitation reads, so flags written
                // here are seen by later invitation checks.
                final SharedPreferences preferences = getActivity().getSharedPreferences("gigya", 0);
                logger.d("gsRespondse = " + gsResponse.getResponseText());
                progress.setVisibility(View.GONE);
                // On error the flags stay unchanged, but the text update and friend refresh below
                // still run on the stored flags.
                if (gsResponse.getErrorCode() != 0) {
                    logger.e("Requête échouée : addSocialService" + gsResponse);
                } else {
                    state.setImageDrawable(getResources().getDrawable(R.drawable.social_connect_on));
                    String[] providers = gsResponse.getString("providers", "").split(",");
                    for (String provider : providers) {
                        preferences.edit().putBoolean(provider, true).apply();
                    }
                    button.setOnClickListener(null);
                }
                // The flags are read after this response is stored, so the network just linked is
                // included.
                final boolean hasFacebook = preferences.getBoolean(GigyaManager.Provider.FACEBOOK.getName(), false);
                final boolean hasTwitter = preferences.getBoolean(GigyaManager.Provider.TWITTER.getName(), false);
                final boolean hasGoogle = preferences.getBoolean(GigyaManager.Provider.GOOGLE.getName(), false);
                updateIncitationText(hasFacebook, hasTwitter, hasGoogle);
                // A two-second CountDownTimer used as a delay on the main thread before the
                // friends query.
                new CountDownTimer(2000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        urapiManager.getUserFriends(getString(R.string.conf_centre_id),
                                new DataAndErrorCallback<List<User>>() {
                                    @Override
                                    public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                        logger.e("Requête échouée : getUserFriends\n" + errorMessage);
                                    }

                                    @Override
                                    public void dataLoaded(List<User> friends) {
                                        // The fragment may be gone after the delay and the network
                                        // call, and the views and getActivity used below need it
                                        // attached.
                                        if (MeetMeFragment.this.isAdded()) {
                                            if (friends.size() == 0) {
                                                mlist.setVisibility(View.GONE);
                                                if (hasFacebook && hasTwitter && hasGoogle) {
                                                    //Show search mode only
                                                    showIncitationViewPager(NO_RESOURCE_ID);
                                                } else {
                                                    showIncitationViewPager(R.string.android_incitement_friends_have_not_app);
                                                }
                                                Toast.makeText(getActivity(), getString(R.string.incitement_zero_friend_added), Toast.LENGTH_SHORT).show();
                                            } else {
                                                // Friends were found, so the carousel and its
                                                // indicator are hidden in favour of the list.
                                                mpager.setVisibility(View.GONE);
                                                mcircles.setVisibility(View.GONE);
                                                if(listContactRequests == null || listContactRequests.size() == 0){
                                                    getMyFriendRequests();
                                                }
                                                // Counting before and after the merge gives the
                                                // toast number. With A, B and C already listed and a
                                                // response of A, B, C, D and E where E is pending,
                                                // only D is added: 4 - 3 = 1.
                                                int previousListSize = incitationFriendsList.size();
                                                for (User friend : friends) {
                                                    if (!listContactRequests.contains(friend.getCustomerId())
                                                            && !incitationFriendsList.contains(friend)) {
                                                        incitationFriendsList.add(friend);
                                                    }
                                                }
                                                // Zero or less means nothing new, because the list
                                                // only grows through this loop.
                                                int numberOfNewFriends = incitationFriendsList.size() - previousListSize;
                                                if (numberOfNewFriends <= 0) {
                                                    Toast.makeText(getActivity(), getString(R.string.incitement_zero_friend_added), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(getActivity(), getString(R.string.incitement_contact_many, numberOfNewFriends), Toast.LENGTH_SHORT).show();
                                                }
                                                if (incitationFriendsList.size() == 0) {
                                                    mlist.setVisibility(View.GONE);
                                                    showIncitationViewPager(R.string.android_incitement_friends_all_requested);
                                                } else {
                                                    // The header and footer are added only on the first
                                                    // build; after that a data change is enough because
                                                    // the adapter reads incitationFriendsList directly.
                                                    if (mincitationListAdapter == null) {
                                                        updateFriendsList();
                                                    } else {
                                                        mincitationListAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                        );
                    }
                }.start();
            }
        };
    }

    /**
     * Adds a header and a 180 dp blank footer to mlist, installs a scroll listener that opens the
     * sliding drawer at the bottom of the list, and sets an adapter over incitationFriendsList.
     * Each call adds another header and footer, so callers build it once and then only notify.
     */
    public void updateFriendsList() {
        View mheader = getActivity().getLayoutInflater().inflate(R.layout.meetme_incitation_list_header, null);
        mlist.addHeaderView(mheader);
        View emptyFooter = new View(getActivity());
        // 180 dp converted to pixels for the current density; at density 2.0 this gives 360 px of
        // blank space so the last rows can scroll above the drawer.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
        emptyFooter.setMinimumHeight(height);
        mlist.addFooterView(emptyFooter);
        // The drawer opens when the last item is visible and closes when it scrolls away. Counts
        // include the header and footer: with 10 items, the first visible at 6 and 4 visible, 6 +
        // 4 >= 10 opens it.
        mlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list never toggles the drawer.
                if (totalItemCount > 0) {
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount && !mdrawer.isOpened()) {
                        mdrawer.animateOpen();
                    } else {
                        if ((firstVisibleItem + visibleItemCount) < totalItemCount && mdrawer.isOpened()) {
                            mdrawer.animateClose();
                        }
                    }
                }
            }
        });
        // Rows come from incitationFriendsList by position. getItem and getItemId return fixed
        // placeholders that the row code doesn't read.
        mincitationListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return incitationFriendsList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ListView wraps this adapter when it has a header, so positions here already
                // exclude the header row.
                final User friend = incitationFriendsList.get(position);
                View item = convertView;
                // A recycled row is reused as is; otherwise the layout is inflated without a
                // parent.
                if (item == null) {
                    item = getActivity().getLayoutInflater().inflate(R.layout.meetme_incitation_item, null);
                }
                TextView text = (TextView) item.findViewById(R.id.incitation_friends_name);
                final ImageView nopicture = (ImageView) item.findViewById(R.id.incitation_item_no_picture);
                final CircleImageView picture = (CircleImageView) item.findViewById(R.id.incitation_item_picture);
                final ImageButton button = (ImageButton) item.findViewById(R.id.incitation_add_button);
                text.setText(friend.getNickname());
                // The photo is loaded only when a profile picture exists. Once the image is ready
                // the placeholder is hidden; returning false lets Glide still set the drawable
                // into the view.
                if (friend.getProfilePicture() != null) {
                    ImageUtils.loadImageIntoView(getActivity(), picture, friend.getProfilePicture().getUrl(), 0, new RequestListener<String, GlideDrawable>() {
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
                }
                // The row's button goes to addPeopleToContact so that it can switch to the pending
                // look on success.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPeopleToContact(friend.getCustomerId(), friend.getNickname(), button);
                    }
                });
                return item;
            }
        };
        mlist.setAdapter(mincitationListAdapter);
    }

    /**
     * Opens the drawer and shows a carousel of text pages: one search-only page for
     * NO_RESOURCE_ID, otherwise two pages, the given text followed by the second carousel text.
     * The dot indicator is bound only to the two-page carousel.
     */
    public void showIncitationViewPager(final int stringResourceId) {
        mdrawer.open();
        mpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Page count: 1 for search-only, else 2.
                return stringResourceId == NO_RESOURCE_ID ? 1 : 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new TextView (white, centered, 22 dip) added to the pager and
                // returned as its own key object.
                TextView text = new TextView(getActivity());
                if(stringResourceId == NO_RESOURCE_ID){
                    text.setText(R.string.android_incitement_only_research);
                }else{
                    if (position == 0) {
                        text.setText(stringResourceId);
                    } else {
                        text.setText(R.string.incitement_carrousel_text_2);
                    }
                }
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                container.addView(text);
                return text;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the view itself, so identity comparison is enough.
                return view == object;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });
        // A single page needs no dots, so the indicator is hidden and left unbound.
        if(stringResourceId != NO_RESOURCE_ID) {
            mcircles.setViewPager(mpager);
            mcircles.setVisibility(View.VISIBLE);
        }else{
            mcircles.setVisibility(View.GONE);
        }
    }


    public void addPeopleToContact(final String contactCustomerId, final String contactName, final ImageView button) {
        // ADD_CONTACT is passed as is to processContactAction. On success the id is added to
        // listContactRequests, so later friend lists and search rows treat this customer as
        // pending.
        urapiManager.processContactAction(Const.ADD_CONTACT, contactCustomerId, new DataAndErrorCallback<JSONObject>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Error processContactAction: " + errorMessage);
                // The error dialog is shown only while the fragment is attached, since it needs
                // the activity.
                if (MeetMeFragment.this.isAdded()) {
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setNeutralButton(R.string.label_ok, null)
                            .setMessage(R.string.meetmyfriends_add_error)
                            .show();
                }
            }

            @Override
            public void dataLoaded(JSONObject data) {
                // On success the button turns into a disabled pending icon with no click listener,
                // so the same request can't be sent twice from this row.
                if (MeetMeFragment.this.isAdded()) {
                    button.setImageResource(R.drawable.add_meetme_pending);
                    button.setBackgroundResource(R.drawable.btn_prehome_not_enable);
                    button.setOnClickListener(null);
                    listContactRequests.add(contactCustomerId);
                    Toast.makeText(getActivity(), getString(R.string.meetmyfriends_add_confirmed, contactName), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Chooses the footer text from the linked networks: all three linked gives the all-providers
     * text, none gives the no-provider text, and any mix (such as Facebook only) gives the
     * some-providers text.
     */
    public void updateIncitationText(boolean hasFacebook, boolean hasTwitter, boolean hasGoogle) {
        if (hasFacebook && hasTwitter && hasGoogle) {
            mtext.setText(R.string.incitement_footer_all_providers);
        } else {
            if (!hasFacebook && !hasTwitter && !hasGoogle) {
                mtext.setText(R.string.incitement_footer_no_provider);
            } else {
                mtext.setText(R.string.incitement_footer_some_providers);
            }
        }
    }

    /**
     * The layout must be visible before the slide starts; toTop's end then hides the toolbar.
     */
    public void showIncitation() {
        incitationLayout.setVisibility(View.VISIBLE);
        incitationLayout.startAnimation(toTop);
    }

    /**
     * Restores the toolbar and slides the invitation panel down only if it is visible; toBottom's
     * end sets it GONE.
     */
    @OnClick( 2131624814 )
    public void hideIncitation() {
        ((ContainerActivity) getActivity()).restoreToolBar();
        if(incitationLayout != null && incitationLayout.getVisibility() == View.VISIBLE){
            incitationLayout.startAnimation(toBottom);
        }
    }

    /**
     * Handles the contact button in three cases. A signed-out user gets the login pages and the
     * "showFriends" flag so the panel opens on return. A user who hasn't accepted the terms is
     * sent to MeetMeAcceptationFragment. Otherwise the panel slides up, rows are refreshed, and a
     * blurred map snapshot fades in behind it.
     */
    @OnClick( R.id.btn_contact )
    public void showListContacts() {
        GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Show_Friends/Select", ContainerActivity.isUserConnected() ? "connected" : "not_connected");
        // Only this path sets "showFriends"; onResume consumes it after login.
        if (!ContainerActivity.isUserConnected()) {
            final List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createMeetMyFriendsPages(getActivity());
            showLoginIncitation(pages, Const.LOGIN_MEET_MY_FRIENDS);
            settings.edit().putBoolean("showFriends", true).apply();
            GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Set_Up/Prehome", "");
        } else if (!hasAccepted) {
            ((ContainerActivity) getActivity()).changeMainFragment(new MeetMeAcceptationFragment(), false);
        } else {

            // The old snapshot is replaced by an empty drawable so it doesn't show while a new one
            // is captured.
            contactBlurredBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty));
            contactLayout.setVisibility(View.VISIBLE);
            contactLayout.startAnimation(toTop);
            refreshContactAndPositionInfos();
            listContacts.setSelection(0);

            // The background task only posts work to the UI thread: first the map capture into
            // mMapBitmap, then, if a bitmap is present, the blur into contactBlurredBackground and
            // a one-second fade-in.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {


                    // Capture errors, including running out of memory, are logged and leave
                    // mMapBitmap unchanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mMapBitmap = mSurfaceView.captureToBitmap().get();
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                logger.e("Probleme de generation d'une bitmap a partir de la SurfaceView", e);
                            } catch (CancellationException e) {
                                logger.e("Annulé avant d'avoir pu etre utilisé", e);
                            }
                        }
                    });

                    // The bitmap is copied to a final local so the posted runnable can use it.
                    if (mMapBitmap != null) {
                        final Bitmap finalMapBitmap = mMapBitmap;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageUtils.showOverlayViewWithBlurredBackground(finalMapBitmap, contactBlurredBackground, getActivity());

                                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                fadeIn.setDuration(1000);
                                fadeIn.setFillAfter(true);
                                contactBlurredBackground.setAnimation(fadeIn);
                            }
                        });
                    }

                    return null;
                }
            }.execute();


            // The analytics label is the number of contacts in the current position data.
            GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Show_Friends/Connected", String.valueOf(positions.getListPositionsContacts().size()));
        }
    }


    /**
     * Hides the keyboard, restores the toolbar and slides the contacts panel down only if it is
     * visible; the back handler also uses this.
     */
    @OnClick( 2131624806 )
    public void hideListContacts() {
        ((ContainerActivity) getActivity()).hideSoftKeyboard();
        ((ContainerActivity) getActivity()).restoreToolBar();
        if(contactLayout != null && contactLayout.getVisibility() == View.VISIBLE){
            contactLayout.startAnimation(toBottom);
        }
    }

    /**
     * Shows the info text briefly: a one-second fade-in, then, when it ends, a one-second fade-out
     * that starts after a further one-second offset. That is about three seconds in all, and
     * fill-after leaves the text transparent at the end.
     */
    public void fadeInfoAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The fade-out is chained from the fade-in's end instead of being started together, so
            // the two don't overlap.
            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(1000);
                fadeOut.setFillAfter(true);
                fadeOut.setStartOffset(1000);
                minfoText.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        minfoText.startAnimation(fadeIn);
    }

    /**
     * The eye button uses the same gating as showListContacts (login pages, then acceptance) but
     * sets no "showFriends" flag. For an accepted user it flips visibility based on the stored
     * "mmVisibilityAuto" value.
     */
    @OnClick( R.id.bouton_user_visible )
    void visibleClick() {
        if (!ContainerActivity.isUserConnected()) {
            final List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createMeetMyFriendsPages(getActivity());
            showLoginIncitation(pages, Const.LOGIN_MEET_MY_FRIENDS);
        } else {
            if (!hasAccepted) {
                ((ContainerActivity) getActivity()).changeMainFragment(new MeetMeAcceptationFragment(), false);
            } else {
                // Currently visible, so the server is asked to turn visibility off; the local
                // flag, icon and text change only after a success with an empty error message.
                if (settings.getBoolean("mmVisibilityAuto", false)) {
                    urapiManager.changeUserVisibilityPreferences(false, new DataAndErrorCallback<Preferences>() {
                        @Override
                        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                            logger.e("Impossible de mettre à jour les préférences utilisateur : " + errorMessage);

                            if (MeetMeFragment.this.isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void dataLoaded(Preferences data) {
                            if (MeetMeFragment.this.isAdded()) {
                                // A response can arrive without failing and still carry an error
                                // message, so both paths end in the same error toast.
                                if (StringUtils.isEmpty(data.getErrorMessage())) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("mmVisibilityAuto", false);
                                    editor.commit();
                                    mvisibleBtn.setImageResource(R.drawable.ico_eye_off);
                                    minfoText.setTextColor(getResources().getColor(R.color.TXT_WHITE));
                                    // The message depends on whether a location is known yet: not
                                    // visible now, or won't be visible.
                                    if (userCurrentLocation != null) {
                                        minfoText.setText(getString(R.string.meetmyfriends_not_visible));
                                    } else {
                                        minfoText.setText(getString(R.string.meetmyfriends_will_not_be_visible));
                                    }
                                    fadeInfoAnimation();
                                    // The user is marked inactive once the server has accepted
                                    // visibility off.
                                    toggleUserActiveStatus(false);
                                } else {
                                    logger.e("Impossible de mettre à jour les préférences utilisateur: " + data.getErrorMessage());

                                    Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    // This event is sent as soon as the request is made, before the server
                    // answers.
                    GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Visibility/Set", "off");
                } else {
                    setVisibilityAutoOn(true);

                    GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Visibility/Set", "on");
                }
            }
        }
    }

    /**
     * Asks the server to make the user visible and, on a success with an empty error message,
     * stores "mmVisibilityAuto" as true, shows the eye-on icon and sets the info text.
     * showNotification decides whether the text fades in.
     */
    public void setVisibilityAutoOn(final boolean showNotification) {
        urapiManager.changeUserVisibilityPreferences(true, new DataAndErrorCallback<Preferences>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Impossible de mettre à jour les préférences utilisateur : " + errorMessage);

                if (MeetMeFragment.this.isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void dataLoaded(Preferences data) {
                if (MeetMeFragment.this.isAdded()) {
                    if (StringUtils.isEmpty(data.getErrorMessage())) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("mmVisibilityAuto", true);
                        editor.commit();
                        mvisibleBtn.setImageResource(R.drawable.ico_eye_on);
                        minfoText.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                        // Callers can pass false to update the state without the fade.
                        if (showNotification) {
                            fadeInfoAnimation();
                        }
                        // Active status is switched on only when a location is known; otherwise
                        // the text announces future visibility.
                        if (userCurrentLocation != null) {
                            toggleUserActiveStatus(true);
                            minfoText.setText(getString(R.string.meetmyfriends_visible));
                        } else {
                            minfoText.setText(getString(R.string.meetmyfriends_will_be_visible));
                        }
                    } else {
                        logger.e("Impossible de mettre à jour les préférences utilisateur: " + data.getErrorMessage());

                        Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches contacts and, if still attached, replaces listUserContacts, logs the count, resets
     * the per-floor adapters and rebuilds the panel and counts. Failures are only logged, and the
     * previous list stays.
     */
    private void getListContacts() {
        urapiManager.getUserContacts(new DataAndErrorCallback<List<User>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("Impossible de charger la liste des contacts dans MeetMe: " + errorMessage);
            }

            @Override
            public void dataLoaded(List<User> data) {
                if (MeetMeFragment.this.isAdded()) {
                    // The response is kept as is; refreshContactAndPositionInfos re-separates
                    // positions against it.
                    listUserContacts = data;

                    Bundle b = new Bundle();
                    b.putInt("numberOfFriends", listUserContacts.size());
                    Utils.logAppInfo(getActivity(), b);

                    // The adapters are reset before the refresh so that addUserToList can place
                    // active contacts on their floors again.
                    reinitializePuissanceQuatreAdapters();
                    refreshContactAndPositionInfos();
                }
            }
        });
    }

    /**
     * Polls contacts every interval seconds. The Timer runs the task on its own thread, and the
     * Handler created here on the main thread brings getListContacts back to it. For interval 60
     * the period is 60 * 1000 = 60000 ms, with the first run after 100 ms.
     */
    private void getListContactsPeriodically(int interval) {
        final Handler handler = new Handler();
        Timer timer = new Timer();

        taskContacts = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getListContacts();
                    }
                });
            }
        };

        // The Timer object is not kept; the task is cancelled through taskContacts.
        timer.schedule(taskContacts, 100, interval * 1000);
    }

    /**
     * Restores the "otherUsers" switch from preferences and then listens for changes. A change
     * saves the value and, once the map is loaded, adds or removes the non-contact markers right
     * away.
     */
    private void initToggle() {

        // The listener is cleared before setChecked so restoring the saved state does not save it
        // again or send an analytics event.
        toggleOtherUsers.setOnCheckedChangeListener(null);

        toggleOtherUsers.setChecked(settings.getBoolean("otherUsers", false));

        toggleOtherUsers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("otherUsers", b);
                editor.commit();

                // Before the map loads, only the preference changes; showMarkers applies it on the
                // next position update.
                if (isMapLoaded) {
                    List<User> listNonContacts = positions.getListPositionsNonContacts();
                    for (int i = 0; i < listNonContacts.size(); i++) {
                        User u = listNonContacts.get(i);
                        if (!b) {
                            deleteMarker(u.getCustomerId());
                        } else {
                            String lLayer = getFloor(u.getZ());
                            addMarker(lLayer, getLocationFromUtilisateur(u), u, true);
                        }
                    }
                }

                // The analytics label joins the new state and the non-contact count, for example
                // "on/4".
                GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Show_Friends/Other_Users/Select", b ? "on/" + positions.getListPositionsNonContacts().size() : "off/" + positions.getListPositionsNonContacts().size());
            }
        });

    }

    /**
     * Rebuilds everything that depends on positions: it splits positions against listUserContacts,
     * sorts contacts, refills the activity's shared id-to-Location map, updates the other-users
     * label, rebuilds the panel rows and sets the active count on the contact button. It does
     * nothing before the views are bound or while detached.
     */
    public void refreshContactAndPositionInfos() {

        if (contentViewSet && MeetMeFragment.this.isAdded()) {
            // Contacts and non-contacts are decided by listUserContacts, so a new contact list
            // changes the split without new position data.
            positions.separateListPosition(listUserContacts, this);
            List<User> listContacts = positions.getListPositionsContacts();
            List<User> listNonContacts = positions.getListPositionsNonContacts();

            // The sort uses User's natural ordering and fixes the row order of the contacts
            // section.
            Collections.sort(listContacts);

            HashMap<String, Location> listContactsPosition = ((ContainerActivity) getActivity()).getListUserContactsWithLocation();
            // The map belongs to ContainerActivity and is cleared first, so contacts who dropped
            // out keep no stale entry.
            listContactsPosition.clear();
            for (User u : listContacts) {
                // Coordinates are stored as x to longitude, y to latitude and z to altitude.
                Location l = new Location("");
                l.setLongitude(u.getX());
                l.setLatitude(u.getY());
                l.setAltitude(u.getZ());
                listContactsPosition.put(u.getCustomerId(), l);
            }

            // The current user is added under their own customer id only when a location is known.
            if (userCurrentLocation != null) {
                listContactsPosition.put(ContainerActivity.getCurrentUser().getCustomerId(), userCurrentLocation);
            }

            logger.d("Nouvelles positions : " + listContacts.size() + " contacts & " + listNonContacts.size() + " non contacts");

            otherUsers.setText(getString(R.string.meetmyfriends_map_filter_other_users, listNonContacts.size()));

            // Without a search every positioned contact is listed; with one, rows come from the
            // search results.
            if (StringUtils.isEmpty(searchString)) {
                addUserToList(listContacts, listContacts);
            } else {
                addUserToList(listSearchUserResult, listContacts);
            }

            // The button shows the active-user count from the position data, not the size of the
            // contact list.
            mContactBtnText.setText(Integer.toString(positions.getNumberActiveUsers()));
        }

    }

    /**
     * Builds the panel rows: a header and contact rows, then a header and non-contact rows, each
     * section only when non-empty. For contacts A and B with search results A and X, A becomes a
     * contact row and X a non-contact row, under headers counting 1 and 1. Contact rows also
     * register photos, update floor lists and keep follow or join in sync for the selected
     * contact.
     */
    private void addUserToList(List<User> list, List<User> listContacts) {

        List<AccountRowBean> listRows = new ArrayList<>();

        List<AccountRowBean> contacts = new ArrayList<>();
        List<AccountRowBean> nonContacts = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            User u = list.get(i);
            // With no search, each user in the list is a contact, since the list is listContacts;
            // with a search, only results that are also contacts qualify.
            if ((listSearchUserResult.contains(u) && listContacts.contains(u)) || StringUtils.isEmpty(searchString)) {
                // indexOf relies on User.equals; the contact entry is used instead of the search
                // entry because it carries the position fields.
                int index = listContacts.indexOf(u);
                u = listContacts.get(index);

                contacts.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
                if (u.getProfilePicture() != null) {
                    addContactImage(u.getCustomerId(), u.getProfilePicture().getUrl());
                }

                if (u.isActive()) {
                    refreshPuissanceQuatre(u);
                }

                // For the selected contact: when following, an active contact recenters the map
                // and an inactive one closes the bubble; when joining, an active contact gets a
                // new route and an inactive one stops navigation and closes the bubble.
                if(selectedContact != null && selectedContact.getCustomerId().equals(u.getCustomerId())){
                    if(TAG_SUIVRE.equals(selectedContactAction)){
                        if(selectedContact.isActive()){
                            centerMapToPosition(getLocationFromUtilisateur(u));
                        }
                        else{
                        	hideMeetMeBubble();
                        }
                    }
                    else if(TAG_REJOINDRE.equals(selectedContactAction)){
                        if(selectedContact.isActive()){
                            refreshNavigationRoute();
                        }
                        else{
                        	stopCurrentNavigation();
                            hideMeetMeBubble();
                        }
                    }
                }
            }

            else if (listSearchUserResult.contains(u) && !listContacts.contains(u) && StringUtils.isNotEmpty(searchString) &&
                    !u.equals(getUtilisateur())) {
                // A search result already requested is flagged pending, so its row can show that
                // state.
                if (listContactRequests.contains(u.getCustomerId())) {
                    u.setPendingContactRequest(true);
                }

                nonContacts.add(new AccountRowBean(u, Const.ACCOUNT_NON_CONTACT));
            }
        }

        // Header names embed the section size, for example "my contacts" with 2.
        if (!contacts.isEmpty()) {
            AccountRowBean contactHeader = new AccountRowBean(Const.ACCOUNT_SEARCH_HEADER);
            contactHeader.setName(getString(R.string.android_meetmyfriends_my_contacts, contacts.size()));

            listRows.add(contactHeader);
            listRows.addAll(contacts);
        }
        if (!nonContacts.isEmpty()) {
            AccountRowBean nonContactHeader = new AccountRowBean(Const.ACCOUNT_SEARCH_HEADER);
            nonContactHeader.setName(getString(R.string.android_meetmyfriends_other_contacts_found, nonContacts.size()));

            listRows.add(nonContactHeader);
            listRows.addAll(nonContacts);
        }

        // The adapter receives a newly built list on each call.
        accountAdapter.refresh(listRows);
    }

    /**
     * Position updates are ignored unless the fragment is resumed. A parse error is logged and
     * keeps the previous positions, because positions is only assigned when parse returns.
     */
    public void onContactsPositionReceived(JSONObject json) {
        if (isResumed()) {
            logger.d("onContactsPositionReceived: " + json.toString());

            UserPositionParser parser = new UserPositionParser();

            try {
                // The whole position set is replaced, so users absent from this update disappear
                // from the lists.
                positions = parser.parse(json);

                refreshContactAndPositionInfos();
                showMarkers();
            } catch (JSONException e) {
                logger.e("Erreur sur le parsing des positions utilisateurs", e);
            }
        }
    }

    /**
     * Draws contact markers: active contacts get a marker on the floor derived from z and inactive
     * ones lose theirs. Non-contacts are added only when "otherUsers" is on; switching it off is
     * handled by initToggle.
     */
    private void showMarkers() {
        if (contentViewSet && MeetMeFragment.this.isAdded()) {

            List<User> listContacts = positions.getListPositionsContacts();

            for (int i = 0; i < listContacts.size(); i++) {
                User u = listContacts.get(i);
                // The final false marks a contact marker; non-contact markers pass true.
                if(u.isActive()) {
                    String lLayer = getFloor(u.getZ());
                    addMarker(lLayer, getLocationFromUtilisateur(u), u, false);
                }
                else{
                    deleteMarker(u.getCustomerId());
                }
            }

            // Reads the preference saved by the toggle, so the choice survives restarts.
            if (settings.getBoolean("otherUsers", false)) {
                List<User> listNonContacts = positions.getListPositionsNonContacts();
                for (int i = 0; i < listNonContacts.size(); i++) {
                    User u = listNonContacts.get(i);
                    String lLayer = getFloor(u.getZ());
                    addMarker(lLayer, getLocationFromUtilisateur(u), u, true);
                }
            }
        }
    }

    /**
     * Builds the three footer action buttons on the UI thread after creating the lists that track
     * them. The shared click listener recolors the buttons and underlines by tag, then runs join,
     * follow or profile.
     */
    protected void initContactFooter() {
        listButtonsContactAction = new ArrayList<>(3);
        listUnderlineContactAction = new ArrayList<>(3);
        // The footer is emptied first so that calling this again doesn't duplicate the buttons.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapFooterContactActions.removeAllViews();

                // Listener commun des boutons
                final View.OnClickListener buttonContactActionClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Colors are chosen before the switch changes selectedContactAction.
                        // Tapping the already selected action turns it white with no underline
                        // (off); any other tap turns that button green and the rest white.
                        final String tag = (String) v.getTag();
                        logger.d("click on contact action :" + v.getTag());
                        // Buttons and underlines are matched by tag, so order in the lists doesn't
                        // matter.
                        for (Button button : listButtonsContactAction) {
                            if (((String) button.getTag()).equals(tag)) {
                                if (tag.equals(selectedContactAction)) {
                                    button.setTextColor(getResources().getColor(R.color.WHITE));
                                } else {
                                    button.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
                                }
                            } else {
                                button.setTextColor(getResources().getColor(R.color.WHITE));
                            }
                        }
                        for (View underlineView : listUnderlineContactAction) {
                            if (((String) underlineView.getTag()).equals(tag)) {
                                if (tag.equals(selectedContactAction)) {
                                    underlineView.setVisibility(View.GONE);
                                } else {
                                    underlineView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                underlineView.setVisibility(View.GONE);
                            }
                        }

                        // Follow toggles through launchFollowContact; join starts a route to the
                        // selected contact unless it was already selected; profile stops
                        // navigation and opens the account screen.
                        switch (tag) {
                            case TAG_SUIVRE:
                                launchFollowContact(tag);

                                GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Friend/Follow", "");
                                break;
                            case TAG_REJOINDRE:
                                // A second tap on Join stops the route, as a second tap on Follow
                                // cancels following.
                                if (tag.equals(selectedContactAction)) {
                                    stopCurrentNavigation();
                                    break;
                                }

                                // contactArrivee and positionArrivee are the destination that
                                // launchNavigation reads, so they are set before it is called.
                                contactArrivee = selectedContact;
                                positionArrivee = getVgPositionFromUtilisateur(contactArrivee);

                                launchNavigation();
                                selectedContactAction = tag;

                                GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Friend/Navigate", "");
                                break;
                            // Profile is never stored in selectedContactAction, so its button can
                            // stay green after the tap.
                            case TAG_VOIR_PROFIL:

                                // Any running route is stopped before leaving the map for the
                                // profile screen.
                                stopCurrentNavigation();

                                URContainerFragment contactFragment = new AccountFragment();
                                Bundle bundle = new Bundle();
                                // AccountFragment receives the selected user and a flag saying it
                                // was opened from this screen; true, true are passed to
                                // changeMainFragment.
                                bundle.putSerializable("user", selectedContact);
                                bundle.putBoolean("comingFromMeetme", true);

                                contactFragment.setArguments(bundle);

                                ((ContainerActivity) getActivity()).changeMainFragment(contactFragment, true, true);
                                break;
                        }

                    }
                };

                // Order matters: join is added first and is the only one whose separator is
                // hidden.
                addContactButton(TAG_REJOINDRE, R.string.meetmyfriends_action_contact_route, buttonContactActionClickListener);
                addContactButton(TAG_SUIVRE, R.string.meetmyfriends_action_contact_follow, buttonContactActionClickListener);
                addContactButton(TAG_VOIR_PROFIL, R.string.meetmyfriends_action_contact_profile, buttonContactActionClickListener);
            }
        });
    }

    /**
     * Ends any route and clears the footer selection, but only once the map surface exists. If a
     * location is known and the fragment is attached, geolocation is re-enabled and the map
     * recenters on the selected contact when that contact is active and has a location.
     */
    void stopCurrentNavigation(){
        if (mSurfaceView != null) {
        		
            // The selection is cleared after stopping, so callers that check selectedContactAction
            // see no action.
            stopNavigation();
            
            selectedContactAction = null;
            if (isMeetMeEnabled) {
                reinitializeContactFooterButtons();
            }

            // The footer is reset only for enabled users, because the button lists are built only
            // in that case.
            if (userCurrentLocation != null && MeetMeFragment.this.isAdded()) {
                setGeolocState(ENABLE);
                if (selectedContact != null && selectedContact.isActive()) {
                    Location contactLocation = getLocationFromUtilisateur(selectedContact);
                    if (contactLocation != null) {
                        centerMapToPosition(getLocationFromUtilisateur(selectedContact));
                    }

                }
            }
        }
    }

    /**
     * Toggles follow mode. A second tap on follow clears it; switching from join first stops the
     * route. Follow starts only with a selected contact, and then automatic centering on the user
     * is turned off so the map stays on the contact.
     */
    private void launchFollowContact(final String tag) {
    	
        if (tag.equals(selectedContactAction)) {
            selectedContactAction = null;
        } else {
            // A route and follow can't both be active, so the route stops before following starts.
            if (TAG_REJOINDRE.equals(selectedContactAction)) {

                stopNavigation();
                selectedContactAction = null;
            }
            if(selectedContact != null) {
                selectedContactAction = tag;
                // Without this the map would recenter on the user's own location and override the
                // follow.
                disableMapCenteringOnUserLocation();
                centerMapToPosition(getLocationFromUtilisateur(selectedContact));
            }
        }
    }

    /**
     * Inflates one action cell into the contact footer without attaching it at inflation, then
     * wires its button and underline with the same tag and adds both to the tracking lists before
     * adding the cell.
     */
    private void addContactButton(String tag, int textLabel, View.OnClickListener listener) {
        final View planActionLayout = getActivity().getLayoutInflater().inflate(R.layout.plan_contact_action, mapFooterContactActions, false);
        final View separator = planActionLayout.findViewById(R.id.btn_separator);
        // The join cell comes first, so its separator is hidden to leave no leading divider.
        if (tag.equals(TAG_REJOINDRE)) {
            separator.setVisibility(View.INVISIBLE);
        }
        final Button buttonAction = (Button) planActionLayout.findViewById(R.id.action_button);
        buttonAction.setOnClickListener(listener);
        // The tag is what the shared listener compares, both to the other buttons and to
        // selectedContactAction.
        buttonAction.setTag(tag);
        buttonAction.setText(textLabel);
        listButtonsContactAction.add(buttonAction);

        final View actionSelector = planActionLayout.findViewById(R.id.action_selector);
        actionSelector.setTag(tag);
        listUnderlineContactAction.add(actionSelector);

        mapFooterContactActions.addView(planActionLayout);
    }

    /**
     * Runs only when the contact footer is hidden: the floor and main footers are faded out if
     * visible, with that recorded, and the contact footer is faded in.
     */
    public void showContactFooter() {
        if (mapFooterContactActions.getVisibility() == View.GONE) {
            if (mapFooterFloors.getVisibility() == View.VISIBLE) {
                mapFooterFloorWasVisible = true;
                toggleViewFading(mapFooterFloors);
            } else {
                mapFooterFloorWasVisible = false;
            }
            // Each flag records whether this call hid the footer, so that hideContactFooter
            // doesn't bring back one that was already hidden.
            if (mapFooter.getVisibility() == View.VISIBLE) {
                mapFooterWasVisible = true;
                toggleViewFading(mapFooter);
            } else {
                mapFooterWasVisible = false;
            }
            toggleViewFading(mapFooterContactActions);
            GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Friend/View_Details/Open", "");
        }
    }

    /**
     * Runs only when the contact footer is visible. It brings back only the footers that
     * showContactFooter hid and that are still GONE, fades the contact footer out, and clears the
     * selected contact and action.
     */
    public void hideContactFooter() {
        if (mapFooterContactActions.getVisibility() == View.VISIBLE) {
            // Each flag is reset once used, so a later hide doesn't restore the footer again.
            if (mapFooterFloors.getVisibility() == View.GONE && mapFooterFloorWasVisible) {
                mapFooterFloorWasVisible = false;
                toggleViewFading(mapFooterFloors);
            }
            if (mapFooter.getVisibility() == View.GONE && mapFooterWasVisible) {
                mapFooterWasVisible = false;
                toggleViewFading(mapFooter);
            }
            toggleViewFading(mapFooterContactActions);

            // Clearing the action here also stops addUserToList from following or routing a
            // contact the user has closed.
            selectedContactAction = null;
            selectedContact = null;
            reinitializeContactFooterButtons();
            GAUtils.sendEvent(getGATrackers(), "Map/MMF", "Friend/View_Details/Close", "");
        }
    }

    /**
     * Returns every action to the unselected look: white text and no underline.
     */
    private void reinitializeContactFooterButtons() {
        for (Button button : listButtonsContactAction) {
            button.setTextColor(getResources().getColor(R.color.WHITE));
        }
        for (View view : listUnderlineContactAction) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * selectedContact is read by the footer actions, by follow and route refreshes, and by
     * stopCurrentNavigation.
     */
    public void setSelectedContact(User selectedContact) {
        this.selectedContact = selectedContact;
    }

    /**
     * Moves an active contact between per-floor adapters, only when the user is flagged as having
     * changed floor and the new floor has an adapter. The user is removed from the old floor's
     * adapter when an old floor name is set and has one, then added to the new floor's.
     */
    private void refreshPuissanceQuatre(User u) {
        if (u.isChangedFloor() && puissanceQuatreAdapters.get(u.getEtage()) != null) {
            // An empty old floor name means nothing to remove.
            if (!u.getOldFloor().equals("") && puissanceQuatreAdapters.get(u.getOldFloor()) != null) {
                puissanceQuatreAdapters.get(u.getOldFloor()).removeItem(u);
            }
            puissanceQuatreAdapters.get(u.getEtage()).addItem(u);
        }
    }

    /**
     * After the parent handles the floor selector, the per-floor contact panel is hidden when
     * nobody is active. Otherwise it is animated in, its adapters are reset, and every active
     * contact is placed again.
     */
    @Override
    protected void floorSelectorClick() {
        // The contact list is read before calling super, from the current position data.
        List<User> listContacts = positions.getListPositionsContacts();

        super.floorSelectorClick();

        if (positions.getNumberActiveUsers() == 0) {
            puissanceQuatreLayout.setVisibility(View.GONE);
            puissanceQuatreBackground.setVisibility(View.GONE);
        } else {
            animatePuissanceQuatre(true);
            reinitializePuissanceQuatreAdapters();
            for (User u : listContacts) {
                if (u.isActive()) {
                    // Forcing the changed-floor flag makes refreshPuissanceQuatre add every active
                    // contact to the freshly reset adapters, not only those who moved.
                    u.setChangedFloor(true);
                    refreshPuissanceQuatre(u);
                }
            }
        }
    }

    /**
     * Route results from the navigation engine are not acted on here; route state is driven by
     * selectedContactAction and refreshNavigationRoute.
     */
    @Override
    public void notifyRouteComputed(VgRouteRequestStatus pStatus, VgIRouteRefPtr pRoute) {

    }

    @Override
    public void notifyRouteFailed() {

    }

    /**
     * Recomputes the route to the selected contact. It stops the current route, then, when the
     * user and an active selected contact exist, queues work through mSurfaceView that centers on
     * the user and sets both as route points. If either position can't be built, it posts
     * stopCurrentNavigation back to the UI thread.
     */
    private void refreshNavigationRoute() {

        stopNavigation();

        // Without an active contact the route simply stays stopped.
        if(getUtilisateur() != null && selectedContact != null && selectedContact.isActive()) {
            // Route points are set inside the surface's queued event instead of on the calling
            // thread.
            mSurfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {

                    final VgMyRouteCreator mRouteCreator;

                    mRouteCreator = mBasicAppController;

                    // Nothing happens when no route creator is available.
                    if (mRouteCreator != null) {

                        centerMapToPosition(getLocationFromUtilisateur(getUtilisateur()), true);

                        VgPosition userPosition = getVgPositionFromUtilisateur(getUtilisateur());
                        VgPosition contactPosition = getVgPositionFromUtilisateur(selectedContact);
                        // The two route point indexes are passed to the route creator as given,
                        // and the geolocation state switches to orientation.
                        if (userPosition != null && contactPosition != null) {
                                mRouteCreator.setRoutePoint(0, userPosition);
                                mRouteCreator.setRoutePoint(12, contactPosition);
                                setGeolocState(ORIENTATION);
                        }else {
                            // stopCurrentNavigation touches views, so it is posted back to the UI
                            // thread from the queued event.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopCurrentNavigation();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * While joining a contact, every new non-null location recomputes the route from the new
     * position.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (location != null && selectedContactAction != null && selectedContactAction.equals(TAG_REJOINDRE)) {
            refreshNavigationRoute();
        }
    }

    public String getSelectedContactAction() {
        return this.selectedContactAction;
    }

    /**
     * Back first closes an open contacts panel and consumes the press; otherwise the parent
     * decides.
     */
    @Override
    public boolean overrideBackPressed() {
        if (contactLayout.getVisibility() == View.VISIBLE) {
            hideListContacts();
            return true;
        }
        return super.overrideBackPressed();
    }


    /**
     * Appends the customer ids of the fetched contact requests, then those held by
     * ContainerActivity.getContactRequests() when that is not null. Ids are appended rather than
     * replacing the list, and failures are only logged.
     */
    private void getMyFriendRequests(){

        urapiManager.getMyFriendRequests(new DataAndErrorCallback<List<ContactRequest>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                logger.e("getMyFriendRequests error: "+errorMessage);
            }

            @Override
            public void dataLoaded(List<ContactRequest> data) {
                if(MeetMeFragment.this.isAdded()){
                    // Ignored when the fragment has been detached by the time the response
                    // arrives.
                    for(ContactRequest r: data){
                        listContactRequests.add(r.getCustomerId());
                    }

                    List<ContactRequest> requests = new ArrayList<>();
                    // A null list from the activity is treated as empty.
                    if(ContainerActivity.getContactRequests() != null){
                        requests = ContainerActivity.getContactRequests();
                    }
                    for(ContactRequest r: requests){
                        listContactRequests.add(r.getCustomerId());
                    }
                }
            }
        });
    }
}
