/*
 * Shows the restaurants that support click-and-eat ordering in a list under a parallax header
 * image, an intro text and an action bar. afterSetContentView binds the views, builds the header,
 * installs the scroll listener, requests the restaurants and fills the action bars. The request's
 * result, or an empty list on error, passes through restaurantsLoaded into updateList, which sets
 * a fresh adapter. While scrolling, the toolbar fades in, and the in-header action bar gives way
 * to a sticky copy once the header has mostly scrolled away. onPause and onResume switch the
 * toolbar overlay off and on, and alphaValue carries the last transparency across.
 */
package com.pritalia.ui.fragment.clickAndEat;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.LoginIncitationPageBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.fenvenex.FenvenexFragment;
import com.pritalia.ui.fragment.restaurants.RestaurantDetailFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.LoginIncitationPageUtils;
import com.pritalia.ui.widget.ParallaxScrollListView;
import com.pritalia.webservice.event.EventListRestaurant;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ClickAndEatFragment extends URContainerFragment {

    @BindView(R.id.restaurants_list)
    ParallaxScrollListView mlist;
    @BindView(R.id.actions_sticky_wrapper)
    LinearLayout mstickyActionsBarWrapper;
    @BindView(R.id.actions_sticky_container)
    LinearLayout mstickyActionsBarContainer;

    protected ContainerActivity mactivity;
    protected LinearLayout mactionsBarContainer;
    protected FrameLayout mactionsBarWrapper;
    /**
     * Header row added to the list; its top and height drive the scroll fade and sticky-bar math.
     */
    protected View mheader;

    /**
     * Stays null until the first load result arrives; updateList is only reached after
     * restaurantsLoaded has set it.
     */
    private List<Restaurant> restaurants;
    private Config.ClickAndEat clickAndEat;
    /**
     * Last toolbar alpha (0–255) computed in onScroll and reapplied in onResume.
     */
    protected int alphaValue;
    /**
     * Pixel height of the system status bar on Lollipop and later, otherwise 0; it is added to the
     * sticky-bar threshold.
     */
    private int statusBarHeight;

    @Override
    protected String getAnalyticsName() {
        return "Services/Click_Eat";
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);

        // Assumes the host activity is a ContainerActivity; any other host fails this cast.
        mactivity = (ContainerActivity) getActivity();
        clickAndEat = Centre.getInstance().getConfig().getClickAndEat();
        // Inflated against mlist without attaching, so the list gets it only through
        // addHeaderView, before any adapter is set.
        mheader = LayoutInflater.from(getActivity()).inflate(R.layout.click_and_eat_header, mlist, false);
        mactionsBarWrapper = (FrameLayout) mheader.findViewById(R.id.click_and_eat_actions_wrapper);
        mactionsBarContainer = (LinearLayout) mheader.findViewById(R.id.click_and_eat_actions_container);
        mlist.addHeaderView(mheader);

        ImageView imageHeader = (ImageView) mheader.findViewById(R.id.click_and_eat_header_logo);
        // With no click-and-eat section in the config, the header image and the intro keep their
        // layout defaults.
        if (clickAndEat != null) {
            ImageUtils.loadImageIntoView(getActivity(), imageHeader, clickAndEat.getImage());
        }

        mlist.setParallaxImageView(imageHeader);
        // The parallax container is the image's grandparent in the header layout.
        mlist.setParallaxImageContainer((View) imageHeader.getParent().getParent());
        int height = (int) getResources().getDimension(R.dimen.click_and_eat_header_height);
        mlist.setmImageViewHeight(height);

        mactivity.setToolbarOverlay();
        // The toolbar starts fully transparent over the header, and onScroll raises its alpha as
        // the header leaves.
        mactivity.getToolbar().getBackground().setAlpha(0);

        changeFixedHeader();

        statusBarHeight = 0;
        // The height is looked up by the platform's dimen name. The sticky bar is padded down by
        // it so it sits below the status bar; on older versions both the padding and the threshold
        // term stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            mstickyActionsBarWrapper.setPadding(0, statusBarHeight, 0, 0);
        }

        // onError builds an event with a non-null error, so restaurantsLoaded falls back to an
        // empty list instead of leaving it null; onCompleted has nothing to do.
        mdataManager.getRestaurantsWithClickAndEat().subscribe(new Subscriber<List<Restaurant>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                restaurantsLoaded(new EventListRestaurant(new Exception(""), null));
            }

            @Override
            public void onNext(List<Restaurant> restaurants) {
                restaurantsLoaded(new EventListRestaurant(null, restaurants));
            }
        });

        // Runs after the header is inflated, because it fills the header's action container as
        // well as the sticky one.
        setActionsBar();

        Utils.logEvent(getActivity(), "Click And Eat");
    }

    /**
     * Any error replaces the list with an empty one, so getCount never reads null; each call
     * rebuilds the adapter.
     */
    protected void restaurantsLoaded(EventListRestaurant event) {
        if (event.getError() == null) {
            restaurants = event.getResult();
        } else {
            restaurants = new ArrayList<>();
        }
        updateList();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_click_and_eat;
    }

    /**
     * A weight of 1 lets buttons in the same bar share its width. Connected users go straight to
     * the Fenvenex screen; others get the login-incitation pages shown by the current fragment.
     */
    private void addFenvenexButton(LinearLayout layout) {
        ImageView button = new ImageView(getActivity());
        button.setImageResource(R.drawable.place_service_fenvenex);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContainerActivity.isUserConnected()) {
                    mactivity.changeMainFragment(new FenvenexFragment(), true, true);
                } else {
                    List<LoginIncitationPageBean> pages = LoginIncitationPageUtils.createFenvenexPages(getActivity());
                    // Assumes the fragment currently shown is a URContainerFragment.
                    URContainerFragment fragment = (URContainerFragment) mactivity.getCurrentFragment();
                    fragment.showLoginIncitation(pages, Const.LOGIN_FENVENEX);
                }
            }
        });
        layout.addView(button);
    }

    /**
     * Must run after the header views exist, since mactionsBarWrapper and mactionsBarContainer
     * come from the inflated header.
     */
    public void setActionsBar() {
        // Both the sticky and the in-header bar get the same button; without an Fenvenex key both
        // bars are hidden, and the scroll listener never shows the sticky one.
        if (Centre.getInstance().getConfig().getFenvenexApiKey() != null) {
            addFenvenexButton(mstickyActionsBarContainer);
            addFenvenexButton(mactionsBarContainer);
        } else {
            mstickyActionsBarWrapper.setVisibility(View.GONE);
            mactionsBarWrapper.setVisibility(View.GONE);
        }
    }

    //---- Fixed Header -----------------------------------------------------------------------------------------------------

    private void changeFixedHeader() {
        mlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the activity is in search mode, the toolbar and bars are left as they are.
                if (!mactivity.getActionBarSearchingMode()) {
                    float headerTop = mheader.getTop();
                    float headerBottom = mheader.getHeight();
                    // While the header is the first row, firstVisiblePosition is 0 and this is
                    // just -headerTop, the pixels scrolled: a header 600 high with top -150 gives
                    // 150.
                    float scrollY = mlist.getFirstVisiblePosition() * headerBottom - headerTop;
                    float toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
                    float actionsbarHeight = getResources().getDimensionPixelOffset(R.dimen.click_and_eat_actions_height);

                    // Guards the division below against a zero-height span.
                    if (headerBottom - headerTop != 0) {
                        // Span is height minus top. With height 600 and top -150 the span is 750,
                        // scrollY - top is 300, alpha is 300/750 = 0.4 and alphaValue is 102.
                        float alpha = Math.min(headerBottom - headerTop, Math.max(0, scrollY - headerTop)) / (headerBottom - headerTop);
                        alphaValue = (int) (alpha * 255);

                        mactivity.setToolbarTransparency(alphaValue);

                        if (Centre.getInstance().getConfig().getFenvenexApiKey() != null) {
                            // The visibility checks stop the bars being toggled again on every
                            // scroll event. With toolbar 168, action bar 150 and status bar 72,
                            // the sticky bar appears once scrollY reaches 210 on a 600-high
                            // header. The in-header bar turns INVISIBLE rather than GONE, so the
                            // header keeps its height.
                            if (mstickyActionsBarWrapper.getVisibility() != View.VISIBLE && (scrollY + toolbarHeight + actionsbarHeight + statusBarHeight >= headerBottom)) {
                                mstickyActionsBarWrapper.setVisibility(View.VISIBLE);
                                mactionsBarContainer.setVisibility(View.INVISIBLE);
                            } else if (mstickyActionsBarWrapper.getVisibility() != View.GONE && (scrollY + toolbarHeight + actionsbarHeight + statusBarHeight < headerBottom)) {
                                mstickyActionsBarWrapper.setVisibility(View.GONE);
                                mactionsBarContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    public void updateList() {
        // The intro text is refreshed on every update; without config it keeps the layout default.
        TextView msubtitle = (TextView) mheader.findViewById(R.id.click_and_eat_header_subtitle);
        if (clickAndEat != null) {
            msubtitle.setText(clickAndEat.getIntro());
        }

        // getItem returns null and getItemId returns 0, so clicks are handled by the per-row
        // listeners set in getView rather than by the list.
        mlist.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return restaurants.size();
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
                View item = convertView;

                // Rows are recycled through convertView, and a new one is inflated only when none
                // is offered.
                if (item == null) {
                    item = getActivity().getLayoutInflater().inflate(R.layout.click_and_eat_item, null);
                }

                ImageView logo = (ImageView) item.findViewById(R.id.click_and_eat_item_logo);
                TextView title = (TextView) item.findViewById(R.id.click_and_eat_item_title);
                TextView subtitle = (TextView) item.findViewById(R.id.click_and_eat_item_subtitle);
                ImageView button = (ImageView) item.findViewById(R.id.click_and_eat_item_button);
                TextView text = (TextView) item.findViewById(R.id.click_and_eat_item_time_text);
                ImageView info = (ImageView) item.findViewById(R.id.click_and_eat_item_info_button);
                final Restaurant restaurant = restaurants.get(position);

                ImageUtils.loadImageIntoView(getActivity(), logo, restaurant.getLogo());
                // Color.parseColor throws IllegalArgumentException if the configured code is not a
                // recognised colour string.
                if (clickAndEat != null) {
                    ImageUtils.loadImageIntoView(getActivity(), button, clickAndEat.getLogo());
                    text.setTextColor(Color.parseColor(clickAndEat.getColorCode()));
                }

                title.setText(restaurant.getName());
                // The restaurant content is HTML, rendered and then flattened to plain text for
                // the subtitle.
                subtitle.setText(Html.fromHtml(restaurant.getContent()).toString());

                // Listeners are set again on every bind because recycled rows still carry the
                // previous restaurant's handlers. The info button opens the detail screen keyed by
                // STORE_ID.
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = getAnalyticsActivityExtra();
                        extras.putString("Name", restaurant.getName());
                        extras.putString("Id", restaurant.getId());
                        Utils.logEvent(getActivity(), "Click And Eat informations", extras);

                        RestaurantDetailFragment f = new RestaurantDetailFragment();
                        Bundle args = new Bundle();
                        args.putString("STORE_ID", restaurant.getId());
                        f.setArguments(args);
                        mactivity.changeMainFragment(f, true, true);
                    }
                });

                // A tap on the row logs the order and opens the restaurant's click-and-eat URL in
                // a web view titled with its name.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = getAnalyticsActivityExtra();
                        extras.putString("Name", restaurant.getName());
                        extras.putString("Id", restaurant.getId());
                        Utils.logEvent(getActivity(), "Click And Eat Order", extras);
                        GAUtils.sendEvent(getGATrackers(), "Services/Click_Eat", "Order", restaurant.getName());

                        URContainerFragment fragment = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString("Title", restaurant.getName());
                        args.putString("URL", restaurant.getClickAndEatUrl());
                        fragment.setArguments(args);
                        mactivity.changeMainFragment(fragment, true, true);
                    }
                });

                return item;
            }
        });
    }

    /**
     * Resets the sticky bar, the overlay flag and full opacity, so the next screen gets a normal
     * toolbar.
     */
    @Override
    public void onPause() {
        super.onPause();
        mstickyActionsBarWrapper.setVisibility(View.GONE);
        mactionsBarContainer.setVisibility(View.VISIBLE);
        mactivity.removeToolbarOverlay();
        mactivity.getToolbarState().isOverlay = false;
        mactivity.setToolbarTransparency(255);
    }

    /**
     * Restores the overlay with the last computed alpha, then jumps the list back to its first
     * row.
     */
    @Override
    public void onResume() {
        super.onResume();
        mactivity.setToolbarOverlay();
        mactivity.getToolbarState().isOverlay = true;
        mactivity.setToolbarTransparency(alphaValue);
        mlist.setSelection(0);
    }
}
