/*
 * Feeds a RecyclerView timeline of News items, choosing each row's layout and binding from the
 * item's category code. The view type is that code, or Integer.MAX_VALUE when there is no
 * category. Negative codes mark custom rows: restaurant and movie pager grids, parking, smart-park
 * and friend-request notifications. Other items use the standard news row with an image and a
 * share button. Items arrive through updateItemsList or addItemsActus, and leave through
 * removeItemActu once a friend request is answered. A row click switches the activity's main
 * fragment to a matching screen, and an optional AnimationAdapter wrapper is notified of
 * refreshes, insertions and removals.
 */
package com.pritalia.ui.adapter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.CustomNews;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.GridPagerListener;
import com.pritalia.ui.fragment.account.AccountFragment;
import com.pritalia.ui.fragment.actus.NewsDetailFragment;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.infosPratiques.ParkingFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantsAlphabeticalFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.utils.ActionUtils;
import com.pritalia.ui.utils.BlurTransformation;
import com.pritalia.ui.utils.ColorFilterTransformation;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.MapUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;
import com.pritalia.ui.widget.AutoResizeTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import org.json.JSONObject;

/**
 * Adapter whose rows are News objects. The binding in onBindViewHolder must match the layout
 * chosen in onCreateViewHolder, because ViewHolder leaves fields null for views that layout lacks.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Backing list in display order. updateItemsList replaces this reference with the caller's own
     * list, so later inserts and removals here also change that list.
     */
    private List<News> listItems = new ArrayList<News>();

    /**
     * Host activity, used to inflate layouts, load images, show dialogs and switch the main
     * fragment on clicks.
     */
    private ContainerActivity mactivity;

    /**
     * Optional wrapping adapter set through setAnimationAdapter; when present it is notified of
     * data changes next to this adapter.
     */
    private AnimationAdapter animationAdapter;

    private int nbCustomNews;

    /**
     * API client for accepting, denying and refreshing friend requests. The constructor only
     * creates it when a user is connected and a Gigya key is configured; otherwise it stays null.
     */
    private URAPIManager manager;

    /**
     * Builds the API client from the current user's customer id and the Gigya session token and
     * secret. The activity null check runs first, so GigyaManager never receives a null activity.
     */
    public NewsAdapter(ContainerActivity activity) {
        mactivity = activity;
        if (this.mactivity != null && ContainerActivity.isUserConnected() && StringUtils.isNotEmpty(Centre.getInstance().getConfig().getGigyaKey())) {
            GigyaManager gigya = GigyaManager.getInstance((mactivity));
            manager = new URAPIManager(mactivity, ContainerActivity.getCurrentUser().getCustomerId(), gigya.getSessionToken(), gigya.getSessionSecret());
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from the news id string. Long.parseLong throws NumberFormatException
        // when that id is not a plain decimal number, so every item needs a numeric id.
        return Long.parseLong(listItems.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The category code doubles as the view type. Items without a category get
        // Integer.MAX_VALUE, which lies outside the negative codes that select custom layouts.
        return listItems.get(position).getCategory() != null ? listItems.get(position).getCategory().getCode() : Integer.MAX_VALUE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //on defini la div externe à inserer
        View itemLayoutView;

        //on défini la classe à utiliser en fonction du type de news
        NewsType type = NewsType.getByCode(viewType);
        // Only negative codes select a custom layout. A null type (a code NewsType does not map)
        // and any non-negative code share the standard timeline_item_actu row.
        if (type != null && type.getCode() < 0) {
            switch (type) {
                case SPECIAL:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_actu, parent, false);
                    break;
                case RESTAURANTS:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_restaurants, parent, false);
                    break;
                case MOVIES:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_movies, parent, false);
                    break;
                case PARKING:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_carpark, parent, false);
                    break;
                case SMARTPARK:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_smartpark, parent, false);
                    break;
                case NOTIFICATION:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_friend_request, parent, false);
                    break;
                // Any other negative type reuses the standard row, so its binding may only touch
                // the views that row contains.
                default:
                    itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_actu, parent, false);
                    break;
            }
        } else {
            itemLayoutView = LayoutInflater.from(mactivity).inflate(R.layout.timeline_item_actu, parent, false);
        }

        //on crée le viewholder et on retourne l'objet final
        return new ViewHolder(itemLayoutView);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The item and position are final so the listeners created below can use them; those
        // listeners keep the values from this bind.
        final News news = listItems.get(position);

        // Recomputes the type from the item's category, so it matches the layout chosen when the
        // holder was created for this view type.
        final NewsType type = NewsType.getByCode(getItemViewType(position));

        // texte distinct pour accéssibilité
        if (viewHolder.title != null && news.getCategory() != null) {
            viewHolder.title.setText(news.getCategory().getName());

            if (type != null) {
                viewHolder.title.setContentDescription(type.toString());
            } else {
                // An empty description stops a recycled row from keeping the previous item's
                // description.
                viewHolder.title.setContentDescription("");
            }
        }

        if (viewHolder.text != null) {
            // The name is parsed as HTML, so markup in it is rendered as styled text rather than
            // shown literally.
            viewHolder.text.setText(Html.fromHtml(news.getName()));
        }

        // Types whose code is below UNKNOWN's code get a per-type binding. All others get the
        // standard image and share-button setup in the else branch.
        if (type != null && type.getCode() < NewsType.UNKNOWN.getCode()) {
            switch (type) {
                case SPECIAL:
                    //image
                    if (news.getVisual() != null) {
                        // Loads the visual with the blank drawable as placeholder. Without a
                        // visual, the blank drawable is set directly so a recycled row does not
                        // keep an older image.
                        ImageUtils.loadImageIntoView(mactivity, viewHolder.img, news.getVisual(), R.drawable.blank);

                    } else {
                        viewHolder.img.setImageResource(R.drawable.blank);
                    }

                    // Special rows show neither the separator nor the share button, and no share
                    // listener is attached.
                    viewHolder.separator.setVisibility(View.GONE);
                    viewHolder.button.setVisibility(View.GONE);

                    break;
                case RESTAURANTS: {
                    //titre
                    if (viewHolder.text != null) {
                        // Zero height hides the title line in the restaurant row while the view
                        // stays in the layout.
                        viewHolder.text.setHeight(0);
                    }

                    //configurations des viewpagers
                    List<Restaurant> restos = ((CustomNews) news).getRestaurants();
                    if (restos != null && restos.size() > 0) {
                        // Splits the restaurants into four columns of nb items, then hands the
                        // reste leftovers out one per column starting from the first. Example with
                        // 10 restaurants: nb = 2 and reste = 2, giving columns [0,1], [2,3], [4,5]
                        // and [6,7]. Then 8 goes to column 1, 9 to column 2, and columns 3 and 4
                        // each get an empty Restaurant, so every column holds 3 entries.
                        int nb = restos.size() / 4;
                        int reste = restos.size() % 4;

                        int cpt = 0;
                        // The left operand nb * cpt++ is evaluated before nb * cpt, so the ranges
                        // are [0,nb), [nb,2nb), [2nb,3nb) and [3nb,4nb). Each range is a subList
                        // of its own fresh copy, so the add calls below grow that view without
                        // touching restos. With fewer than four restaurants nb is 0 and every
                        // column starts empty.
                        List<Restaurant> restos1 = new ArrayList<Restaurant>(restos).subList(nb * cpt++, nb * cpt);
                        List<Restaurant> restos2 = new ArrayList<Restaurant>(restos).subList(nb * cpt++, nb * cpt);
                        List<Restaurant> restos3 = new ArrayList<Restaurant>(restos).subList(nb * cpt++, nb * cpt);
                        List<Restaurant> restos4 = new ArrayList<Restaurant>(restos).subList(nb * cpt++, nb * cpt);

                        //gestion du reste
                        if (reste > 0) {
                            // Empty Restaurant objects pad the columns that receive no leftover,
                            // so all four pagers hold the same number of pages.
                            switch (reste) {
                                case 1:
                                    restos1.add(restos.get(nb * 4));
                                    restos2.add(new Restaurant());
                                    restos3.add(new Restaurant());
                                    restos4.add(new Restaurant());

                                    break;
                                case 2:
                                    restos1.add(restos.get(nb * 4));
                                    restos2.add(restos.get(nb * 4 + 1));
                                    restos3.add(new Restaurant());
                                    restos4.add(new Restaurant());

                                    break;

                                case 3:
                                    restos1.add(restos.get(nb * 4));
                                    restos2.add(restos.get(nb * 4 + 1));
                                    restos3.add(restos.get(nb * 4 + 2));
                                    restos4.add(new Restaurant());

                                    break;
                                default:
                                    break;
                            }
                        }

                        //Instanciation des différentes colonnes de pager
                        GridPagerAdapter<Restaurant> visualActusPagerAdapter1 = new GridPagerAdapter<Restaurant>(mactivity, restos1);
                        GridPagerAdapter<Restaurant> visualActusPagerAdapter2 = new GridPagerAdapter<Restaurant>(mactivity, restos2);
                        GridPagerAdapter<Restaurant> visualActusPagerAdapter3 = new GridPagerAdapter<Restaurant>(mactivity, restos3);
                        GridPagerAdapter<Restaurant> visualActusPagerAdapter4 = new GridPagerAdapter<Restaurant>(mactivity, restos4);

                        viewHolder.resto_1.setAdapter(visualActusPagerAdapter1);
                        viewHolder.resto_2.setAdapter(visualActusPagerAdapter2);
                        viewHolder.resto_3.setAdapter(visualActusPagerAdapter3);
                        viewHolder.resto_4.setAdapter(visualActusPagerAdapter4);

                        //gestion du drag des viewpagers
                        final List<ViewPager> restosViewPagers = new ArrayList<ViewPager>();
                        restosViewPagers.add(viewHolder.resto_1);
                        restosViewPagers.add(viewHolder.resto_2);
                        restosViewPagers.add(viewHolder.resto_3);
                        restosViewPagers.add(viewHolder.resto_4);
                        // Each pager gets a listener that knows its own pager and the list of all
                        // four pagers, which the four listeners share.
                        viewHolder.resto_1.addOnPageChangeListener(new GridPagerListener(mactivity, viewHolder.resto_1, restosViewPagers));
                        viewHolder.resto_2.addOnPageChangeListener(new GridPagerListener(mactivity, viewHolder.resto_2, restosViewPagers));
                        viewHolder.resto_3.addOnPageChangeListener(new GridPagerListener(mactivity, viewHolder.resto_3, restosViewPagers));
                        viewHolder.resto_4.addOnPageChangeListener(new GridPagerListener(mactivity, viewHolder.resto_4, restosViewPagers));


                    }

                    break;
                }

                case MOVIES: {
                    //configurations des viewpagers
                    List<Movie> movies = ((CustomNews) news).getMovies();
                    if (movies != null && movies.size() > 0) {
                        // Same split with two columns. Example with 5 movies: nb = 2 and reste =
                        // 1, giving columns [0,1] and [2,3]; then movie 4 is added to column 1 and
                        // an empty Movie to column 2, so each has 3 pages. A single movie gives nb
                        // = 0, so column 1 holds just that movie and column 2 only the empty
                        // Movie.
                        int nb = movies.size() / 2;
                        int reste = movies.size() % 2;

                        int cpt = 0;
                        List<Movie> movies1 = new ArrayList<Movie>(movies).subList(nb * cpt++, nb * cpt);
                        List<Movie> movies2 = new ArrayList<Movie>(movies).subList(nb * cpt++, nb * cpt);

                        //gestion du reste
                        if (reste == 1) {
                            movies1.add(movies.get(nb * 2));
                            movies2.add(new Movie());
                        }

                        // With one movie the second poster pager is hidden. Otherwise it is shown
                        // again in case a recycled holder hid it for a one-movie row.
                        if (movies.size() == 1) {
                            viewHolder.affiche_2.setVisibility(View.GONE);
                        } else if (movies.size() != 1 && viewHolder.affiche_2.getVisibility() == View.GONE) {
                            viewHolder.affiche_2.setVisibility(View.VISIBLE);
                        }

                        //Instanciation des différentes colonnes de pager
                        GridPagerAdapter<Movie> visualActusPagerAdapter1 = new GridPagerAdapter<Movie>(mactivity, movies1);
                        GridPagerAdapter<Movie> visualActusPagerAdapter2 = new GridPagerAdapter<Movie>(mactivity, movies2);

                        viewHolder.affiche_1.setAdapter(visualActusPagerAdapter1);
                        // Each poster pager gets its own adapter over its column, and both
                        // listeners below share the two-pager list.
                        viewHolder.affiche_2.setAdapter(visualActusPagerAdapter2);

                        //gestion du drag des viewpagers
                        final List<ViewPager> moviesViewPagers = new ArrayList<ViewPager>();
                        moviesViewPagers.add(viewHolder.affiche_1);
                        moviesViewPagers.add(viewHolder.affiche_2);
                        viewHolder.affiche_1.addOnPageChangeListener(new GridPagerListener(mactivity, viewHolder.affiche_1, moviesViewPagers));
                        viewHolder.affiche_2.addOnPageChangeListener(new GridPagerListener(mactivity, viewHolder.affiche_2, moviesViewPagers));
                    }
                    break;
                }

                case PARKING:

                    // The parking row shows the news name in the free-spots view.
                    viewHolder.freeSpots.setText(news.getName());

                    break;

                case SMARTPARK:
                    // Event start time, kept final for the button listener below and passed on to
                    // launchSmartparkFrag.
                    final long timeStamp = ((CustomNews) news).getEventFrom().getTime();
                    String duration = HoraireUtils.getDuration(((CustomNews) news).getEventFrom());
                    viewHolder.parkingDuration.setText(duration);
                    //Récuperation des étages et levels du parking
                    String[] parkingInfo = news.getContent().split(":");

                    // The content is read as floor:area. Example: "2:B" gives floor "2" and area
                    // "B". Content without a colon gives the whole string as floor and an empty
                    // area.
                    String floor = parkingInfo[0];
                    String parkingarea = (parkingInfo.length > 1) ? parkingInfo[1] : "";

                    //On split et remplis les champs
                    String displayedText[] = MapUtils.getParkingPlaceName(mactivity, floor, parkingarea).split(",");

                    // The place name is comma-separated. The first part goes to the first spot
                    // view and the second, if any, to the second; later parts are not shown.
                    if (displayedText.length > 0) {
                        viewHolder.parkingSpot1.setText(displayedText[0]);
                    }
                    if (displayedText.length > 1) {
                        viewHolder.parkingSpot2.setText(displayedText[1]);
                    }


                    // The button opens the smart-park screen with displayMap true, while a click
                    // on the row itself passes false.
                    viewHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchSmartparkFrag(timeStamp, true);

                        }
                    });


                    break;

                case NOTIFICATION:
                    //image

                    if (news.getVisual() != null) {
                        // The background copy of the avatar is blurred with radius 10 and darkened
                        // by a black overlay at alpha 50 out of 255.
                        ImageUtils.loadImageIntoView(mactivity, viewHolder.avatarBackground, news.getVisual(), R.drawable.blank, null, new BlurTransformation(mactivity, 10), new ColorFilterTransformation(mactivity, Color.argb(50, 0, 0, 0)));
                        // The avatar loads with no placeholder resource, and the separate
                        // placeholder view is hidden once the image is ready. Both listener
                        // methods return false, so Glide still applies its default handling to the
                        // target.
                        ImageUtils.loadImageIntoView(mactivity, viewHolder.avatar, news.getVisual(), 0, new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                viewHolder.placeholder.setVisibility(View.INVISIBLE);
                                return false;
                            }
                        });
                    }
                    // The content holds the requester's nickname, which the error dialogs also
                    // insert into their messages.
                    viewHolder.nickname.setText(news.getContent());


                    // Accept hides both buttons behind the loader, then calls the API with the
                    // requester's customer id. It uses manager, which exists only if a user was
                    // connected when the adapter was built.
                    viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProgress(viewHolder);
                            manager.acceptUserFriendRequests(((CustomNews) news).getContactRequest().getCustomerId(), new DataAndErrorCallback<JSONObject>() {
                                @Override
                                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                    //Notifiy error
                                    hideProgress(viewHolder);
                                    // On failure the buttons come back and a cancelable dialog
                                    // names the requester, so the user can try again.
                                    new AlertDialog.Builder(mactivity).setTitle(R.string.meetmyfriends_accept_request_error_title)
                                            .setMessage(mactivity.getString(R.string.meetmyfriends_accept_request_error, news.getContent()))
                                            .setNeutralButton("OK", null)
                                            .setCancelable(true)
                                            .show();

                                }

                                @Override
                                public void dataLoaded(JSONObject data) {
                                    //Remove item from adapter
                                    hideProgress(viewHolder);
                                    // On success the row is removed, then the friend request list
                                    // is fetched again and handed to the activity. A failure of
                                    // that refresh is ignored.
                                    removeItemActu(news);
                                    manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {
                                        @Override
                                        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

                                        }

                                        @Override
                                        public void dataLoaded(JSONObject data) {
                                            mactivity.updateContactRequests(data);
                                        }
                                    });
                                }
                            });
                            // This analytics event is sent as soon as the request starts, before
                            // its result is known.
                            GAUtils.sendEvent(mactivity.getCurrentFragment().getGATrackers(), "My_Account/Notifications", "Friend_Request/Detail/accept", "");
                        }
                    });
                    // Deny follows the same steps as accept, but calls the deny endpoint and sends
                    // the refuse event.
                    viewHolder.denyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProgress(viewHolder);
                            manager.denyUserFriendRequests(((CustomNews) news).getContactRequest().getCustomerId(), new DataAndErrorCallback<JSONObject>() {
                                @Override
                                public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
                                    //Notifiy error
                                    hideProgress(viewHolder);
                                    new AlertDialog.Builder(mactivity).setTitle(R.string.meetmyfriends_deny_request_error_title)
                                            .setMessage(mactivity.getString(R.string.meetmyfriends_deny_request_error, news.getContent()))
                                            .setNeutralButton("OK", null)
                                            .setCancelable(true)
                                            .show();

                                }

                                @Override
                                public void dataLoaded(JSONObject data) {
                                    //Remove item from adapter
                                    hideProgress(viewHolder);
                                    removeItemActu(news);
                                    manager.getUserFriendRequests(new DataAndErrorCallback<JSONObject>() {
                                        @Override
                                        public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {

                                        }

                                        @Override
                                        public void dataLoaded(JSONObject data) {
                                            mactivity.updateContactRequests(data);
                                        }
                                    });
                                }
                            });
                            GAUtils.sendEvent(mactivity.getCurrentFragment().getGATrackers(), "My_Account/Notifications", "Friend_Request/Detail/refuse", "");
                        }
                    });

                    break;


                // Other types below UNKNOWN get the same image-only binding as SPECIAL.
                default:
                    //image
                    if (news.getVisual() != null) {
                        ImageUtils.loadImageIntoView(mactivity, viewHolder.img, news.getVisual(), R.drawable.blank);

                    } else {
                        viewHolder.img.setImageResource(R.drawable.blank);
                    }

                    viewHolder.separator.setVisibility(View.GONE);
                    viewHolder.button.setVisibility(View.GONE);
                    break;
            }
        } else {
            //image
            if (news.getVisual() != null) {
                ImageUtils.loadImageIntoView(mactivity, viewHolder.img, news.getVisual(), 0, R.drawable.blank);
            } else {
                // Without a visual, the image view is resized through ImageUtils with 300 and 190
                // before the blank drawable is set.
                ImageUtils.resizeImageViewHeight(viewHolder.img, 300, 190);
                viewHolder.img.setImageResource(R.drawable.blank);
            }

            // The share text is built once per bind from the item and its store name, and the
            // click below reuses it for both text arguments.
            final String finalShareText = StringUtils.getShareText(mactivity, news, news.getStoreName());

            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the text, the title, the visual and the centre's website URL, then
                    // logs a "Share News" event with the item's name and category.
                    ActionUtils.share(mactivity, finalShareText, finalShareText, StringUtils.getShareTitle(mactivity, news), news.getVisual(), Centre.getInstance().getConfig().getUrlWebsite());

                    Bundle params = new Bundle();
                    params.putString("Name", news.getName());
                    // The category may be missing. Items without one reach this branch through the
                    // Integer.MAX_VALUE view type.
                    params.putString("Category", news.getCategory() != null ? news.getCategory().getName() : null);
                    Utils.logEvent(mactivity, "Share News", params);
                }
            });


        }

        // Click listener
        viewHolder.itemView.setTag(news);
        // Row clicks use the same negative-code test as row creation, so each custom layout opens
        // its own screen.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type != null && type.getCode() < 0) {
                    switch (type) {
                        case SPECIAL:
                            launchNewsDetailFragment(news);
                            break;
                        case RESTAURANTS:
                            launchRestaurantList();
                            break;
                        case MOVIES:
                            launchMovieList();
                            break;

                        case PARKING:
                            // Parking rows pass their parking list, which launchParkingFrag puts
                            // into the fragment arguments.
                            launchParkingFrag(((CustomNews) news).getParkings());
                            break;

                        case SMARTPARK:
                            // Reads the start time again and opens the smart-park screen without
                            // the go-to-car flag.
                            long timeStamp = ((CustomNews) news).getEventFrom().getTime();
                            launchSmartparkFrag(timeStamp, false);
                            break;

                        case NOTIFICATION:
                            launchContactFrag(((CustomNews) news).getContactRequest());
                            break;

                        // Event rows open the offer detail, passing the news id under
                        // OFFERS_ID_KEY.
                        case EVENT:
                            URContainerFragment detailFrag = new OffersDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("OFFERS_ID_KEY", news.getId());
                            detailFrag.setArguments(bundle);
                            mactivity.changeMainFragment(detailFrag, true, true);
                            break;
                        default:
                            launchNewsDetailFragment(news);
                            break;
                    }
                } else {
                    // Standard rows open the news detail and log a Timeline view event labelled
                    // category/name/rank.
                    launchNewsDetailFragment(news);

                    // The rank is position - getNbCustomNews() + 1, the 1-based place among the
                    // items after the leading custom ones. Example: with 3 custom rows on top, a
                    // click on position 5 reports 3. A missing category leaves the first segment
                    // empty.
                    GAUtils.sendEvent(mactivity.getCurrentFragment().getGATrackers(),
                            "Timeline",
                            "View",
                            (news.getCategory() != null ? news.getCategory().getGenericName() : "") + "/" + news.getGenericName() + "/" + (position - getNbCustomNews() + 1));
                }
            }
        });
    }

    /**
     * Swaps the accept and deny buttons for the loader while a friend request call runs, and
     * hideProgress reverses it. Both need a holder whose layout contains these three views.
     */
    private void showProgress(ViewHolder holder) {
        holder.acceptButton.setVisibility(View.GONE);
        holder.denyButton.setVisibility(View.GONE);
        holder.loader.setVisibility(View.VISIBLE);
    }

    private void hideProgress(ViewHolder holder) {
        holder.acceptButton.setVisibility(View.VISIBLE);
        holder.denyButton.setVisibility(View.VISIBLE);
        holder.loader.setVisibility(View.GONE);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row root, the same view as itemView.
         */
        public View layout;
        public ImageView img;
        public TextView title;
        public TextView text;
        public View separator;
        public LinearLayout button;

        public ImageView avatar;
        public ImageView avatarBackground;
        public ImageView placeholder;
        public TextView nickname;
        public ImageView acceptButton;
        public ImageView denyButton;
        public ProgressBar loader;

        public LinearLayout scrollLayout;
        public AutoResizeTextView freeSpots;
        public TextView parkingDuration;
        public AutoResizeTextView parkingSpot1;
        public AutoResizeTextView parkingSpot2;

        public ViewPager resto_1;
        public ViewPager resto_2;
        public ViewPager resto_3;
        public ViewPager resto_4;
        public ViewPager affiche_1;
        public ViewPager affiche_2;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            layout = itemLayoutView;
            // findViewById returns null for ids the inflated layout lacks, so these five fields
            // may be null as well.
            img = (ImageView) itemLayoutView.findViewById(R.id.actu_item_iv);
            title = (TextView) itemLayoutView.findViewById(R.id.actu_item_txtType);
            text = (TextView) itemLayoutView.findViewById(R.id.actu_item_txtTitle);
            separator = itemLayoutView.findViewById(R.id.actu_item_separator);
            button = (LinearLayout) itemLayoutView.findViewById(R.id.actu_item_button);

            // Each optional view is assigned only when the layout contains it; otherwise the field
            // keeps its default null.
            if (itemLayoutView.findViewById(R.id.actu_item_image) != null) {
                avatar = (ImageView) itemLayoutView.findViewById(R.id.actu_item_image);
            }
            if (itemLayoutView.findViewById(R.id.avatar_background) != null) {
                avatarBackground = (ImageView) itemLayoutView.findViewById(R.id.avatar_background);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_image_placeholder) != null) {
                placeholder = (ImageView) itemLayoutView.findViewById(R.id.actu_item_image_placeholder);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_nickname) != null) {
                nickname = (TextView) itemLayoutView.findViewById(R.id.actu_item_nickname);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_button_accept) != null) {
                acceptButton = (ImageView) itemLayoutView.findViewById(R.id.actu_item_button_accept);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_button_deny) != null) {
                denyButton = (ImageView) itemLayoutView.findViewById(R.id.actu_item_button_deny);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_loader) != null) {
                loader = (ProgressBar) itemLayoutView.findViewById(R.id.actu_item_loader);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_scrolllayout) != null) {
                scrollLayout = (LinearLayout) itemLayoutView.findViewById(R.id.actu_item_scrolllayout);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_free_places) != null) {
                freeSpots = (AutoResizeTextView) itemLayoutView.findViewById(R.id.actu_item_free_places);
            }

            if (itemLayoutView.findViewById(R.id.actu_item_duration) != null) {
                parkingDuration = (TextView) itemLayoutView.findViewById(R.id.actu_item_duration);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_floor) != null) {
                parkingSpot1 = (AutoResizeTextView) itemLayoutView.findViewById(R.id.actu_item_floor);
            }
            if (itemLayoutView.findViewById(R.id.actu_item_place) != null) {
                parkingSpot2 = (AutoResizeTextView) itemLayoutView.findViewById(R.id.actu_item_place);
            }

            if (itemLayoutView.findViewById(R.id.resto_1) != null) {
                resto_1 = (ViewPager) itemLayoutView.findViewById(R.id.resto_1);
            }
            if (itemLayoutView.findViewById(R.id.resto_2) != null) {
                resto_2 = (ViewPager) itemLayoutView.findViewById(R.id.resto_2);
            }
            if (itemLayoutView.findViewById(R.id.resto_3) != null) {
                resto_3 = (ViewPager) itemLayoutView.findViewById(R.id.resto_3);
            }
            if (itemLayoutView.findViewById(R.id.resto_4) != null) {
                resto_4 = (ViewPager) itemLayoutView.findViewById(R.id.resto_4);
            }
            if (itemLayoutView.findViewById(R.id.affiche_1) != null) {
                affiche_1 = (ViewPager) itemLayoutView.findViewById(R.id.affiche_1);
            }
            if (itemLayoutView.findViewById(R.id.affiche_2) != null) {
                affiche_2 = (ViewPager) itemLayoutView.findViewById(R.id.affiche_2);
            }


        }
    }

    /**
     * Opens the news detail, passing the whole News as a Serializable under NEWS_KEY. Each
     * launcher here hands its fragment to changeMainFragment with the same two true flags.
     */
    private void launchNewsDetailFragment(News selectedNews) {
        URContainerFragment detailFrag = new NewsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("NEWS_KEY", selectedNews);
        detailFrag.setArguments(bundle);
        mactivity.changeMainFragment(detailFrag, true, true);
    }

    /**
     * Opens a store detail, passing the store id under STORE_ID.
     */
    private void launchStoreDetailFragment(String storeId) {

        URContainerFragment f = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putString("STORE_ID", storeId);
        f.setArguments(args);

        mactivity.changeMainFragment(f, true, true);
    }

    private void launchRestaurantList() {

        mactivity.changeMainFragment(new RestaurantsAlphabeticalFragment(), true, true);
    }

    /**
     * Opens a restaurant detail, using the same STORE_ID argument key as the store detail.
     */
    private void launchRestaurantDetailFrag(String storeId) {
        URContainerFragment f = new RestaurantDetailFragment();
        Bundle args = new Bundle();
        args.putString("STORE_ID", storeId);
        f.setArguments(args);

        mactivity.changeMainFragment(f, true, true);
    }

    private void launchMovieList() {
        MovieListFragment f = new MovieListFragment();
        mactivity.changeMainFragment(f, true, true);
    }

    /**
     * Opens a movie detail, passing the film id under MOVIE_ID.
     */
    private void launchMovieDetailFragment(String filmId) {
        URContainerFragment detailFrag = new MovieDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MOVIE_ID", filmId);
        detailFrag.setArguments(bundle);

        mactivity.changeMainFragment(detailFrag, true, true);
    }

    private void launchParkingFrag(List<Parking> parkings) {
        URContainerFragment detailFrag = new ParkingFragment();
        Bundle bundle = new Bundle();
        // The cast needs a List implementation that is Serializable, such as ArrayList; any other
        // implementation raises ClassCastException here.
        bundle.putSerializable("PARKING", (Serializable) parkings);
        detailFrag.setArguments(bundle);

        mactivity.changeMainFragment(detailFrag, true, true);
    }

    private void launchSmartparkFrag(long timeStamp, boolean displayMap) {
        URContainerFragment detailFrag = new SmartParkFragment();
        Bundle b = new Bundle();
        // SmartParkGoToCar carries displayMap: true from the row button, false from a row click.
        b.putBoolean("SmartParkGoToCar", displayMap);
        detailFrag.setArguments(b);
        mactivity.changeMainFragment(detailFrag, true, true);
        // Analytics goes through the application's trackers, with the event time as the value,
        // after the fragment change is requested.
        GAUtils.sendEvent(((URApplication) mactivity.getApplication()).getGATrackers(), "Map/Smart_Park", "Detail", "", timeStamp);
    }

    private void launchContactFrag(ContactRequest request) {
        // Builds a minimal User from the request, copying the nickname, the customer id and, only
        // when set, the profile picture. It then opens the account screen with that User.
        User user = new User();
        user.setNickname(request.getNickname());
        user.setCustomerId(request.getCustomerId());
        if (request.getProfilePicture() != null) {
            user.setProfilePicture(request.getProfilePicture());
        }
        URContainerFragment detailFrag = new AccountFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        detailFrag.setArguments(bundle);

        mactivity.changeMainFragment(detailFrag, true, true);
    }

    public void updateItemsList(List<News> actus) {
        // Sorts the caller's list in place by the natural order of News, then keeps that same
        // list, so the caller and the adapter share it afterwards. Both adapters are then
        // refreshed in full.
        Collections.sort(actus);
        listItems = actus;
        notifyDataSetChanged();
        if (animationAdapter != null)
            animationAdapter.notifyDataSetChanged();
    }

    /**
     * Permet d'insérer de nouveaux items dans l'adapter, à la bonne position
     *
     * @param actus
     * @param isCustom
     */
    public void addItemsActus(List<News> actus, boolean isCustom) {
        // An empty list changes nothing.
        if (Utils.isNotEmptyList(actus)) {
            int firstActuPosition = 0;
            // A custom batch goes after the leading items whose category code is lower than the
            // code of the batch's first item. The scan stops at the first item with no category or
            // with a code that is not lower. Example: existing codes [-5, -3, 10] and a batch
            // coded -4 give position 1. The batch's first item must have a category.
            if (isCustom) {
                for (News actu : listItems) {
                    // An existing item without a category counts as a standard news item.
                    if (actu.getCategory() != null && actus.get(0).getCategory().getCode() > actu.getCategory().getCode()) {
                        firstActuPosition++;
                    } else {
                        break;
                    }
                }
            } else {
                // A standard batch is appended at the end.
                firstActuPosition = listItems.size();
            }
            for (News actu : actus) {
                // Items already present (by equals) are skipped without moving the position, so
                // the rest of the batch stays together and in its given order.
                if (!listItems.contains(actu)) {
                    listItems.add(firstActuPosition, actu);
                    // Each insertion is reported at its own index to this adapter and to the
                    // animation wrapper.
                    notifyItemInserted(firstActuPosition);
                    if (animationAdapter != null) {
                        animationAdapter.notifyItemInserted(firstActuPosition);
                    }
                    firstActuPosition++;
                }
            }
        }
    }

    /**
     * Permet de supprimer un item du layout
     * on appelle notifyItemRemoved et non removeView
     *
     * @param actu
     */
    private void removeItemActu(News actu) {
        // Removes the first item equal to actu; an item not in the list leaves it untouched.
        if (listItems.contains(actu)) {
            for (int pos = 0; pos < listItems.size(); pos++) {
                if (listItems.get(pos).equals(actu)) {
                    listItems.remove(pos);
                    // Only the animation wrapper, when set, is told about the removal at pos.
                    if (animationAdapter != null)
                        animationAdapter.notifyItemRemoved(pos);
                    break;
                }
            }
        }
    }

    private int getNbCustomNews() {
        // Counts the leading items with a negative category code, stopping at the first item with
        // no category or a code of 0 or more. Returns the full size when every item is custom.
        // Example: codes [-2, -1, 5, 7] give 2.
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getCategory() == null || listItems.get(i).getCategory().getCode() >= 0)
                return i;
        }
        return listItems.size();
    }

    /**
     * Registers the wrapper that the update, insert and remove methods notify.
     */
    public void setAnimationAdapter(AnimationAdapter animationAdapter) {
        this.animationAdapter = animationAdapter;
    }
}
