/*
 * Keeps a set of ViewPagers moving with one lead pager, driven by the scroll events it receives.
 * While the lead is dragged or settling, every other pager is scrolled to the lead's pixel offset.
 * When scrolling returns to idle, each other pager is set to the lead's page without animation.
 * The same state also switches the current NewsFragment's swipe-to-refresh: on when idle, off
 * otherwise.
 */
package com.pritalia.ui.adapter.search;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.actus.NewsFragment;

import java.util.List;

public class GridPagerListener implements ViewPager.OnPageChangeListener {

    private ContainerActivity mactivity;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private List<ViewPager> viewPagers;
    private ViewPager currentViewPager;

    public GridPagerListener(Activity activity, ViewPager vp, List<ViewPager> vps) {
        // The cast throws ClassCastException unless the activity is a ContainerActivity.
        mactivity = (ContainerActivity) activity;
        currentViewPager = vp;
        viewPagers = vps;    
    }

    
    @Override
    public void onPageScrollStateChanged(int state) {
        if (mactivity.getCurrentFragment() instanceof NewsFragment) {
            ((NewsFragment)mactivity.getCurrentFragment()).toggleSwipeToRefresh(state == ViewPager.SCROLL_STATE_IDLE);
        }
        // Stored so onPageScrolled knows whether to mirror pixel offsets.
        mScrollState = state;

        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) { // scrolling has settled
            for (ViewPager vp : viewPagers) {
                if ((vp != currentViewPager)) {
                    vp.setCurrentItem(currentViewPager.getCurrentItem(), false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Mirroring runs only while not idle; on idle the page alignment in
        // onPageScrollStateChanged takes over.
        if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
            for (ViewPager vp : viewPagers) {
                if ((vp != currentViewPager)) {
                    vp.scrollTo(currentViewPager.getScrollX(), currentViewPager.getScrollY());
                }
            } 
        }
    }

    @Override
    public void onPageSelected(int position) {
    	
    }
}
