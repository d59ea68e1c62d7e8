/*
 * Shows one restaurant's detail screen. It reads a store id and display flags from the fragment
 * arguments and fetches the restaurant asynchronously. When the restaurant arrives,
 * displayRestaurant fills the area and opening-hours header, the image carousel, the menu button,
 * the HTML description, the footer share, call and directions actions, the offers list and the
 * click-and-eat button. The restaurant field is set only by restaurantLoaded, and the title,
 * analytics and click handlers read it afterwards. The carousel's auto-advance timer is started by
 * initCarousel or onResume and cancelled by onPause, and launchCarousel only creates a timer while
 * none exists.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.component.VisualView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

/**
 * Fragment for one restaurant; the hosting activity must be a ContainerActivity, because several
 * methods cast getActivity() to it.
 */
public class RestaurantDetailFragment extends URContainerFragment {

    private static final Logger LOGGER = Logger.getLogger(RestaurantDetailFragment.class);
    /**
     * Non-null only while carousel auto-advance is scheduled; onPause cancels it and sets it back
     * to null, so the next launchCarousel call can schedule a new one.
     */
    private Timer timer = null;
    /**
     * Created in afterSetContentView only when arguments exist, and filled later by the offers
     * subscription in displayRestaurant.
     */
    OfferAdapter mOfferAdapter;
    /**
     * Bas de page : partage, appel, direction
     */
    @BindView(R.id.optionfooter)
    OptionFooterView footer;

    /**
     * Horaires
     */
    @BindView(R.id.resto_detail_header)
    RelativeLayout headerLayout;
    @BindView(R.id.resto_detail_txt_zone)
    TextView headerText;
    @BindView(R.id.resto_detail_btn_horaires)
    ImageView scheduleButton;
    @BindView(R.id.resto_detail_rl_horaires)
    RelativeLayout scheduleLayout;
    @BindView(R.id.resto_detail_rl_horaires_container)
    LinearLayout scheduleContainer;

    /**
     * Slider image
     */
    @BindView(R.id.resto_detail_visual_pager)
    ViewPager visualPager;
    @BindView(R.id.resto_detail_visual_indicator)
    CirclePageIndicator visualPageIndicator;

    /**
     * Description
     */
    @BindView(R.id.resto_detail_txt_description)
    TextView description;

    /**
     * RecyclerView articles
     */
    @BindView(R.id.restaurant_offers_list_title)
    TextView newsListTitle;
    @BindView(R.id.carousel_title)
    FrameLayout carouselTitleLayout;
    @BindView(R.id.restaurant_offers_list)
    RecyclerView mRecyclerView;

    /**
     * Menu
     */
    @BindView(R.id.resto_detail_menu_fl)
    FrameLayout menuLayout;
    @BindView(R.id.resto_detail_menu_btn)
    Button menuButton;

    /**
     * Click & eat
     */
    @BindView(R.id.click_and_eat_button)
    LinearLayout clickAndEatButton;
    @BindView(R.id.click_and_eat_button_logo)
    ImageView clickAndEatButtonLogo;

    /**
     * Restaurant en cours d'affichage
     */
    private Restaurant restaurant;

    /**
     * Provenance toolbar
     */
    private boolean comeFromMenu;
    /**
     * Read from STORE_HIDE_LOCATION; when true, the directions button is never shown, even if the
     * restaurant has locations.
     */
    private boolean hideLocationButton;

    /**
     * Stays null until initCarousel finds at least one visual, so launchCarousel does nothing
     * before the restaurant is loaded.
     */
    private VisualPagerAdapter pagerAdapter;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurant_detail;
    }

    @Override
    public String getTitle(Context context) {

        // Before the restaurant is loaded, the parent's title is used.
        return restaurant != null ? restaurant.getName() : super.getTitle(context);
    }

    @Override
    protected String getAnalyticsName() {
        // Stays null while no restaurant is loaded.
        String name = null;
        if (restaurant != null) {
            List<String> params = new ArrayList<>();
            // Every non-empty category generic name is kept in order, then the restaurant's
            // generic name is added last; categories "pizza" and "" with generic name "luigi" give
            // the params ["pizza", "luigi"].
            if (Utils.isNotEmptyList(restaurant.getCategories())) {
                for (Category cat : restaurant.getCategories()) {
                    if (StringUtils.isNotEmpty(cat.getGenericName())) {
                        params.add(cat.getGenericName());
                    }
                }
            }

            params.add(restaurant.getGenericName());
            name = GAUtils.getAnalyticsNameWithParams("Restaurant/Detail", params);
        }

        return name;
    }

    @Override
    protected void afterSetContentView() {
        View layout = getMainLayout();
        // Binding must happen before any annotated view field below is used.
        ButterKnife.bind(this, layout);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getBoolean yields false when the key is absent, so both flags default to off.
            comeFromMenu = arguments.getBoolean("MENU_KEY");
            hideLocationButton = arguments.getBoolean("STORE_HIDE_LOCATION");

            // Without STORE_ID nothing is loaded and the bound views keep their layout defaults.
            if (arguments.containsKey("STORE_ID")) {
                // The loader is removed in onCompleted; on error the error view is shown instead.
                showLoader();

                mdataManager.getRestaurantById(
                    arguments.getString("STORE_ID")
                ).subscribe(
                    new Subscriber<Restaurant>() {

                        @Override
                        public void onCompleted() {
                            removeLoader();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showErrorView();
                        }

                        @Override
                        public void onNext(Restaurant restaurant) {
                            // Each emitted restaurant replaces the field and runs the whole
                            // display pass again.
                            restaurantLoaded(restaurant);
                        }
                    }
                );
            }

            mOfferAdapter = new OfferAdapter((ContainerActivity) getActivity());
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            // Tells the RecyclerView that adapter content changes do not change its own size, so
            // it can skip a relayout.
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mOfferAdapter);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-advance after a pause; before the visuals are loaded, pagerAdapter is null
        // and nothing happens.
        launchCarousel();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (timer != null) {
            // A cancelled Timer cannot schedule again: cancel stops future ticks, purge drops the
            // cancelled task, and setting the field to null lets launchCarousel build a fresh one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Stores the restaurant and draws it; called from the fetch subscription's onNext.
     */
    public void restaurantLoaded(Restaurant restaurant) {
        this.restaurant = restaurant;
        displayRestaurant();
    }

    private void displayRestaurant() {
        // Titre
        String fragmentTitle = this.restaurant.getName();
        // When opened from the menu, the action bar shows the current menu label instead of the
        // restaurant name.
        if (this.comeFromMenu) {
            fragmentTitle = ((ContainerActivity) getActivity()).getCurrentMenuLabel();
        }
        ((ContainerActivity) getActivity()).setActionBarTitle(StringUtils.filterHtml(fragmentTitle));

        final String storeName = this.restaurant.getName();
        String category = "";
        // The analytics category is the first category's name, or an empty string when there are
        // no categories.
        if (Utils.isNotEmptyList(this.restaurant.getCategories())) {
            category = this.restaurant.getCategories().get(0).getName();
        }

        Bundle analyticBundle = getAnalyticsActivityExtra();
        analyticBundle.putString("Brand", storeName);
        analyticBundle.putString("Category", category);
        analyticBundle.putString("Name", storeName);
        Utils.logEvent(getActivity(), getAnalyticsActivityName(), analyticBundle);

        // Horaires
        if (TextUtils.isEmpty(this.restaurant.getAreaLevel()) && (this.restaurant.getSchedules() == null || this.restaurant.getSchedules().isEmpty())) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerText.setText(this.restaurant.getAreaLevel());
            // Horaires
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (this.restaurant.getSchedules() != null) {
                for (String scheduleEntryText : this.restaurant.getSchedules()) {
                    // Each schedule string becomes one wrap-content TextView row appended to the
                    // container.
                    TextView textItem = new TextView(scheduleContainer.getContext());
                    textItem.setText(scheduleEntryText);
                    textItem.setLayoutParams(layoutParam);
                    scheduleContainer.addView(textItem);
                }
            } else {
                // With an area level but a null schedule list, only the area text stays visible
                // and the toggle button is hidden.
                scheduleButton.setVisibility(View.GONE);
            }
        }

        // Visuels
        initCarousel();

        // Menus
        if (Utils.isNotEmptyList(this.restaurant.getMenuCategories())) {
            menuButton.setText(getString(R.string.restaurants_view_menus));
        } else {
            menuLayout.setVisibility(View.GONE);
        }

        // Description
        if (this.restaurant.getContent() != null) {
            String bufferDescription = this.restaurant.getContent();
            // Links are rewritten only when the content contains at least one href attribute.
            if (bufferDescription.contains("href=\"")) {
                // pour les liens relatifs de type href="/W..."
                if (bufferDescription.contains("href=\"/W")) {
                    // Relative links starting with /W get the centre website URL as a prefix.
                    bufferDescription = bufferDescription.replace("href=\"/W", "href=\"" + Centre.getInstance().getConfig().getUrlWebsite() + "/W");
                }

                // retire les http:// existants puis préfixe tous les liens par http://
                if (bufferDescription.contains("href=\"http://")) {
                    bufferDescription = bufferDescription.replace("href=\"http://", "href=\"");
                }
                bufferDescription = bufferDescription.replace("href=\"", "href=\"http://");
            }
            description.setText(Html.fromHtml(bufferDescription));
        }
        // LinkMovementMethod makes the rendered links clickable; it is set even when the content
        // is null.
        description.setMovementMethod(LinkMovementMethod.getInstance());


        /**
         * Bas de page : Partage
         */
        String text = String.format(getString(R.string.android_share_text), getString(R.string.android_share_text_store), storeName,
            getString(R.string.centre_name_de));
        // The store-links sentence is appended only when its template and both store URLs are
        // non-empty.
        if (!Utils.isStringEmpty(getString(R.string.android_share_text_stores)) && !Utils.isStringEmpty(Config.getInstance().getUrlAppStore()) && !Utils
            .isStringEmpty(Config.getInstance().getUrlPlayStore())) {
            text += " " + String.format(getString(R.string.android_share_text_stores), Config.getInstance().getUrlAppStore(), Config.getInstance().getUrlPlayStore());
        }

        // The first visual becomes the share thumbnail; without visuals it is an empty string.
        String thumbStore = "";
        if (!Utils.isEmptyList(this.restaurant.getVisuals())) {
            thumbStore = this.restaurant.getVisuals().get(0);
        }
        footer.showShareButton();
        // A final copy lets the footer runnables below capture the category.
        final String categoryName = category;
        footer.setShareClickInfos(text, text, storeName, thumbStore, Centre.getInstance().getConfig().getUrlWebsite(), new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("Name", storeName);
                bundle.putString("Category", categoryName);
                bundle.putString("Brand", storeName);
                Utils.logEvent(footer.getContext(), "Share Restaurant", bundle);

                GAUtils.sendEvent(getGATrackers(), "Restaurant", "Share", RestaurantDetailFragment.this.restaurant.getGenericName());
            }
        });

        /**
         * Bas de page : Appel
         */
        String phoneToCall = this.restaurant.getPhone();
        // With no restaurant phone, the centre's phone number is used instead.
        if (Utils.isStringEmpty(phoneToCall)) {
            phoneToCall = Centre.getInstance().getInfos().getPhone();
        }
        // The call button appears only when the device can place calls and some number was found.
        if (Utils.deviceCanTelephone(getActivity()) && StringUtils.isNotEmpty(phoneToCall)) {
            footer.showPhoneButton();
            footer.setPhoneClickInfos(phoneToCall, new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("Name", storeName);
                    bundle.putString("Category", categoryName);
                    bundle.putString("Brand", storeName);
                    Utils.logEvent(footer.getContext(), "Call Restaurant", bundle);

                    GAUtils.sendEvent(getGATrackers(), "Restaurant", "Call", RestaurantDetailFragment.this.restaurant.getGenericName());
                }
            });
        }

        /**
         * Bas de page : Direction
         */
        if (Utils.isNotEmptyList(this.restaurant.getLocations()) && !hideLocationButton) {
            footer.showDirectionsButton();
            // Directions always use the restaurant's first location.
            footer.setDirectionClickInfos(restaurant.getLocations().get(0), storeName, new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("Name", storeName);
                    bundle.putString("Category", categoryName);
                    bundle.putString("Brand", storeName);
                    Utils.logEvent(footer.getContext(), "Locate Restaurant", bundle);

                    // The analytics path is each category generic name followed by a slash, then
                    // the restaurant's generic name: categories "pizza" and "grill" with generic
                    // name "luigi" give "pizza/grill/luigi".
                    String resPath = "";

                    for (Category category : RestaurantDetailFragment.this.restaurant.getCategories()) {
                        resPath += category.getGenericName() + "/";
                    }

                    resPath += RestaurantDetailFragment.this.restaurant.getGenericName();

                    GAUtils.sendEvent(mGATrackers, "Restaurant/Detail", "Navigate", resPath);
                }
            });
        }

        // Offers are fetched only after the restaurant is shown; errors are only logged, and a
        // null or empty list leaves the adapter untouched.
        mdataManager.getOffersByStoreId(this.restaurant.getId()).subscribe(new Subscriber<List<Offer>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LOGGER.e("getOffersByStoreId", e);
            }

            @Override
            public void onNext(List<Offer> datas) {
                if (datas != null && datas.size() > 0) {
                    mOfferAdapter.setData(datas);
                }
            }
        });

        Config config = Centre.getInstance().getConfig();
        Config.ClickAndEat clickAndEatConfig = config.getClickAndEat();
        // Click & eat appears only when the centre enables it, the restaurant has an order URL and
        // the click-and-eat config object exists.
        if (config.hasClickAndEat() && StringUtils.isNotEmpty(restaurant.getClickAndEatUrl()) && clickAndEatConfig != null) {
            this.clickAndEatButton.setVisibility(View.VISIBLE);

            if (StringUtils.isNotEmpty(clickAndEatConfig.getColorCode())) {
                // Color.parseColor expects a form such as #RRGGBB and throws
                // IllegalArgumentException for text it cannot parse.
                this.clickAndEatButton.setBackgroundColor(Color.parseColor(clickAndEatConfig.getColorCode()));
            }
            if (StringUtils.isNotEmpty(clickAndEatConfig.getLogo())) {
                ImageUtils.loadImageIntoView(getActivity(), this.clickAndEatButtonLogo, clickAndEatConfig.getLogo());
                // The loaded logo is tinted white over the configured background.
                this.clickAndEatButtonLogo.setColorFilter(Color.WHITE);
                // The slide-in plays only when a logo is configured; otherwise the button simply
                // appears.
                toTop();
            }
        }
    }

    private void toTop() {
        // Slides the button up from one of its own heights below to its resting place, with no
        // horizontal movement.
        Animation animationOpen = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );

        animationOpen.setDuration(500);
        // Fill before and fill after keep the start and end offsets applied outside the 500 ms
        // run.
        animationOpen.setFillBefore(true);
        animationOpen.setFillAfter(true);
        this.clickAndEatButton.startAnimation(animationOpen);
    }

    @OnClick(R.id.resto_detail_btn_horaires)
    public void openSchedulePanel() {
        // The event is sent on both opening and closing; the generic name is empty before load.
        GAUtils.sendEvent(getGATrackers(), "Restaurant", "Opening_hours", restaurant != null ? restaurant.getGenericName() : "");

        // A visible panel is closed and a hidden one is opened.
        if (this.scheduleLayout.getVisibility() == View.VISIBLE) {
            // The closing slide moves the panel up by its own height.
            Animation animationClose = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
            );
            animationClose.setDuration(500);

            animationClose.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only when the animation ends, so the slide stays
                    // visible; the icon goes back to the clock drawable.
                    scheduleLayout.setVisibility(View.GONE);
                    scheduleButton.setImageDrawable(getResources().getDrawable(R.drawable.clock));

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            this.scheduleLayout.startAnimation(animationClose);

        } else {
            // Only openings are logged as a click event.
            Utils.logEvent(this.scheduleButton.getContext(), "Click Opening Hours");
            Animation animationOpen = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
            );

            animationOpen.setDuration(500);
            this.scheduleLayout.startAnimation(animationOpen);
            // The panel is made visible at once so the downward slide is drawn; the icon switches
            // to the croix drawable.
            this.scheduleLayout.setVisibility(View.VISIBLE);
            scheduleButton.setImageDrawable(getResources().getDrawable(R.drawable.croix));
        }

    }

    @OnClick(R.id.click_and_eat_button)
    public void displayClickAndEatWebview() {
        // This relies on restaurant being loaded, which holds because the button is made visible
        // only inside displayRestaurant.
        GAUtils.sendEvent(getGATrackers(), "Services/Click_Eat", "Restaurant_Details/Order", this.restaurant.getName());
        URContainerFragment fragment = new WebViewFragment();
        Bundle extras = new Bundle();
        extras.putString("Title", getString(R.string.click_and_eat_order));
        // The web view fragment receives its title and the restaurant's order URL under the keys
        // Title and URL.
        extras.putString("URL", restaurant.getClickAndEatUrl());
        fragment.setArguments(extras);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true);
    }


    @OnClick(R.id.resto_detail_menu_btn)
    public void showMenu() {
        URContainerFragment fragment = new RestaurantMenuListFragment();
        Bundle extras = new Bundle();
        // The whole restaurant is passed as a Serializable under STORE_KEY.
        extras.putSerializable("STORE_KEY", this.restaurant);
        fragment.setArguments(extras);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }

    // Initialise le carousel si besoin
    private void initCarousel() {
        // Without visuals, both the pager and its title are hidden.
        if (Utils.isEmptyList(this.restaurant.getVisuals())) {
            this.visualPager.setVisibility(View.GONE);
            this.carouselTitleLayout.setVisibility(View.GONE);

        } else {
            pagerAdapter = new VisualPagerAdapter(this.restaurant.getVisuals());
            this.visualPager.setAdapter(pagerAdapter);

            // With a single visual, the indicator is hidden and no auto-advance is started.
            if (this.restaurant.getVisuals().size() < 2) {
                this.visualPageIndicator.setVisibility(View.GONE);

            } else {
                this.visualPageIndicator.setViewPager(this.visualPager);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The indicator is placed at the right edge, vertically centred.
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                this.visualPageIndicator.setLayoutParams(lp);

                launchCarousel();
            }
        }
    }

    private void launchCarousel() {
        // The null check prevents a second timer, and auto-advance needs at least two pages.
        if (timer == null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
            timer = new Timer();
            TimerTask carrouselVisuel = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread, so the page change
                    // is posted to the view's UI thread.
                    visualPager.post(new Runnable() {
                        @Override
                        public void run() {
                            // The modulo wraps the last page back to the first: with 3 pages, page
                            // 2 moves to (2 + 1) % 3 = 0.
                            visualPager.setCurrentItem((visualPager.getCurrentItem() + 1) % pagerAdapter.getCount());
                        }
                    });
                }
            };
            // The first advance comes after 3 s, and each later one follows 5 s after the
            // previous.
            timer.schedule(carrouselVisuel, 3000, 5000);
        }
    }

    /**
     * Pager adapter that creates one VisualView per visual string, built on demand and removed
     * when the pager discards it.
     */
    private static class VisualPagerAdapter extends PagerAdapter {

        private List<String> visuals = null;

        private VisualPagerAdapter(List<String> visuals) {
            this.visuals = visuals;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VisualView view = new VisualView(container.getContext());
            String visual = this.visuals.get(position);

            view.bind(visual);
            container.addView(view);
            // The view itself is the page key, which matches the identity check in
            // isViewFromObject.
            return view;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return this.visuals != null ? this.visuals.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only non-null keys are removed; each key is the view added in instantiateItem.
            if (object != null) {
                container.removeView((View) object);
            }
        }
    }

}
