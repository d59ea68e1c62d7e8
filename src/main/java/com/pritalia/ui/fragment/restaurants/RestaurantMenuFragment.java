/*
 * Shows one menu category as a page: a swipeable strip of the distinct visuals found on its menus,
 * with a dot indicator, above a list of the category's menus. onCreate reads the category back
 * from the arguments and collects the visuals into a set. afterSetContentView then binds the views
 * and fills both adapters from that set and the menu list, so it depends on onCreate having run
 * first. VisualPagerAdapter builds one view per visual as each page is needed.
 */
package com.pritalia.ui.fragment.restaurants;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Menu;
import com.pritalia.datas.bean.MenuCategory;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.RestaurantMenuItemView;
import com.pritalia.ui.component.VisualView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestaurantMenuFragment extends PagerFragment {

    @BindView(R.id.resto_menu_visual_rl) RelativeLayout visualLayout;
    @BindView(R.id.resto_menu_visual_vp) ViewPager viewPager;
    @BindView(R.id.resto_menu_visual_cpi) CirclePageIndicator pageIndicator;
    @BindView(R.id.resto_menu_lv) ListView listView;

    private MenuCategory category;
    /**
     * Holds the distinct, non-null visuals of the category's menus. Being a HashSet, it drops
     * duplicates and does not keep menu order, so the page order may differ from the list order.
     */
    private Set<String> visuals = new HashSet<>();

    /**
     * The system re-creates the fragment with this constructor (after a rotation or a process
     * restore); onCreate then reads the category from the arguments.
     */
    public RestaurantMenuFragment() {
    }

    /**
     * The category is kept in the arguments too, so that a re-created fragment has it.
     */
    public RestaurantMenuFragment(MenuCategory category) {
        this.category = category;
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, which overwrites the field from these
        // arguments even when this constructor has already set it.
        args.putSerializable("CATEGORY_KEY", category);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (MenuCategory) getArguments().getSerializable("CATEGORY_KEY");
        // A missing category or a missing menu list leaves the set empty, which later hides the
        // whole visual block.
        if (category != null && category.getMenus() != null) {
            for (Menu menu : category.getMenus()) {
                if (menu.getVisual() != null) {
                    visuals.add(menu.getVisual());
                }
            }
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_restaurant_menu;
    }

    @Override
    public String getPagerTitle(Context context) {
        // The no-argument toUpperCase uses the device's default locale.
        return category.getName().toUpperCase();
    }

    @Override
    public String getTitle(Context ctx) {
        return null;
    }

    @Override
    protected void afterSetContentView() {

        View view = getMainLayout();
        ButterKnife.bind(this,view);

        // Visual pager
        if (visuals.isEmpty()) {
            visualLayout.setVisibility(View.GONE);
        } else {
            viewPager.setAdapter(new VisualPagerAdapter(new ArrayList<>(visuals)));
            // The indicator is attached only after the adapter is set, because it reads the
            // pager's adapter when it is attached.
            pageIndicator.setViewPager(viewPager);
            // Worked case: menus with visuals a, a and b give a set of two, so there are two pages
            // and the indicator stays visible. A single distinct visual gives one page, and the
            // dots are hidden.
            if (visuals.size() < 2) {
                pageIndicator.setVisibility(View.GONE);
            }
        }

        // List of menu
        ListBaseAdapter<RestaurantMenuItemView,Menu> lvAdapter = new ListBaseAdapter<RestaurantMenuItemView, Menu>(category.getMenus()) {
            @Override
            public RestaurantMenuItemView buildElementView(Context ctx) {
                return new RestaurantMenuItemView(ctx);
            }
        };
        listView.setAdapter(lvAdapter);
    }


    private static class VisualPagerAdapter extends PagerAdapter {

        private List<String> visuals = null;

        private VisualPagerAdapter(List<String> visuals){

            this.visuals = visuals;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Pages are created as they are needed. The view itself is returned as the page key,
            // which isViewFromObject matches by identity and destroyItem removes from the
            // container.
            VisualView view = new VisualView(container.getContext());
            String visualUrl = visuals.get(position);
            view.bind(visualUrl);
            container.addView(view);
            return view;
        }


        @Override
        public int getCount(){

            // A null list counts as zero pages.
            return visuals != null ? visuals.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){

            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((FrameLayout) object);
            }
        }
    }

}
