/*
 * Feeds a view pager from a fixed list of PagerFragment pages, returning each stored instance by
 * index and asking it for its tab title with the Context kept at construction; a null list counts
 * as zero pages.
 */
package com.pritalia.ui.common.pageradapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URFragment;

import java.util.List;

public class URFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<PagerFragment> listFragments = null;
    private Context context;

    public URFragmentPagerAdapter(FragmentManager fm, List<PagerFragment> listFragments, Context context) {
        super(fm);
        this.listFragments = listFragments;
        this.context = context;
    }

    @Override
    public URFragment getItem(int i) {
        // Returns the stored instance rather than building a new fragment.
        return listFragments.get(i);
    }

    @Override
    public int getCount() {
        return listFragments != null ? listFragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listFragments.get(position).getPagerTitle(context);
    }

}
