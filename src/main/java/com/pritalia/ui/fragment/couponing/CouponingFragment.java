/*
 * Lists coupon offers under two tabs, all offers and the user's selected offers, and opens
 * CouponingDetailsFragment for a tapped row. After binding it subscribes to
 * mdataManager.getCouponings(); each emitted list, or the error, is wrapped in an
 * EventListCouponing and passed to couponingsListLoaded. That method marks offers burnt or
 * selected from the ';'-separated ids in the "couponingPreferences" file, builds a new adapter and
 * applies filterValue. filterValue holds "ALL_COUPONING_OFFERS" or "SELECTED_COUPONING_OFFERS" and
 * decides which tab button is shown as selected.
 */
package com.pritalia.ui.fragment.couponing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.Couponing;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.CouponingAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ArcMenuUtils;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventListCouponing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;

public class CouponingFragment extends URContainerFragment {

    private CouponingAdapter madapter;
	private SharedPreferences settings;
    /**
     * Kept as a field, so the chosen tab is restored when the view is rebuilt for the same
     * fragment instance.
     */
    private String filterValue;

	@BindView(R.id.couponing_offers_list) ListView mlist;
    @BindView(R.id.couponing_all_offers) Button mall;
    @BindView(R.id.couponing_my_offers) Button mmine;
    @BindView(R.id.empty_list_text) TextView mempty;

    @Override
	protected String getAnalyticsName() {
		return "Coupons/All";
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.couponing_fragment;
	}

	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.bind(this, view);

		Utils.logEvent(getActivity(), "Couponing list");

        // The arc menu is shown only to connected users; it fades out while the list scrolls and
        // fades back in once scrolling is idle.
        if (ContainerActivity.isUserConnected()) {
            showArcMenu();
            mlist.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE)
                        ArcMenuUtils.fadeIn();
                    else
                        ArcMenuUtils.fadeOut();
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Not used
                }
            });
        }

		settings = getActivity().getSharedPreferences("couponingPreferences", 0);

        // A null or empty filter counts as the all-offers tab.
        if (StringUtils.isEmpty(filterValue)
                || filterValue.equals("ALL_COUPONING_OFFERS")) {
            mall.setSelected(true);
        } else {
            mmine.setSelected(true);
        }

        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
				CouponingDetailsFragment couponDetails = new CouponingDetailsFragment();
				Bundle bundle = new Bundle();
				// The position indexes the adapter's displayed offers, so a tap maps to the row
				// the user sees even when a filter is applied.
				bundle.putSerializable("COUPONING_KEY", (Serializable) madapter.getDisplayedOffers().get(position));
				couponDetails.setArguments(bundle);
				((ContainerActivity)getActivity()).changeMainFragment(couponDetails, true, true);
			}
		});
        mlist.setEmptyView(mempty);
		
		// The loader is removed in couponingsListLoaded on success and on error alike.
		showLoader();
        mdataManager.getCouponings().subscribe(new Subscriber<List<Couponing>>() {
            @Override
            public void onCompleted() {
                // Not used
            }

            @Override
            public void onError(Throwable e) {
                // An error yields an event with a null result, which couponingsListLoaded skips.
                couponingsListLoaded(new EventListCouponing(new Exception(e), null));
            }

            @Override
            public void onNext(List<Couponing> couponings) {
                couponingsListLoaded(new EventListCouponing(null, couponings));
            }
        });
	}

    @Subscribe
	public void couponingsListLoaded(EventListCouponing event) {
		// On error the current list and adapter are left as they are.
		if (event.getError() == null) {
            List<Couponing> displayedOffers = event.getResult();

            // Stored strings end with ';', so "12;34;" splits to ["12", "34"] because split drops
            // the trailing empty entry.
            List<String> myOldOffers = Arrays.asList(
					settings.getString("myOffers", "").split(";"));
            List<String> oldBurntOffers = Arrays.asList(
                    settings.getString("burntOffers", "").split(";"));

            for (Couponing offer : displayedOffers) {
                // Burnt takes precedence: an id in both lists only gets isBurnt.
                if (oldBurntOffers.contains(offer.getId()))
                    offer.setIsBurnt(true);
                else if (myOldOffers.contains(offer.getId()))
                    offer.setIsSelected(true);
            }

            // Each emission replaces the adapter, so marks from earlier emissions are not carried
            // over.
            madapter = new CouponingAdapter(this, displayedOffers);
			mlist.setAdapter(madapter);

            if (StringUtils.isEmpty(filterValue)) {
                filterValue = "ALL_COUPONING_OFFERS";
            }
            // Re-applies the saved tab after every load, because the new adapter starts
            // unfiltered.
            madapter.getFilter().filter(filterValue);
		}
		removeLoader();
	}

    /**
     * Replaces the text shown by the list's empty view.
     */
    public void changeEmptyTextValue(String newValue) {
        mempty.setText(newValue);
    }

    @OnClick(R.id.couponing_all_offers)
    void allOffersClick() {
        // Clicking the tab that is already selected does nothing, neither refiltering nor sending
        // analytics.
        if (!mall.isSelected()) {
            mall.setSelected(true);
            mmine.setSelected(false);
            filterValue = "ALL_COUPONING_OFFERS";

            // The adapter is null until the first list arrives; filterValue is still saved and
            // applied then.
            if (madapter != null && madapter.getFilter() != null) {
                madapter.getFilter().filter(filterValue);
            }

            GAUtils.sendEvent(getGATrackers(), "Coupons", "SeeAllTab", "");
        }
    }

    @OnClick(R.id.couponing_my_offers)
    void myOffersClick() {
        if (!mmine.isSelected()) {
            mall.setSelected(false);
            mmine.setSelected(true);
            filterValue = "SELECTED_COUPONING_OFFERS";

            if (madapter != null && madapter.getFilter() != null) {
                madapter.getFilter().filter(filterValue);
            }

            // The event label is the number of ';'-split entries in "myOffers" minus one.
            String favoritesNumber = String.valueOf(settings.getString("myOffers", "").split(";").length - 1);
            GAUtils.sendEvent(getGATrackers(), "Coupons", "SeeFavoritesTab", favoritesNumber);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses the same connection check as afterSetContentView, which decides whether the arc
        // menu was shown.
        if (ContainerActivity.isUserConnected()) {
            hideArcMenu();
        }
    }
}
