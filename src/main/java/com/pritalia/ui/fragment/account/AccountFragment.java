/*
 * Builds a user profile screen: a parallax header with nickname, pictures and a visibility sticker
 * sits above a list whose rows switch between a loyalty card, a contact list and liked stores.
 * onCreateView resolves the signed-in user and builds the API manager from its session, and
 * afterSetContentView then chooses the profile to show from the arguments, wires the header into
 * the list and sets up either the own-profile or the contact-profile header. The listRows list is
 * shared by every loader: each one clears it, appends typed AccountRowBean rows and hands it to
 * the adapter, while isLoadingContent blocks tab switching until a contact load finishes. Adding
 * or removing a contact goes through a confirmation dialog and then executeContactAction, which
 * relabels and rebinds the MeetMe button from the server reply. Toolbar transparency follows the
 * scroll position through alphaValue, which onResume reapplies.
 */
package com.pritalia.ui.fragment.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Bookmark;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.adapter.AccountAdapter;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.BlurTransformation;
import com.pritalia.ui.utils.ColorFilterTransformation;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.ui.widget.ParallaxScrollListView;
import com.pritalia.webservice.event.EventListStore;
import com.pritalia.webservice.event.EventListStoreWithCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Fragment for User information. Using ListView to add header.
 */
public class AccountFragment extends URContainerFragment {

    private static final Logger LOGGER = Logger.getLogger(AccountFragment.class);
    /**
     * Key in the "appPreferences" shared preferences recording whether the add-contact
     * confirmation was already shown; a missing key reads as true, so the first add always asks
     * for confirmation.
     */
    private static final String FIRST_ADD_CONTACT = "firstAddContact";

    @BindView(R.id.account_view)
    ParallaxScrollListView listView;

    /**
     * Inflated in onCreateView only when a signed-in user exists; afterSetContentView builds the
     * list only when this is non-null.
     */
    private View header;
    /**
     * Cached when attached or supplied through setActivity, and cast to ContainerActivity
     * everywhere for toolbar changes and navigation.
     */
    private FragmentActivity activity;

    // Adapter for the account rows
    private AccountAdapter adapter;

    // Lists for offers, liked stores, and offers in liked stores
    private List<Store> likedStoresList = new ArrayList<>();
    /**
     * Consulted by addStoreLikes: any liked store whose id is in this list is flagged as having an
     * offer.
     */
    private List<String> storeIdsWithFidOffers = new ArrayList<>();
    /**
     * Backing list of the adapter; it is created once in afterSetContentView and then cleared and
     * refilled in place rather than replaced, so every method that touches it assumes the header
     * branch ran.
     */
    private List<AccountRowBean> listRows;

    //To detect if the list on content set content loading in progress
    private boolean isLoadingContent;

    // Offer and list loader flags
    private boolean fidOffersLoaded;
    /**
     * addStoreLikes renders only when both this flag and fidOffersLoaded are true;
     * likedStoresListLoaded sets this one even when loading failed.
     */
    private boolean likedStoresLoaded;

    /**
     * globalUser is the signed-in user and requestedUser the profile on screen; own-profile checks
     * compare them by reference, which is why afterSetContentView swaps in the globalUser instance
     * when the customer ids match.
     */
    private User globalUser, requestedUser;

    // Integer for alpha of toolbar on scroll
    private int alphaValue;

    /**
     * Looked up in initListHeader; until then toggleSticker does nothing.
     */
    private ImageView sticker;

    private GigyaManager gigyaManager;
    /**
     * Built from the signed-in customer id plus the session token and secret; executeContactAction
     * rebuilds it if it is still null.
     */
    private URAPIManager urapiManager;

    // Flag to know if the user should see the access to meetmefriends feature
    private boolean hasMMF;

    private boolean firstLaunch;

    @Override
    protected String getAnalyticsName() {
        // The other-user label applies only when the comingFromMeetme argument is present and
        // true; a missing key counts as false.
        return (getArguments() != null && getArguments().getBoolean("comingFromMeetme",false)) ? "My_Account/Other_User" : "My_Account";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() != null) {
            activity = getActivity();
        }

        // Read once per view creation; everything below and in afterSetContentView depends on
        // whether it is null.
        globalUser = ContainerActivity.getCurrentUser();

        // With no signed-in user the pre-home activity is started and header and both managers
        // stay null, so afterSetContentView skips all setup.
        if (globalUser == null){
            Intent intent = new Intent(activity, PreHomeActivity.class);
            startActivity(intent);
        }else {
            header = inflater.inflate(R.layout.fragment_account_header, listView, false);
            gigyaManager = GigyaManager.getInstance(activity);

            // The URAPIManager session is tied to the signed-in user, not to the profile being
            // viewed; contact calls pass the viewed user's id explicitly.
            urapiManager = new URAPIManager(activity, globalUser.getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
        }

        firstLaunch = true;
        isLoadingContent = false;
        // Read from the shared configuration on each view creation; it decides whether the
        // contacts tab and the MeetMe button are offered.
        hasMMF = Centre.getInstance().getConfig().hasMeetMyFriend();

        // The layout itself is built by the superclass; the fields set above must be ready before
        // afterSetContentView uses them.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {
        if (globalUser != null) {
            View view = getMainLayout();
            // Binds listView from the main layout; nothing here touches listView before this.
            ButterKnife.bind(this, view);

            // Toolbar transparent at beginning
            ((ContainerActivity) activity).setToolbarOverlay();
            ((ContainerActivity) activity).getToolbar().getBackground().setAlpha(0);

            // With arguments, the user comes from the "user" key, and a missing key leaves
            // whatever setRequestedUser stored; without arguments the signed-in user is shown.
            if (getArguments() != null) {
                if(getArguments().containsKey("user")) {
                    requestedUser = (User) getArguments().getSerializable("user");
                    // Replacing the deserialized copy with the globalUser instance makes the
                    // requestedUser == globalUser checks treat this as the own profile.
                    if(requestedUser != null && requestedUser.getCustomerId().equals(globalUser.getCustomerId())) {
                        requestedUser = globalUser;
                    }
                }
            } else {
                // Normally the same object stored in globalUser in onCreateView, so the
                // own-profile reference checks pass.
                requestedUser = ContainerActivity.getCurrentUser();
            }

            // Only has an effect for the own profile; it asynchronously refreshes the visibility
            // sticker and the menu header.
            refreshUserInfo();

            if (header != null) {
                ImageView headerBackground = header.findViewById(R.id.header_background);
                ImageView headerBackgroundNotBlurred = header.findViewById(R.id.header_background_not_blurred);
                View content = header.findViewById(R.id.header_content);
                listView.setParallaxImageView(headerBackground);
                listView.setParallaxImageViewNotBlurred(headerBackgroundNotBlurred);
                listView.setParallaxImageContainer((View) headerBackground.getParent());
                listView.setViewToDisapear(content);
                // Dimensions are in pixels as floats; adding 0.5 before the int cast rounds to
                // nearest, e.g. 250.6 becomes 251 rather than 250.
                int px = (int) (getActivity().getResources().getDimension(R.dimen.header_default_height) + 0.5);
                listView.setmImageViewHeight(px);
                // On older Android versions a header must be added before setAdapter, so this
                // order has to stay.
                listView.addHeaderView(header);

                listRows = new ArrayList<>();

                // Construct adapter for the account rows
                adapter = new AccountAdapter(activity, listRows, this);

                listView.setAdapter(adapter);

                // initListHeader may performClick the card button, whose listener calls
                // showLoyaltyCard on the adapter, so the adapter must be set first.
                initListHeader();
                changeToolbarOnScroll();

                // The contact header is set up only for a different user with a known id, so it
                // never runs for the own profile.
                if (requestedUser != null && requestedUser.getCustomerId() != null && !requestedUser.getCustomerId().equals(globalUser.getCustomerId())) {
                    initListHeaderContact();
                }
            }
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    public void onPause() {
        // Restores an opaque, non-overlay toolbar for the next screen; with listView nulled, the
        // scroll listener's null check skips any further alpha updates.
        super.onPause();
        ((ContainerActivity)activity).removeToolbarOverlay();
        ((ContainerActivity)activity).getToolbarState().isOverlay = false;
        ((ContainerActivity)activity).setToolbarTransparency(255);
        listView = null;
    }

    @Override
    public void onResume() {
        // Reapplies the overlay and the last alpha computed from scrolling, so the toolbar looks
        // the same as before the pause.
        super.onResume();
        ((ContainerActivity)activity).setToolbarOverlay();
        ((ContainerActivity)activity).getToolbarState().isOverlay = true;
        ((ContainerActivity)activity).setToolbarTransparency(alphaValue);
    }

    @Override
    public String getTitle(Context ctx) {
        // Empty title until a requested user is known.
        return requestedUser != null ? requestedUser.getNickname() : "";
    }

    /**
     * Entire header area
     */
    private void initListHeader() {
        // Own-profile parts (card tab, pictures, MeetMe button) are set here; the contact variant
        // is completed later by initListHeaderContact.
        final Button showCard;
        final Button showContacts;
        TextView name;
        Button meetMe;
        ImageView placeholder;

        name = header.findViewById(R.id.header_name);
        showContacts = header.findViewById(R.id.header_account_contacts);
        showCard = header.findViewById(R.id.header_account_card);
        sticker = header.findViewById(R.id.header_sticker);
        placeholder = header.findViewById(R.id.header_image_placeholder);
        meetMe = header.findViewById(R.id.header_localiser);

        name.setText(requestedUser.getNickname());
        // Initial sticker state comes from the local user object; refreshUserInfo or
        // getContactInfo may later correct it from the server.
        toggleSticker(requestedUser.isActive());

        // Only the own profile gets the card tab; performClick below runs its listener
        // immediately, so the card is the first content shown.
        if (requestedUser == globalUser) {
            showContacts.setBackgroundResource(R.drawable.selector_group_buttons_right);
            showCard.setVisibility(View.VISIBLE);
            showCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks while contacts are loading or when the card is already
                    // selected, which avoids clearing rows mid-load.
                    if (!isLoadingContent && !showCard.isSelected()) {
                        showContacts.setSelected(false);
                        showCard.setSelected(true);
                        showLoyaltyCard();
                    }
                }
            });
            //Defaults to the loyalty card
            showCard.performClick();
        }

        // Own pictures come from the local user; another user's pictures arrive from
        // getContactInfo in initListHeaderContact.
        if (requestedUser == globalUser) {
            Picture profile = requestedUser.getProfilePicture();
            Picture original = requestedUser.getOriginalPicture();
            loadImagesintoViews(original, profile);

            // For the own profile the button always opens MeetMe to locate oneself.
            if (hasMMF) {
                meetMe.setText(getString(R.string.meetmyfriends_localize_me));
                onClickMeetme(meetMe, Const.OPEN_MEETME);
                meetMe.setVisibility(View.VISIBLE);
            } else {
                meetMe.setVisibility(View.GONE);
            }
        }

        // Without the feature the contacts tab is hidden and the card button takes the
        // single-button background to keep the group styling.
        if (hasMMF) {
            showContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty list before showing contacts
                    if (!isLoadingContent && !showContacts.isSelected()) {
                        // The loader row sets isLoadingContent to true, which blocks both tab
                        // listeners until showContacts ends in cleanList(false) on success or
                        // failure.
                        showAccountLoader();
                        showContacts.setSelected(true);
                        showCard.setSelected(false);
                        showContacts();
                    }
                }
            });
        } else {
            showContacts.setVisibility(View.GONE);
            showCard.setBackgroundResource(R.drawable.selector_group_single_button);
        }

        // Picture, edit link, name and placeholder all open settings, but openSettings ignores the
        // click unless this is the own profile.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        };
        header.findViewById(R.id.header_image).setOnClickListener(listener);
        header.findViewById(R.id.header_edit_account).setOnClickListener(listener);
        name.setOnClickListener(listener);
        placeholder.setOnClickListener(listener);
    }

    /**
     * Displays a loader when switching tabs between card and contacts
     *
     */
    public void showAccountLoader() {
        // Clears the rows and marks loading, then shows one loader row until the contacts reply
        // replaces it.
        cleanList(true);
        listRows.add(new AccountRowBean(Const.ACCOUNT_LOADER));

        adapter.refresh(listRows);
    }

    /**
     * Shows the loyalty card
     *
     */
    public void showLoyaltyCard() {
        // Replaces everything with a single card row; isLoadingContent is not touched because the
        // card tab only reacts when it is already false.
        if(!listRows.isEmpty()) {
            listRows.clear();
        }

        listRows.add(new AccountRowBean(Const.ACCOUNT_LOYALTY_CARD));

        adapter.refresh(listRows);
    }

    /**
     * Empties the list and sets the list loading content flag
     *
     */
    public void cleanList(boolean isLoading ) {
        // Notifies the adapter only when rows were actually removed, but always updates the
        // loading flag.
        if(!listRows.isEmpty()) {
            listRows.clear();
            adapter.refresh(listRows);
        }
        // Passing true locks both tabs; passing false unlocks them.
        isLoadingContent = isLoading;
    }

    /**
     * Specific layout in case of contact check
     */
    private void initListHeaderContact() {
        final Button meetMe;
        final TextView editAccount;

        meetMe = header.findViewById(R.id.header_localiser);
        // The button carries no action until getContactInfo reports which relation applies.
        meetMe.setOnClickListener(null);

        editAccount = header.findViewById(R.id.header_edit_account);
        // Other users' profiles hide the settings gear.
        findViewById(R.id.gear).setVisibility(View.GONE);

        // Starts from the locally known visibility and is corrected by the server reply below.
        openContactInMeetMe(requestedUser.isActive(), editAccount);

        // Only the contact's relation, pictures and position availability come from this call; a
        // failure is just logged and leaves the button without an action.
        urapiManager.getContactInfo(requestedUser.getCustomerId(), new DataAndErrorCallback<User>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                LOGGER.e("Error: " + errorMessage);
            }

            @Override
            public void dataLoaded(User data) {
                // Guards against a late reply after the fragment was detached, since getString
                // needs an attached fragment.
                if (isAdded()) {
                    // Checked in order: existing contact offers removal, a pending request shows a
                    // label with no action, one's own id offers locate-me, and anyone else offers
                    // an add.
                    if (data.isContact()) {
                        meetMe.setText(getString(R.string.meetmyfriends_remove_from_mmf));
                        onClickMeetme(meetMe, Const.DELETE_CONTACT);
                    } else if (data.isPendingContactRequest()) {
                        meetMe.setText(getString(R.string.meetmyfriends_request_has_been_sent));
                    } else if (data.getCustomerId().equals(globalUser.getCustomerId())) {
                        meetMe.setText(getString(R.string.meetmyfriends_localize_me));
                        onClickMeetme(meetMe, Const.OPEN_MEETME);
                    } else {
                        meetMe.setText(getString(R.string.meetmyfriends_add_to_mmf));
                        onClickMeetme(meetMe, Const.ADD_CONTACT);
                    }
                    meetMe.setVisibility(View.VISIBLE);

                    Picture profile = data.getProfilePicture();
                    Picture original = data.getOriginalPicture();
                    loadImagesintoViews(original, profile);

                    openContactInMeetMe(data.isPositionAvailable(), editAccount);
                    toggleSticker(data.isPositionAvailable());
                }
            }
        });
    }

    /**
     * Each URL falls back to the other picture: the round avatar prefers the profile picture and
     * the background prefers the original, e.g. with only an original both views use its URL.
     */
    private void loadImagesintoViews(Picture original, Picture profile) {
        ImageView circularImage = header.findViewById(R.id.header_image);
        ImageView placeholder = header.findViewById(R.id.header_image_placeholder);
        ImageView headerBackground = header.findViewById(R.id.header_background);
        ImageView headerBackgroundNotBlurred = header.findViewById(R.id.header_background_not_blurred);
        if (profile != null || original != null) {

            String profileUrl;
            if (profile != null) {
                profileUrl = profile.getUrl();
            } else {
                profileUrl = original.getUrl();
            }

            String url;
            if (original != null) {
                url = original.getUrl();
            } else {
                url = profile.getUrl();
            }

            // The placeholder stays visible until Glide reports the avatar ready; onException
            // returns false so Glide's own error handling runs and the placeholder remains.
            placeholder.setVisibility(View.VISIBLE);
            ImageUtils.loadImageIntoView(activity, circularImage, profileUrl, 0, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    placeholder.setVisibility(View.INVISIBLE);
                    return false;
                }
            }, new Transformation[0]);

            // The background is loaded twice, once blurred and darkened and once plain, so the
            // parallax list can switch between the two images.
            if (StringUtils.isNotEmpty(url)) {
                ImageUtils.loadImageIntoView(activity, headerBackground, url, 0, null, new BlurTransformation(activity, 10), new ColorFilterTransformation(activity, Color.argb(50, 0, 0, 0)));
                ImageUtils.loadImageIntoView(activity, headerBackgroundNotBlurred, url);
            }
        } else {
            // Without any picture only the placeholder is shown.
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When visible, the link becomes underlined green text that opens the contact in MeetMe;
     * otherwise it is made INVISIBLE, so it keeps its layout space.
     */
    public void openContactInMeetMe(boolean shouldShowOptionMeetMe, TextView link) {
        if (shouldShowOptionMeetMe) {
            String text = getString(R.string.meetmyfriends_you_are_visible);
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);
            link.setText(spanText);
            link.setTextColor(getResources().getColor(R.color.PRITALIA_GREEN));
            link.setVisibility(View.VISIBLE);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContactInMeetMe();
                }
            });
        } else {
            link.setVisibility(View.INVISIBLE);
        }
    }

    public void openContactInMeetMe() {
        // Hands the viewed user to the MeetMe screen through a static field on ContainerActivity
        // before navigating.
        ContainerActivity.contact = requestedUser;
        // Tests only for the key's presence; openContactProfile always adds it, so every profile
        // opened there goes back rather than stacking a new MeetMe screen, even when the value is
        // false.
        if (getArguments() != null && getArguments().containsKey("comingFromMeetme")) {
            // coming from MeetMe, go back to the previous page
            getActivity().onBackPressed();
        } else {
            MeetMeFragment meetMeFragment = new MeetMeFragment();
            ((ContainerActivity) activity).changeMainFragment(meetMeFragment, true, true);
        }
    }

    /**
     * The action is captured when the listener is bound, so relabelling the button must also
     * rebind it, as executeContactAction does.
     */
    private void onClickMeetme(final Button meetMe, final int action) {
        meetMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (action) {
                    case Const.ADD_CONTACT:
                        // Only the first add asks for confirmation; the flag is written as soon as
                        // the dialog opens, so even a cancelled first dialog skips the next one.
                        SharedPreferences settings = activity.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
                        boolean firstAddContact = settings.getBoolean(FIRST_ADD_CONTACT, true);
                        if (!firstAddContact) {
                            executeContactAction(meetMe, action,null);
                        } else {
                            openContactActionDialog(meetMe, action);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(FIRST_ADD_CONTACT, false);
                            editor.commit();
                        }
                        break;
                    // Removal always asks for confirmation.
                    case Const.DELETE_CONTACT:
                        openContactActionDialog(meetMe, action);
                        break;
                    case Const.OPEN_MEETME:
                        ((ContainerActivity) activity).changeMainFragment(new MeetMeFragment(), true, true);
                        break;
                }
            }
        });
    }

    /**
     * Only ADD_CONTACT and DELETE_CONTACT set a message; any other action shows a dialog with just
     * the title.
     */
    private void openContactActionDialog(final Button meetmefriends, final int action) {
        AlertDialog.Builder newDialog = new AlertDialog.Builder(activity);
        newDialog.setTitle(getString(R.string.meetmyfriends_contact_title));

        switch (action) {
            case Const.ADD_CONTACT:
                newDialog.setMessage(getString(R.string.meetmyfriends_add_confirmation, requestedUser.getNickname()));
                break;
            case Const.DELETE_CONTACT:
                newDialog.setMessage(getString(R.string.meetmyfriends_remove_confirmation,  requestedUser.getNickname()));
                break;
        }

        // OK runs the contact action with no extra callback; Cancel only closes the dialog.
        newDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                executeContactAction(meetmefriends, action, null);
            }
        });

        newDialog.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        newDialog.show();
    }

    /**
     * Adds/Removes a contact from Account
     *
     * @param meetmefriends:    The button to switch behavior
     * @param action:           Define ADD (1) or REMOVE (2)
     * @param callback:         The callback defined on loading error or data loaded, can be null
     */
    public void executeContactAction(View meetmefriends, int action, final DataAndErrorCallback callback) {
        // Rebuilds the manager from the current user's session when none was created, for example
        // when onCreateView found no user.
        if(urapiManager == null){
            gigyaManager = GigyaManager.getInstance(getActivity());

            urapiManager = new URAPIManager(activity, ContainerActivity.getCurrentUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
        }
        final View mmView = meetmefriends;
        // The server decides the result; the button is updated only from the reply, never
        // optimistically.
        urapiManager.processContactAction(action, requestedUser.getCustomerId(), new DataAndErrorCallback<JSONObject>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                // The error dialog is shown only while attached, with a message per action, but
                // the caller's callback is notified either way.
                if (isAdded()) {
                    LOGGER.e("Error processContactAction: " + errorMessage);
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(activity);
                    errorDialog
                            .setCancelable(true).setNeutralButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    switch (action) {
                        case Const.ADD_CONTACT:
                            errorDialog.setMessage(R.string.meetmyfriends_add_error);
                            break;
                        case Const.DELETE_CONTACT:
                            errorDialog.setMessage(R.string.meetmyfriends_remove_error);
                            break;
                    }
                    errorDialog.show();
                }

                if (callback != null) {
                    callback.dataLoadingFailed(isInternetConnected, errorMessage);
                }
            }

            @Override
            public void dataLoaded(JSONObject data) {
                if (isAdded()) {
                    // A true "denied" means the removal took effect: the contact list is reloaded
                    // and the button switches back to an add action; a JSONException is only
                    // printed.
                    if (data.has("denied")) {
                        try {
                            if (data.getBoolean("denied")) {
                                Toast.makeText(activity, getString(R.string.meetmyfriends_remove_confirmed, requestedUser.getNickname()), Toast.LENGTH_SHORT).show();

                                showContacts();
                                if (mmView instanceof Button) {
                                    ((Button) mmView).setText(getString(R.string.meetmyfriends_add_to_mmf));
                                    onClickMeetme((Button) mmView, Const.ADD_CONTACT);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Any "accepted" key, whatever its value, marks the request as sent and leaves
                    // the button with no action.
                    if (data.has("accepted")) {
                        Toast.makeText(activity, getString(R.string.meetmyfriends_add_confirmed, requestedUser.getNickname()), Toast.LENGTH_SHORT).show();

                        if (mmView instanceof Button) {
                            ((Button) mmView).setText(getString(R.string.meetmyfriends_request_has_been_sent));
                            mmView.setOnClickListener(null);
                        }
                    }
                }
                // The caller's callback runs after the UI update and even if the fragment is
                // detached.
                if (callback != null) {
                    callback.dataLoaded(data);
                }
            }
        });
    }

    /**
     * Opens the account settings
     */
    private void openSettings() {
        // Settings are reachable only from the own profile.
        if (requestedUser == globalUser) {
            ((ContainerActivity) activity).changeMainFragment(new AccountSettingsFragment(), true, true);
        }
    }

    private void showContacts() {
        // Both outcomes end in cleanList(false), releasing the loading lock taken by
        // showAccountLoader.
        urapiManager.getUserContacts(requestedUser.getCustomerId(), new DataAndErrorCallback<List<User>>() {
            @Override
            public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                LOGGER.e(errorMessage);
                cleanList(false);
            }

            @Override
            public void dataLoaded(List<User> listContacts) {
                // For the own profile the friend count is logged as app info before the list is
                // built.
                if (requestedUser == globalUser) {
                    Bundle b = new Bundle();
                    b.putInt("numberOfFriends", listContacts.size());
                    Utils.logAppInfo(getActivity(), b);
                }
                // Sorts by User's natural ordering, so User must be Comparable.
                Collections.sort(listContacts);
                addContacts(listContacts);
            }
        });
    }

    /**
     * Removes the data loading indicator and adds an user view for each contact on the current user's account.
     *
     * @param listContacts, the list of contact user to be added on current account.
     */
    private void addContacts(List<User> listContacts) {
        // Removes the loader row and unlocks the tabs before new rows are added.
        cleanList(false);
        // An empty or null result becomes one info row with the no-friend text, added only while
        // attached.
        if (listContacts==null || listContacts.size() == 0) {
            if (isAdded()) {
                AccountRowBean message = new AccountRowBean(Const.ACCOUNT_INFO);
                message.setName(getString(R.string.android_profile_no_friend));
                listRows.add(message);
            }
        } else {
            if (getActivity() != null) {
                // Contacts found in the activity's location map, keyed by customer id, are marked
                // active and get longitude as X, latitude as Y and altitude as Z; every contact
                // gets a row either way.
                HashMap<String, Location> listContactsWithLocation = ((ContainerActivity) getActivity()).getListUserContactsWithLocation();
                for (User u : listContacts) {
                    if (listContactsWithLocation.containsKey(u.getCustomerId())) {
                        u.setActive(true);
                        Location location = listContactsWithLocation.get(u.getCustomerId());
                        u.setX(location.getLongitude());
                        u.setY(location.getLatitude());
                        u.setZ(location.getAltitude());
                    }
                    listRows.add(new AccountRowBean(u, Const.ACCOUNT_CONTACTS));
                }
            }
        }

        // The footer row is only for the own profile; this check compares ids rather than
        // references.
        if (requestedUser.getCustomerId().equals(globalUser.getCustomerId())) {
            listRows.add(new AccountRowBean(Const.ACCOUNT_CONTACTS_FOOTER));
        }
        adapter.refresh(listRows);
    }

    /**
     * Liked stores are the bookmark keys whose template id matches the first store in the result;
     * if the result is empty or an error, the list is just cleared.
     */
    public void storesListLoaded(EventListStoreWithCategory event) {
        if (event.getError() == null && event.getResult() != null && Utils.isNotEmptyList(((ListWithCategoryResult) event.getResult()).getItems())) {
            String storeTemplateId = ((Store) (((ListWithCategoryResult) event.getResult()).getItems()).get(0)).getTemplateId();
            HashMap<String, Bookmark> bookmarks = ContainerActivity.getCurrentUser().getBookmarks();
            List<String> likedStores = new ArrayList<>();
            String storeId;

            // Bookmarks are walked as raw entries, so key and value are cast to String and
            // Bookmark.
            for (Object obj : bookmarks.entrySet()) {
                Map.Entry pair = (Map.Entry) obj;

                Bookmark bookmark = (Bookmark) pair.getValue();

                if (bookmark.getTemplateId().equals(storeTemplateId)) {
                    storeId = (String) pair.getKey();

                    likedStores.add(storeId);
                }
            }

            // The fetch is asynchronous; both outcomes are turned into an EventListStore so
            // likedStoresListLoaded handles success and failure the same way.
            mdataManager.getStoresByIds(likedStores).subscribe(new Subscriber<List<Store>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // The error is wrapped with a null result, which likedStoresListLoaded treats
                    // as keeping the previous list.
                    likedStoresListLoaded(new EventListStore(new Exception(""), null));
                }

                @Override
                public void onNext(List<Store> stores) {
                    likedStoresListLoaded(new EventListStore(null, stores));
                }
            });
        } else {
            cleanList(false);
        }
    }

    /**
     * Callback for liked stores list extraction.
     *
     * @param event
     */
    public void likedStoresListLoaded(EventListStore event) {

        // On error the previous likedStoresList is kept; the loaded flag is still set so
        // addStoreLikes is not held back.
        if (event.getError() == null) {
            likedStoresList = (List) event.getResult();
        }

        likedStoresLoaded = true;
        addStoreLikes();
    }

    /**
     * Adds a store like view for each liked stores of the current user's cards.
     */
    private void addStoreLikes() {
        // Renders only after both loads are done; the list is then rebuilt with one row per store
        // in sorted order, and an empty store list leaves it cleared.
        if (fidOffersLoaded && likedStoresLoaded) {
            cleanList(false);
            if (Utils.isNotEmptyList(likedStoresList)) {
                Collections.sort(likedStoresList);
                for (Store store : likedStoresList) {
                    // Linear lookup on each store's id; a match flags the store before its row is
                    // built.
                    if (storeIdsWithFidOffers.contains(store.getId())) {
                        store.setHasOffer(true);
                    }
                    AccountRowBean row = new AccountRowBean(Const.ACCOUNT_LIKES_STORE);
                    row.setStore(store);
                    listRows.add(row);
                }
                adapter.refresh(listRows);
            }
        }
    }

    /**
     * Launches the NewsDetailFragment for a given News object.
     *
     * @param news
     */
    public void launchNewsDetailFragment(News news) {
        URContainerFragment detailFrag = new NewsDetailFragment();
        Bundle bundle = new Bundle();

        // The detail fragment reads the news id from this key; launchStoreDetailFragment uses
        // "STORE_ID" in the same way.
        bundle.putSerializable("NEWS_ID_KEY", news.getId());
        detailFrag.setArguments(bundle);

        ((ContainerActivity) activity).changeMainFragment(detailFrag, true, true);
    }

    /**
     * Launches the StoreDetailFragment for a given Store object.
     *
     * @param store
     */
    public void launchStoreDetailFragment(Store store) {
        URContainerFragment detailFrag = new StoreDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("STORE_ID", store.getId());
        detailFrag.setArguments(bundle);

        ((ContainerActivity) activity).changeMainFragment(detailFrag, true, true);
    }

    /**
     * Each contact gets a new AccountFragment; "user" drives afterSetContentView, and
     * comingFromMeetme affects the analytics name and back navigation.
     */
    public void openContactProfile(User requestedUser, boolean comingFromMeetMe) {
        URContainerFragment contactFragment = new AccountFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", requestedUser);
        bundle.putBoolean("comingFromMeetme", comingFromMeetMe);
        contactFragment.setArguments(bundle);
        ((ContainerActivity) activity).changeMainFragment(contactFragment, true, true);
    }

    /**
     * Funtion adding a listener to a scrolling event to change the title alpha of the Toolbar.
     */
    private void changeToolbarOnScroll() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (listView != null) {
                    // No toolbar changes while the activity is in search mode.
                    if (!((ContainerActivity)activity).getActionBarSearchingMode()) {
                        // Scroll distance estimate: with header height 400, top -100 and first
                        // visible 0, scrollY = 100, start = -100, end = 300, so ratio = min(400,
                        // max(0, 200)) / 400 = 0.5 and alpha becomes 127.
                        float scrollY = -header.getTop() + listView.getFirstVisiblePosition() * header.getHeight();
                        float start = header.getTop();
                        float end = header.getHeight() * 3 / 4;
                        // Avoids dividing by zero, e.g. before layout when the header's top and
                        // height are both 0.
                        if (end - start == 0) {
                            return;
                        }
                        float ratio = Math.min(end - start, Math.max(0, scrollY - start)) / (end - start);
                        alphaValue = (int) (255 * ratio);
                        ((ContainerActivity) activity).setToolbarTransparency(alphaValue);
                    }
                }
            }
        });
    }

    /**
     * Lets the host supply the activity used for casts and dialogs.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Refreshes the visibility status of the global user from its profile.
     */
    private void refreshUserInfo() {
        // Runs only for the own profile; on success it updates the global user's active flag, the
        // activity's menu header and the sticker from the server's position availability.
        if (globalUser != null && requestedUser == globalUser) {
            // The session token is sent with a "Bearer " prefix, the secret as given.
            Datas.getInstance().submitGetProfile(getActivity(), globalUser.getCustomerId(), ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(),
                    new DataAndErrorCallback<User>() {
                        @Override
                        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                            // Errors are ignored
                        }

                        @Override
                        public void dataLoaded(User data) {
                            // A late reply after detachment is ignored.
                            if (isAdded()) {
                                globalUser.setActive(data.isPositionAvailable());
                                if (activity != null) {
                                    ((ContainerActivity) activity).updateMenuHeader();
                                }

                                toggleSticker(data.isPositionAvailable());
                            }
                        }
                    });
        }
    }

    /**
     * Toggle the sticker "visible" over the account image
     *
     * @param isActive inidcates if the user is visible
     */
    private void toggleSticker(boolean isActive) {
        // Does nothing before initListHeader has looked up the sticker; GONE removes it from the
        // layout.
        if (sticker != null) {
            if (isActive) {
                sticker.setVisibility(View.VISIBLE);
            } else {
                sticker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Setter of the requested user.
     *
     * @param requestedUser
     */
    public void setRequestedUser(User requestedUser) {
        // Kept only when the arguments exist but have no "user" key; without arguments
        // afterSetContentView overwrites it with the signed-in user.
        this.requestedUser = requestedUser;

    }

}
