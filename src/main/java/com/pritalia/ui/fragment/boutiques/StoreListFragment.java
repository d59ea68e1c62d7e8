/*
 * Shows store lists as pager tabs, with the set of pages chosen by a "target" argument, and
 * reports tab changes to analytics. onCreate reads the target, defaulting to "stores".
 * afterSetContentView binds the views and always builds an alphabetical page that carries the
 * target. It adds a categories page only for "stores", then attaches the adapter and the tab
 * indicator. The arc menu is shown when the view is built and hidden when it is destroyed, in both
 * cases only if the user is connected.
 */
package com.pritalia.ui.fragment.boutiques;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GAUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StoreListFragment extends URContainerFragment {

    @BindView(R.id.boutiques_list_pager)
    ViewPager viewPager;
    @BindView(R.id.boutiques_list_pager_indicator)
    TabPageIndicator indicator;

    /**
     * Bundle key used both to read this fragment's own arguments and to pass the same value on to
     * the alphabetical page.
     */
    public static String TARGET = "list_target";
    private String mTarget = "stores";

    @Override
    protected String getAnalyticsName() {
        return "Shop/All";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key also yields "stores", the same as having no arguments.
            mTarget = args.getString(TARGET, "stores");
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_boutiques_list;
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);
        if (ContainerActivity.isUserConnected()) {
            showArcMenu();
        }

        final List<PagerFragment> list = new ArrayList<>();
        Bundle args = new Bundle();
        args.putString(TARGET, mTarget);
        PagerFragment fragment = new StoreAlphabeticalFragment();
        fragment.setArguments(args);
        list.add(fragment);
        // For example, "stores" gives two tabs, alphabetical then categories; any other value
        // gives the alphabetical tab alone.
        switch (mTarget) {
            case "stores":
                list.add(new StoreCategoriesFragment());
                break;
            default:
                break;
        }
        viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(), list, getActivity()));
        // The indicator reads its tabs from the pager's adapter, so the adapter must be set first.
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override public void onPageSelected(int position) {

                // Pages are identified by their displayed title compared against string resources;
                // a title matching neither resource sends no event.
                String titlePageName = list.get(position).getPagerTitle(getActivity());
                if (titlePageName.equals(StoreListFragment.this.getString(R.string.stores_menu_stores))) {
                    GAUtils.sendEvent(getGATrackers(), "Shop", "All", "");
                } else if (titlePageName.equals(StoreListFragment.this.getString(R.string.stores_menu_categories))) {
                    GAUtils.sendEvent(getGATrackers(), "Shop", "Categories", "");
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ContainerActivity.isUserConnected()) {
            hideArcMenu();
        }
    }
}
