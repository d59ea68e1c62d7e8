/*
 * Shows one tab per Cible from StylingDatas, each backed by a StylingPageFragment in a ViewPager
 * with a tab indicator. Loaded data is cached in the static _datas, so later instances build their
 * pages straight from memory. afterSetContentView first installs an empty adapter and attaches the
 * indicator, then either loads the data or fills the pages from the cache. Pages call showWishlist
 * to slide in the empty-wishlist panel, whose texts come from the loaded labels.
 */
package com.pritalia.ui.fragment.styling;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Cible;
import com.pritalia.datas.bean.StylingDatas;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.helper.Utils;
import com.pritalia.ui.common.pageradapter.URFragmentPagerAdapter;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StylingFragment extends URContainerFragment {

    private static final String ANALYTICS_JOB_NAME = "Refresh Look Rentr\u00e9e";

    /**
     * Static, so it is shared by every instance for the life of the process. Once set it is never
     * cleared here, and the only call to refreshDatas happens when it is null.
     */
    private static StylingDatas _datas = null;

	ViewPager _viewPager = null;

	@Override
	protected void afterSetContentView() {

        // The loader appears only when a network or cache load is coming. removeLoader is called
        // from the load callback.
        if (StylingFragment._datas==null) {
            showLoader();
        }

		_viewPager = (ViewPager) findViewById(R.id.styling_pager);
		// An empty adapter is set first because TabPageIndicator.setViewPager throws when the
		// pager has no adapter. setDatas later replaces it.
		_viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(),new ArrayList<PagerFragment>(), this.getActivity()));

		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.styling_pager_indicator);
        indicator.setViewPager(_viewPager);

		if (StylingFragment._datas==null) {
			refreshDatas(false);
		} else {
			setDatas();
		}
	}

	/**
	 * Mutates the shared cached data by dropping outdated products before building pages. It
	 * creates one page per Cible, in the order getCibles returns them, and replaces the adapter.
	 * notifyDataSetChanged then makes the indicator rebuild its tabs.
	 */
	private void setDatas() {

		StylingFragment._datas.removeOutdatedStylingProduits();

		final List<PagerFragment> list = new ArrayList<PagerFragment>();
		for (Cible c : StylingFragment._datas.getCibles()) {
			list.add(new StylingPageFragment(getActivity(),  _datas, c));
		}
		_viewPager.setAdapter(new URFragmentPagerAdapter(getChildFragmentManager(),list, this.getActivity()));
		TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.styling_pager_indicator);
		indicator.notifyDataSetChanged();
	}

	/**
	 * bypassCache is forwarded to loadStylingDatas and also decides whether an analytics job is
	 * opened here and closed in the callback. The only call in this class passes false.
	 */
	private void refreshDatas(final boolean bypassCache) {

        if (bypassCache) Utils.logJobBegin(getActivity(), ANALYTICS_JOB_NAME);

		Datas.getInstance().loadStylingDatas(getActivity(), new DataCallback<StylingDatas>() {

			@Override
            @SuppressWarnings("deprecation")
			public void dataLoaded(StylingDatas datas) {
                // The callback can arrive after the fragment has been detached. In that case
                // nothing runs, not even removeLoader, because getActivity and the views would not
                // be usable.
                if (isAdded()) {

                    // Null data or zero Cibles shows the error view and leaves _datas null, so the
                    // next instance tries to load again.
                    if ((datas==null)||(datas.getCibles().size()<=0)) {
                        showErrorView();
                    } else {
                        // Cached before setDatas runs, because setDatas reads the static field.
                        StylingFragment._datas = datas;
                        setDatas();
                    }

                    if (bypassCache) Utils.logJobEnd(getActivity(), ANALYTICS_JOB_NAME);
                    removeLoader();
                }
			}

		},bypassCache);
	}

	/**
	 * Called by StylingPageFragment through its parent fragment when its wishlist button is
	 * pressed.
	 */
	public void showWishlist() {
		displayEmptyWishlist();
	}

	/**
	 * Needs _datas to be non-null for the label lookups, so it only works after data has loaded.
	 * The suffix gets a leading space so it stays separate from the prefix text.
	 */
	private void displayEmptyWishlist() {

		TextView wishlistVideTitreTextView = (TextView)findViewById(R.id.wishlistVideTitreTextView);
		wishlistVideTitreTextView.setText(_datas.getLabelValue(this.getActivity(), "styling.wishlist.vide.titre"));
		TextView wishlistVideSoustitreTextView = (TextView)findViewById(R.id.wishlistVideSoustitreTextView);
		wishlistVideSoustitreTextView.setText(_datas.getLabelValue(this.getActivity(), "styling.wishlist.vide.soustitre"));
		TextView wishlistBtnPrefixeTextView = (TextView)findViewById(R.id.wishlistBtnPrefixeTextView);
		wishlistBtnPrefixeTextView.setText(_datas.getLabelValue(this.getActivity(), "styling.wishlist.bouton.prefixe.add"));
		TextView wishlistBtnSuffixeTextView = (TextView)findViewById(R.id.wishlistBtnSuffixeTextView);
		wishlistBtnSuffixeTextView.setText(" "+_datas.getLabelValue(this.getActivity(), "styling.wishlist.bouton.suffixe"));

		final RelativeLayout wishlistEmptyLayout = (RelativeLayout)findViewById(R.id.wishlistEmptyLayout);
		wishlistEmptyLayout.setVisibility(View.VISIBLE);
		// Each call installs a new listener that replaces the previous one. Tapping the panel
		// plays the top_bottom animation and hides it.
		wishlistEmptyLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_bottom);
				wishlistEmptyLayout.startAnimation(anim);
				wishlistEmptyLayout.setVisibility(View.GONE);
			}
		});

		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_top);
		wishlistEmptyLayout.startAnimation(anim);
	}

	//
	// URBaseFragment
	//

	@Override
	public int getMainLayoutId() { return R.layout.fragment_styling; }

}
