/*
 * Feeds a ListView with account-related rows: contacts, non-contacts, liked stores, offers,
 * headers, a loader, a social-network footer and a loyalty card, each with a layout chosen by the
 * row's type. getView inflates a type-specific layout once and caches its widgets in a ViewHolder.
 * A second switch then binds data, visibility and click handlers on every call, including for
 * recycled views. Clicks go back to the AccountFragment or MeetMeFragment the adapter was built
 * with, or send contact add and remove requests through URAPIManager, whose callbacks update the
 * row in place. Two flags change how contact rows look and act: comingFromMeetMe, fixed by the
 * constructor, and comingFromSearch, set later. The filter narrows the shown rows by nickname
 * against a snapshot it takes on first use, and refresh drops that snapshot.
 */
package com.pritalia.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.AccountRowBean;
import com.pritalia.ui.component.MultiSpinner;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.fidelite.FidCardFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.fragment.recherche.SearchFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.EAN13CodeUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AccountAdapter extends BaseAdapter implements Filterable {

    private static final Logger LOGGER = Logger.getLogger(AccountAdapter.class);

    private Activity mactivity;
    /**
     * Rows currently shown. After a filter publishes, this is the filtered list, so the positions
     * given to getView and getItem index into it rather than into the full list.
     */
    private List<AccountRowBean> listItems;
    /**
     * Unfiltered snapshot taken by the first filter pass. It is null until then and is set back to
     * null by refresh, so each filter works from a full list instead of narrowing one that is
     * already filtered.
     */
    private List<AccountRowBean> originalListItems;
    private LayoutInflater inflater;
    /**
     * Each constructor sets only one of accountFragment and meetMeFragment and leaves the other
     * null. Several click handlers below decide what to do by checking which one is present, and a
     * missing accountFragment may be created lazily on click.
     */
    private AccountFragment accountFragment;
    private MeetMeFragment meetMeFragment;
    /**
     * Created in initAccountAdapter from the signed-in user's ids. It sends the add-contact and
     * delete-contact requests triggered from rows.
     */
    private URAPIManager urapiManager;
    /**
     * False unless setComingFromSearch is called after construction. When true, it changes the
     * description text, the remove button and the click target of contact rows.
     */
    private boolean comingFromSearch;
    /**
     * True only when the MeetMeFragment constructor is used.
     */
    private boolean comingFromMeetMe;

    /**
     * Account-screen variant: rows open profiles, stores and news through the given
     * AccountFragment.
     */
    public AccountAdapter(Activity activity, List<AccountRowBean> listItems, AccountFragment accountFragment) {
        initAccountAdapter(activity, listItems);
        this.accountFragment = accountFragment;
        this.comingFromMeetMe = false;
    }

    /**
     * Map-screen variant: contact rows recentre the map or close the contacts list through the
     * given MeetMeFragment.
     */
    public AccountAdapter(Activity activity, List<AccountRowBean> listItems, MeetMeFragment meetMeFragment) {
        initAccountAdapter(activity, listItems);
        this.meetMeFragment = meetMeFragment;
        this.comingFromMeetMe = true;
    }

    /**
     * Stores the activity and list, then builds the API manager from the current user's customer
     * id and the Gigya session token and secret. A current user must therefore exist before an
     * adapter is built. It does not touch originalListItems, so calling it again leaves any
     * earlier filter snapshot in place.
     */
    public void initAccountAdapter(Activity activity, List<AccountRowBean> listItems) {
        this.mactivity = activity;
        this.listItems = listItems;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        GigyaManager gigyaManager = GigyaManager.getInstance(activity);
        urapiManager = new URAPIManager(activity, ContainerActivity.getCurrentUser().getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
    }


    public void setComingFromSearch(boolean _comingFromSearch) {
        this.comingFromSearch = _comingFromSearch;
    }

    @Override
    public int getCount() {
        // Counts the shown list, which after filtering holds only the matching rows.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    /**
     * Ids are just positions, so they change whenever refresh or a filter changes the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * This swaps in a new list and redraws. The next filter takes its snapshot from the new list.
     */
    public void refresh(List<AccountRowBean> listActus) {
        // Replaces the shown list outright, which also discards any filtered view that was active.
        this.listItems = listActus;
        this.originalListItems = null;
        notifyDataSetChanged();
    }

    /**
     * Returning the row's type means the list hands getView only recycled views that were inflated
     * for the same type. That is what keeps the ViewHolder fields set at inflation valid in the
     * bind step.
     */
    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).getType();
    }

    /**
     * ListView requires every value from getItemViewType to fall between 0 and this count minus
     * one, so each Const row type used here must stay below 10.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }


    /**
     * Inflation and binding are split. The first switch runs only for a new view and looks up its
     * widgets. The second runs on every call and sets data, visibility and listeners, overriding
     * whatever a recycled view of the same type still carries.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final int i = position;
        final AccountRowBean row = listItems.get(i);
        View vi = convertView;
        final ViewHolder holder;
        // Only contact and non-contact rows read this user; rows of other types may have none.
        User user = row.getRequestedUser();

        if (convertView == null) {
            holder = new ViewHolder();
            // Several types share fragment_account_contacts but fill different holder fields. For
            // example, only the contacts case finds the sticker and floor views, which its bind
            // step needs.
            switch (row.getType()) {
                case Const.ACCOUNT_CONTACTS:
                    vi = inflater.inflate(R.layout.fragment_account_contacts, viewGroup, false);
                    holder.image = (CircleImageView) vi.findViewById(R.id.contacts_image);
                    holder.name = (TextView) vi.findViewById(R.id.contacts_name);
                    holder.button = (ImageButton) vi.findViewById(R.id.add_meetme_button);
                    holder.sticker = (ImageView) vi.findViewById(R.id.contact_active);
                    holder.description = (TextView) vi.findViewById(R.id.contacts_view_account);
                    holder.floor = (TextView) vi.findViewById(R.id.contacts_floor);
                    holder.placeholder = (ImageView) vi.findViewById(R.id.contact_placeholder);
                    break;
                case Const.ACCOUNT_NON_CONTACT:
                    vi = inflater.inflate(R.layout.fragment_account_contacts, viewGroup, false);
                    holder.image = (CircleImageView) vi.findViewById(R.id.contacts_image);
                    holder.name = (TextView) vi.findViewById(R.id.contacts_name);
                    holder.button = (ImageButton) vi.findViewById(R.id.add_meetme_button);
                    holder.placeholder = (ImageView) vi.findViewById(R.id.contact_placeholder);
                    holder.description = (TextView) vi.findViewById(R.id.contacts_view_account);
                    break;
                case Const.ACCOUNT_LOYALTY_CARD:
                    vi = inflater.inflate(R.layout.fragment_account_loyalty_card, viewGroup, false);
                    LinearLayout layout = (LinearLayout) vi.findViewById(R.id.layout);
                    ViewGroup.LayoutParams params = layout.getLayoutParams();
                    // The loyalty card row is sized to fill the list minus the header. For
                    // example, an 1800 px list with a 150 px header gives a 1650 px row. The
                    // parent height is read only at inflation, so a recycled card keeps the height
                    // it was first given.
                    params.height = (int) (viewGroup.getHeight() - mactivity.getResources().getDimension(R.dimen.header_default_height));
                    vi.findViewById(R.id.layout).setLayoutParams(params);
                    break;
                case Const.ACCOUNT_CONTACTS_FOOTER:
                    vi = inflater.inflate(R.layout.fragment_account_footer, viewGroup, false);
                    holder.facebook = (ImageView) vi.findViewById(R.id.facebook);
                    holder.facebook.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // These footer listeners send a map analytics event with the provider
                            // name. The bind switch below replaces them with connect handlers or
                            // clears them.
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "Map/MMF", "No_Other_Friends_Connected/CTA/Response", GigyaManager.Provider.FACEBOOK.getName());
                        }
                    });
                    holder.twitter = (ImageView) vi.findViewById(R.id.twitter);
                    holder.twitter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "Map/MMF", "No_Other_Friends_Connected/CTA/Response", GigyaManager.Provider.TWITTER.getName());
                        }
                    });
                    holder.googleplus = (ImageView) vi.findViewById(R.id.google_plus);
                    holder.googleplus.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "Map/MMF", "No_Other_Friends_Connected/CTA/Response", "google");
                        }
                    });
                    // This view event is sent only when a footer view is first inflated, not on
                    // each rebind.
                    GAUtils.sendEvent(((ContainerActivity) mactivity).getCurrentFragment().getGATrackers(), "Map/MMF", "No_Other_Friends_Connected/CTA/View", "");
                    break;
                case Const.ACCOUNT_LOADER:
                    vi = inflater.inflate(R.layout.fragment_account_loader, viewGroup, false);
                    LinearLayout layoutLoader = (LinearLayout) vi.findViewById(R.id.layout);
                    ViewGroup.LayoutParams paramsLoader = layoutLoader.getLayoutParams();
                    // Same sizing rule as the loyalty card, so the loader fills the space below
                    // the header.
                    paramsLoader.height = (int) (viewGroup.getHeight() - mactivity.getResources().getDimension(R.dimen.header_default_height));
                    vi.findViewById(R.id.layout).setLayoutParams(paramsLoader);
                    break;
                case Const.ACCOUNT_SEARCH_HEADER:
                    vi = inflater.inflate(R.layout.search_user_header, viewGroup, false);
                    holder.name = (TextView) vi.findViewById(R.id.search_user_header);
                    break;
                case Const.ACCOUNT_LIKES_STORE:
                    vi = inflater.inflate(R.layout.boutiquesummary_item, viewGroup, false);
                    holder.image = (ImageView) vi.findViewById(R.id.boutique_item_iv);
                    holder.name = (TextView) vi.findViewById(R.id.boutique_item_txtTitle);
                    holder.description = (TextView) vi.findViewById(R.id.boutique_item_txtLevel);
                    holder.offerCorner = (TextView) vi.findViewById(R.id.bandeau_fid);
                    break;
                case Const.ACCOUNT_INFO:
                    vi = inflater.inflate(R.layout.search_common_list_header, viewGroup, false);
                    break;
                case Const.ACCOUNT_OFFERS:
                    vi = inflater.inflate(R.layout.timeline_item_actu, viewGroup, false);
                    holder.image = (ImageView) vi.findViewById(R.id.actu_item_iv);
                    holder.name = (TextView) vi.findViewById(R.id.actu_item_txtType);
                    holder.description = (TextView) vi.findViewById(R.id.actu_item_txtTitle);
                    break;
                // Unknown types get the contacts layout and an empty holder. The bind switch has
                // no case for them, so nothing is filled in.
                default:
                    vi = inflater.inflate(R.layout.fragment_account_contacts, viewGroup, false);
                    break;
            }
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        switch (row.getType()) {
            case Const.ACCOUNT_CONTACTS_FOOTER:
                // Final copies let the click handlers below look up this footer's progress bars
                // and icons after getView returns.
                final View vitemp = vi;
                final GigyaManager gigyaManager = GigyaManager.getInstance(mactivity);
                // Each provider's connected flag is read from the "gigya" preferences on every
                // bind, keyed by provider name. A missing flag counts as not connected.
                final SharedPreferences settings = mactivity.getSharedPreferences("gigya", 0);
                final ImageView doneIconFacebook = (ImageView) vitemp.findViewById(R.id.facebook_off),
                        doneIconTwitter = (ImageView) vitemp.findViewById(R.id.twitter_off),
                        doneIconGoogle = (ImageView) vitemp.findViewById(R.id.google_off);

                // If Facebook is not yet connected, a tap logs the selection, shows Facebook's
                // progress bar and passes that bar and the done icon to addSocialService. If it is
                // already connected, the "on" icon is shown and the listener removed, so no second
                // connection can be started from here.
                if (!settings.getBoolean(GigyaManager.Provider.FACEBOOK.getName(), false)) {
                    holder.facebook.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "My_Account", "Friends/SM_Connection/Select", GigyaManager.Provider.FACEBOOK.getName());
                            ProgressBar spinner = (ProgressBar) vitemp.findViewById(R.id.progressbar_facebook);
                            spinner.setVisibility(View.VISIBLE);
                            gigyaManager.addSocialService(GigyaManager.Provider.FACEBOOK, spinner, doneIconFacebook);
                        }
                    });
                } else {
                    doneIconFacebook.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
                    holder.facebook.setOnClickListener(null);
                }

                // Twitter follows the same pattern, with its own progress bar and done icon.
                if (!settings.getBoolean(GigyaManager.Provider.TWITTER.getName(), false)) {
                    holder.twitter.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "My_Account", "Friends/SM_Connection/Select", GigyaManager.Provider.TWITTER.getName());
                            ProgressBar spinner = (ProgressBar) vitemp.findViewById(R.id.progressbar_twitter);
                            spinner.setVisibility(View.VISIBLE);
                            gigyaManager.addSocialService(GigyaManager.Provider.TWITTER, spinner, doneIconTwitter);

                        }
                    });
                } else {
                    doneIconTwitter.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
                    holder.twitter.setOnClickListener(null);
                }
                // Google uses the GOOGLE provider name as the preference key but sends the literal
                // "google" label in its analytics event.
                if (!settings.getBoolean(GigyaManager.Provider.GOOGLE.getName(), false)) {
                    holder.googleplus.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "My_Account", "Friends/SM_Connection/Select", "google");
                            ProgressBar spinner = (ProgressBar) vitemp.findViewById(R.id.progressbar_google);
                            spinner.setVisibility(View.VISIBLE);
                            gigyaManager.addSocialService(GigyaManager.Provider.GOOGLE, spinner, doneIconGoogle);
                        }
                    });
                } else {
                    doneIconGoogle.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.social_connect_on));
                    holder.googleplus.setOnClickListener(null);
                }
                break;
            case Const.ACCOUNT_NON_CONTACT:
                holder.name.setText(user.getNickname());
                // On the map screen the name turns white and the secondary text is hidden.
                // Adapters built for the account screen skip this block.
                if (meetMeFragment != null) {
                    holder.name.setTextColor(mactivity.getResources().getColor(R.color.WHITE));
                    holder.description.setVisibility(View.GONE);
                }
                // The placeholder stays visible until Glide reports the picture ready; then the
                // image is shown and the placeholder hidden. Returning false lets Glide still put
                // the drawable on the view. A load failure leaves the placeholder showing.
                if (user.getProfilePicture() != null) {
                    holder.placeholder.setVisibility(View.VISIBLE);
                    ImageUtils.loadImageIntoView(mactivity, holder.image, user.getProfilePicture().getUrl(), 0, new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // image load fails
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // image loads done
                            holder.image.setVisibility(View.VISIBLE);
                            holder.placeholder.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    });

                } else {
                    // With no profile picture, only the placeholder is visible. This also hides an
                    // image left over from a recycled view.
                    holder.placeholder.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.INVISIBLE);
                }
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Map-screen adapters start without an AccountFragment. The first row
                        // click creates one, attaches it to the map fragment's activity and keeps
                        // it in the field for later clicks.
                        if (accountFragment == null && meetMeFragment != null) {
                            accountFragment = new AccountFragment();
                            accountFragment.setActivity(meetMeFragment.getActivity());
                        }
                        accountFragment.openContactProfile(user, false);

                        // The search text is read from the current fragment, which must be a
                        // SearchFragment whenever comingFromSearch is true, or the cast fails.
                        if (comingFromSearch) {
                            SearchFragment searchFragment = (SearchFragment) ((ContainerActivity) mactivity).getCurrentFragment();
                            String searchText = searchFragment.getSearchText();
                            GAUtils.sendEvent(((ContainerActivity) mactivity).getCurrentFragment().getGATrackers(), "Search", "Results/Detail/result", searchText + "/" + SearchType.USERS.toStringGA() + "/" + user.getNickname());
                        }
                    }
                });
                holder.button.setVisibility(View.VISIBLE);
                // A pending request shows a grey pending icon with no listener. Otherwise a green
                // add button sends an ADD_CONTACT request for this user.
                if (user.isPendingContactRequest()) {
                    holder.button.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.add_meetme_pending));
                    holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.LIGHT_GREY));
                    holder.button.setOnClickListener(null);
                } else {
                    holder.button.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.add_meetme));
                    holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.PRITALIA_GREEN));
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            GAUtils.sendEvent(((URApplication) mactivity.getApplicationContext()).getGATrackers(), "Search", "Results/Friend/Add", "");
                            urapiManager.processContactAction(Const.ADD_CONTACT, user.getCustomerId(), new DataAndErrorCallback<JSONObject>() {
                                @Override
                                public void dataLoadingFailed(boolean internetConnected, String errorMsg) {
                                    // On failure the error is logged and a dialog shown. The
                                    // button and user stay unchanged, so the add can be tried
                                    // again.
                                    LOGGER.e("Error processContactAction: " + errorMsg);
                                    new AlertDialog.Builder(mactivity).setCancelable(true).setNeutralButton(R.string.label_ok, null).setMessage(R.string.meetmyfriends_add_error).show();
                                }

                                @Override
                                public void dataLoaded(JSONObject jsonLoaded) {
                                    // On success the button switches to the pending look in place.
                                    // The user object is also marked pending, so later rebinds of
                                    // this row take the pending branch above instead of offering
                                    // the add button again.
                                    holder.button.setImageResource(R.drawable.add_meetme_pending);
                                    holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.LIGHT_GREY));
                                    holder.button.setOnClickListener(null);
                                    user.setPendingContactRequest(true);
                                    Toast.makeText(mactivity,
                                            mactivity.getString(R.string.meetmyfriends_add_confirmed, user.getNickname()),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
                break;
            case Const.ACCOUNT_CONTACTS:
                holder.name.setText(user.getNickname());
                boolean contactActif = false;
                // A contact counts as active only if the activity's location map has an entry for
                // its customer id with both latitude and longitude non-zero. For example, latitude
                // 48.8 with longitude 0 is treated as inactive.
                HashMap<String, Location> listContactsPosition = ((ContainerActivity) mactivity).getListUserContactsWithLocation();
                if (listContactsPosition.containsKey(user.getCustomerId())) {
                    Location location = listContactsPosition.get(user.getCustomerId());
                    if (location.getLatitude() != 0 && location.getLongitude() != 0)
                        contactActif = true;
                }
                if (user.getProfilePicture() != null) {
                    holder.placeholder.setVisibility(View.VISIBLE);
                    ImageUtils.loadImageIntoView(mactivity, holder.image, user.getProfilePicture().getUrl(), 0, new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // image load fails
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // image loads done
                            holder.image.setVisibility(View.VISIBLE);
                            holder.placeholder.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    });
                } else {
                    holder.placeholder.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.INVISIBLE);
                }

                // The sticker marks contacts that have a usable position; it is reset on every
                // bind because views are recycled.
                if (contactActif) {
                    holder.sticker.setVisibility(View.VISIBLE);
                } else {
                    holder.sticker.setVisibility(View.GONE);
                }
                //look if we need to hide user button or change text and listener
                if (comingFromMeetMe) {
                    holder.name.setTextColor(mactivity.getResources().getColor(R.color.WHITE));

                    // Active contacts on the map show their last-seen time and floor, while
                    // inactive ones hide both. The floor area goes INVISIBLE so it keeps its
                    // space, while the description goes GONE and collapses.
                    if (contactActif) {
                        holder.description.setVisibility(View.VISIBLE);
                        holder.description.setText(DateUtils.getTimeInThePast(mactivity, user.getLastSeen()));
                        vi.findViewById(R.id.contacts_floor_background).setVisibility(View.VISIBLE);
                        holder.floor.setVisibility(View.VISIBLE);
                        holder.floor.setText(user.getEtage());
                    } else {
                        vi.findViewById(R.id.contacts_floor_background).setVisibility(View.INVISIBLE);
                        holder.floor.setVisibility(View.INVISIBLE);
                        holder.description.setVisibility(View.GONE);
                    }
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This branch tests user.isActive(), not contactActif. An inactive
                            // user opens a profile in a new AccountFragment attached to the map's
                            // activity. An active one recentres the map, using X as longitude, Y
                            // as latitude and Z as altitude, then closes the contacts list.
                            if (!user.isActive()) {
                                accountFragment = new AccountFragment();
                                accountFragment.setActivity(meetMeFragment.getActivity());
                                accountFragment.openContactProfile(user, true);
                            } else {
                                Location location = new Location("");
                                location.setLongitude(user.getX());
                                location.setLatitude(user.getY());
                                location.setAltitude(user.getZ());
                                meetMeFragment.centerMapToPosition(location);
                                meetMeFragment.hideListContacts();
                            }
                            GAUtils.sendEvent(((ContainerActivity) mactivity).getCurrentFragment().getGATrackers(), "Map/MMF", "Show_Friends/Connected/Select", "");

                        }
                    });
                    // Leaving the switch here means map rows keep the listener set above and never
                    // get the row listener set after the search block.
                    break;
                } else if (comingFromSearch) {

                    // The description takes one of four labels. The signed-in user sees "show my
                    // location" when active and "view my profile" otherwise. Another contact with
                    // a usable position gets "show its location", and anyone else gets the
                    // view-profile label.
                    if (ContainerActivity.getCurrentUser().isActive() && user.equals(ContainerActivity.getCurrentUser())) {
                        holder.description.setText(mactivity.getString(R.string.android_show_my_location));
                    } else if (user.equals(ContainerActivity.getCurrentUser())) {
                        holder.description.setText(mactivity.getString(R.string.view_my_profile));
                    } else if (contactActif) {
                        holder.description.setText(mactivity.getString(R.string.android_show_its_location));
                    } else {
                        holder.description.setText(mactivity.getString(R.string.view_someone_profile));
                    }

                    //add listener on his button
                    if (!user.equals(ContainerActivity.getCurrentUser())) {
                        holder.button.setVisibility(View.VISIBLE);

                        holder.button.setImageDrawable(mactivity.getResources().getDrawable(R.drawable.added_contact_meetme));
                        holder.button.setBackgroundColor(mactivity.getResources().getColor(R.color.PRITALIA_GREEN));
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                new AlertDialog.Builder(mactivity)
                                        .setTitle(mactivity.getString(R.string.meetmyfriends_contact_title))
                                        .setMessage(mactivity.getString(R.string.meetmyfriends_remove_confirmation, user.getNickname()))
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                urapiManager.processContactAction(Const.DELETE_CONTACT, user.getCustomerId(), new DataAndErrorCallback<JSONObject>() {

                                                    @Override
                                                    public void dataLoadingFailed(boolean internetConnected, String errorMsg) {
                                                        LOGGER.e("Error processContactAction: " + errorMsg);
                                                        new AlertDialog.Builder(mactivity).setCancelable(true).setNeutralButton(R.string.label_ok, null).setMessage(R.string.meetmyfriends_remove_error).show();
                                                    }

                                                    @Override
                                                    public void dataLoaded(JSONObject jsonLoaded) {
                                                        // After deletion, the row at the position captured
                                                        // during this bind is retyped as a non-contact and
                                                        // the list redrawn. The row is then bound again
                                                        // through the non-contact case, with an add button.
                                                        listItems.get(position).setType(Const.ACCOUNT_NON_CONTACT);
                                                        notifyDataSetChanged();
                                                        Toast.makeText(mactivity,
                                                                mactivity.getString(R.string.meetmyfriends_remove_confirmed, user.getNickname()),
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // This analytics event is sent as soon as the delete
                                                // request starts, before its result is known.
                                                GAUtils.sendEvent(((ContainerActivity) mactivity).getCurrentFragment().getGATrackers(), "Search", "Results/Friend/Add", "");
                                            }
                                        })
                                        .setNegativeButton(mactivity.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).show();
                            }
                        });
                    } else {
                        holder.button.setVisibility(View.GONE);
                    }
                }
                // Set for account-screen rows and search rows. From search, an active signed-in
                // user opens the map screen, and another active user is opened in the map through
                // the AccountFragment. Every other case opens the contact's profile.
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comingFromSearch && user.isActive()) {
                            if (user.equals(ContainerActivity.getCurrentUser())) {
                                ((ContainerActivity) mactivity).changeMainFragment(new MeetMeFragment(), true, true);
                            } else {
                                accountFragment.setRequestedUser(user);
                                accountFragment.openContactInMeetMe();
                            }
                        } else {
                            accountFragment.openContactProfile(user, false);
                        }
                    }
                });
                break;
            case Const.ACCOUNT_LIKES_STORE:
                // Store rows show the store name, area level and logo; a tap opens the store
                // detail through the AccountFragment.
                holder.name.setText(row.getStore().getName());
                holder.description.setText(row.getStore().getAreaLevel());
                ImageUtils.loadImageIntoView(mactivity, holder.image, row.getStore().getLogo());
                // if no offer : hide the bandeau
                if (!row.getStore().hasOffer()) {
                    holder.offerCorner.setVisibility(View.GONE);
                } else {
                    holder.offerCorner.setVisibility(View.VISIBLE);
                }
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        accountFragment.launchStoreDetailFragment(row.getStore());
                    }
                });
                break;
            case Const.ACCOUNT_SEARCH_HEADER:
                vi.setOnClickListener(null);
                holder.name.setText(row.getName());
                break;
            case Const.ACCOUNT_INFO:
                // The holder got no widgets for this type at inflation, so the header text view is
                // looked up here on every bind.
                holder.name = (TextView) vi.findViewById(R.id.search_common_header);
                holder.name.setText(row.getName());
                break;
            case Const.ACCOUNT_OFFERS:
                // The content description comes from the NewsType that matches the category code.
                // It is cleared when the code is unknown, so a recycled view does not keep the
                // previous row's value.
                NewsType type = NewsType.getByCode(row.getNews().getCategory().getCode());
                if (type != null) {
                    holder.name.setContentDescription(type.toString());
                } else {
                    holder.name.setContentDescription("");
                }
                holder.name.setText(row.getNews().getCategory().getName());
                holder.description.setText(row.getNews().getName());
                ImageUtils.loadImageIntoView(mactivity, holder.image, row.getNews().getVisual());
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening a news row depends on accountFragment being set, as it is with
                        // the account-screen constructor.
                        accountFragment.launchNewsDetailFragment(row.getNews());

                    }
                });
                break;
            case Const.ACCOUNT_LOYALTY_CARD:
                View vi1 = vi;
                // The card always shows the signed-in user, not the row's user.
                User user1 = ContainerActivity.getCurrentUser();
                String numeroCarte = user1.getBarCode();
                String lastname = user1.getLastName();
                String firstname = user1.getFirstName();
                String genre = user1.getGender();


                ImageView imgCard = ((ImageView) vi.findViewById(R.id.imageView2));

                // VIP users get the pro card artwork; everyone else gets the standard card.
                imgCard.setImageResource(user1.isVIP() ? R.drawable.loyalty_pro_card : R.drawable.loyalty_card);


                String gender = "";

                // For the civility label, "F" picks the female label, any other non-empty value
                // the male one, and an empty value none. First and last names are then each
                // appended after a space, so an empty gender yields a leading space.
                if (StringUtils.isEmpty(genre)) {
                    gender = "";
                } else if ("F".equals(genre)) {
                    gender = vi.getContext().getString(R.string.prehome_form_account_civility_f);
                } else {
                    gender = vi.getContext().getString(R.string.prehome_form_account_civility_m);
                }
                gender += " " + firstname;
                gender += " " + lastname;

                ((Button) vi.findViewById(R.id.cardRecto)).setText(gender);

                // Waits for layout so the card face exists. It then renders flipCardRecto
                // off-screen at its natural unconstrained size into a bitmap, scales that bitmap
                // and shows it in imageView. The listener removes itself after one run, and a new
                // one is registered on each bind of this row.
                vi.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        View actualRecto = vi1.findViewById(R.id.flipCardRecto);
                        ImageView holdedView = ((ImageView) vi1.findViewById(R.id.imageView));
                        actualRecto.setDrawingCacheEnabled(true);
                        actualRecto.measure(View.MeasureSpec.makeMeasureSpec(0, View
                                        .MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                                        .UNSPECIFIED));
                        actualRecto.layout(0, 0, actualRecto.getMeasuredWidth(), actualRecto.getMeasuredHeight());
                        actualRecto.buildDrawingCache();
                        Bitmap actualBitmap = Bitmap.createBitmap(actualRecto.getDrawingCache());
                        // The height is 38% of the screen width, and the width keeps the rendered
                        // aspect ratio. For example, a 1080 px screen gives 41040 / 100 = 410 px
                        // high, and a 600x400 bitmap then becomes 410 * 600 / 400 = 615 px wide.
                        // Multiplying before dividing keeps precision in integer math.
                        final int viewHeight = 38 * ScreenUtils.getScreenWidth(vi1.getContext()) / 100;
                        final int viewWidth = viewHeight * actualBitmap.getWidth() / actualBitmap.getHeight();
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(actualBitmap, viewWidth,
                                viewHeight, false);
                        holdedView.setImageBitmap(scaledBitmap);
                        vi1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                // A stored barcode is used as is. Otherwise a 12-digit base is built from the
                // center id padded to 4 digits and the customer id padded to 8. For example,
                // center 12 and customer 345 give 0012 + 00000345 = 001200000345. That base goes
                // to EAN13CodeUtils.getFullCode and the result is saved on the user, so later
                // binds reuse it.
                if (StringUtils.isNotEmpty(user1.getBarCode())) {

                    numeroCarte = user1.getBarCode();

                } else {
                    try {
                        // Integer.valueOf throws on non-numeric ids; the catch below only logs,
                        // and the row is still shown.
                        numeroCarte = String.format(Locale.getDefault(), "%04d", Integer.valueOf(user1.getCenterId()));
                        numeroCarte += String.format(Locale.getDefault(), "%08d", Integer.valueOf(user1.getCustomerId()));
                        numeroCarte = EAN13CodeUtils.getFullCode(numeroCarte);

                        user1.setBarCode(numeroCarte);
                    } catch (Exception e) {
                        LOGGER.e("Erreur lors de la construction du num\u00e9ro de carte", e);
                    }
                }
                LOGGER.d("numeroCarte: " + numeroCarte);

                ((TextView) vi.findViewById(R.id.fragment_account_loyalty_card_fid_number)).setText(numeroCarte);

                // Tapping the rendered card image opens the full loyalty card screen.
                vi.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ContainerActivity) mactivity).changeMainFragment(new FidCardFragment(), true);
                    }
                });
                break;


        }
        return vi;
    }

    /**
     * Holds the widgets found at inflation. Which fields are set depends on the row type, and each
     * bind case reads only the fields that its own type filled in.
     */
    private static class ViewHolder {
        public TextView name;
        public ImageView image;
        public TextView description;
        public TextView floor;
        public TextView offerCorner;
        public ImageView twitter;
        public ImageView facebook;
        public ImageView googleplus;
        public MultiSpinner spinner;
        public ImageView sticker;
        public ImageView placeholder;
        public ImageButton button;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, but all of them share the adapter's listItems and
        // originalListItems. performFiltering runs on a worker thread and publishResults on the UI
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<AccountRowBean> filteredList = new ArrayList<>();
                // The first run copies the shown list, and later runs filter that copy. Typing
                // "al" and then deleting back to "a" therefore widens the results again.
                if (originalListItems == null) {
                    originalListItems = new ArrayList<>(listItems);
                }

                // A null or empty constraint restores the snapshot itself as the shown list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = originalListItems.size();
                    results.values = originalListItems;
                } else {
                    // A row matches when the lowercased constraint is a substring of its requested
                    // user's lowercased nickname, using the default locale. For example, "AL"
                    // matches "Alice" and "Sal". Every row in the snapshot must therefore carry a
                    // requested user with a nickname.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalListItems.size(); i++) {
                        String data = originalListItems.get(i).getRequestedUser().getNickname();
                        if (data.toLowerCase().contains(constraint.toString())) {
                            filteredList.add(originalListItems.get(i));
                        }
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing listItems here changes what getCount, getItem and the positions in
                // getView refer to until the next filter or refresh.
                listItems = (List<AccountRowBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
