/*
 * Shows one restaurant: a header with its area level, an opening-hours panel that slides in and
 * out, and a titled pager with one RestaurantMenuFragment page per menu category.
 * afterSetContentView binds the views and reads the restaurant from the arguments; when one is
 * present, loadRestaurant fills the header and the pager. openSchedulePanel toggles the panel with
 * a 500 ms slide, choosing the direction from the panel's current visibility.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.bean.MenuCategory;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RestaurantMenuListFragment extends URContainerFragment {

    @BindView(R.id.resto_menu_list_header) RelativeLayout headerLayout;
    @BindView(R.id.resto_menu_list_txt_zone) TextView headerText;
    @BindView(R.id.resto_menu_list_btn_horaires) ImageView scheduleButton;
    @BindView(R.id.resto_menu_list_rl_horaires) RelativeLayout scheduleLayout;
    @BindView(R.id.resto_menu_list_rl_horaires_container) LinearLayout scheduleContainer;
    @BindView(R.id.resto_menu_list_vp) ViewPager viewPager;
    @BindView(R.id.resto_menu_list_tpi) TitlePageIndicator pageIndicator;

    private Restaurant restaurant;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurant_menu_list;
    }

    @Override
    public String getTitle(Context ctx) {
        // Before the arguments are read, or when they hold no restaurant, the base class title is
        // used.
        if (restaurant != null) {
            return restaurant.getName();
        }
        return super.getTitle(ctx);
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this,view);

        Bundle args = getArguments();
        if (args != null) {
            // When there is no restaurant under this key, nothing is loaded, so the header and
            // pager keep their layout defaults.
            restaurant = (Restaurant) args.getSerializable("STORE_KEY");
            if (restaurant != null) {
                loadRestaurant();
            }
        }
    }

    private void loadRestaurant() {

        ( (ContainerActivity)getActivity() ).setActionBarTitle( restaurant.getName() );

        // The header stays when either part has content. For example, an empty area level with two
        // schedules still shows the header with two hour lines; the header is hidden only when
        // both are empty.
        if (!TextUtils.isEmpty(restaurant.getAreaLevel()) || (restaurant.getSchedules() != null && !restaurant.getSchedules().isEmpty())) {
            // Schedule
            headerText.setText(restaurant.getAreaLevel());
            // One layout params object is shared by every hour line, and each TextView is appended
            // to the container in the order of the schedules.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (restaurant.getSchedules() != null) {
                for (String openingHours : restaurant.getSchedules()) {
                    TextView view = new TextView(scheduleContainer.getContext());
                    view.setText(openingHours);
                    view.setLayoutParams(lp);
                    scheduleContainer.addView(view);
                }
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // Menu
        List<PagerFragment> list = new ArrayList<>();
        List<MenuCategory> menuCategories = restaurant.getMenuCategories();
        for (MenuCategory category : menuCategories) {
            // Each category becomes its own page. The category travels in the page fragment's
            // arguments, so it survives re-creation.
            list.add(new RestaurantMenuFragment(category));
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        // The indicator is attached only after the adapter is set, because it reads the pager's
        // adapter when it is attached.
        viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list,getActivity()));
        pageIndicator.setViewPager(viewPager);
    }

    @OnClick(R.id.resto_menu_list_btn_horaires)
    public void openSchedulePanel() {

        // Closing slides the panel up by its own height. The panel stays visible until the
        // animation ends, so a click during the slide takes this branch again and restarts the
        // slide.
        if (scheduleLayout.getVisibility() == View.VISIBLE) {
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the panel and restoring the clock icon wait for the slide to finish,
                    // so the panel is seen moving out.
                    scheduleLayout.setVisibility(View.GONE);
                    scheduleButton.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scheduleLayout.startAnimation(anim);

        } else {
            Utils.logEvent(scheduleButton.getContext(), "Click Opening Hours");
            // Opening starts the panel one height above its place and slides it down. Visibility
            // is set right away so the slide is drawn, and the icon switches to the croix drawable
            // at once.
            Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            anim.setDuration(500);
            scheduleLayout.startAnimation(anim);
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleButton.setImageDrawable(getResources().getDrawable(R.drawable.croix));
        }
    }
}
