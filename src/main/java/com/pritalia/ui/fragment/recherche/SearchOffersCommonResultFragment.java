/*
 * Lists the offers that match a search text in a RecyclerView, keeping only offers the current
 * user may see. afterSetContentView binds the view, installs OfferSearchAdapter and runs the
 * search with the type fixed to OFFERS. The resulting id list reaches searchLoaded wrapped in an
 * EventWSSearch. searchLoaded loads the Offer objects for those ids, filters them by eligibility
 * and hands the list and a count header to the adapter.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.OfferSearchAdapter;
import com.pritalia.webservice.event.EventWSSearch;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SearchOffersCommonResultFragment extends SearchResultFragment {

    private static final Logger logger = Logger.getLogger(SearchOffersCommonResultFragment.class);


    @BindView(R.id.search_offers_list)
    RecyclerView mRecyclerView;
    /**
     * Holds both the offer rows and the header text, and is filled only in searchLoaded.
     */
    private OfferSearchAdapter mOfferAdapter;

    private String mSearchText;

    /**
     * Only the text is stored; the search type is always OFFERS.
     */
    public static SearchOffersCommonResultFragment newInstance(String searchText)
    {
        SearchOffersCommonResultFragment fragment = new SearchOffersCommonResultFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null)
        {
            mSearchText = getArguments().getString("SEARCH_TEXT");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {

        View v = getMainLayout();
        ButterKnife.bind(this, v);

        // The adapter gets the host cast to ContainerActivity, so the host must be one.
        mOfferAdapter = new OfferSearchAdapter((ContainerActivity) getActivity());


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A fixed size tells the RecyclerView that changes to its items never resize the view
        // itself, which saves a layout pass on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mOfferAdapter);

        ServiceSearch.searchByType(getActivity(), mSearchText, SearchType.OFFERS)
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error a Toast appears only while attached, and the error event then
                        // reaches searchLoaded, which skips it.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.label_error_service_unavailable, Toast.LENGTH_SHORT).show();
                        searchLoaded(new EventWSSearch(new Exception(e),null, SearchType.OFFERS));
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        searchLoaded(new EventWSSearch(null, strings, SearchType.OFFERS));
                    }
                });
    }

    @Subscribe
    public void searchLoaded(EventWSSearch event)
    {

        // No type check is made here, so any error-free EventWSSearch reaching this method
        // triggers an offers lookup.
        if (event.getError() == null)
        {
            List<String> ids = event.getResult();

            mdataManager.getOffersByIds(ids)
                    .subscribe(new Subscriber<List<Offer>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            logger.e("Retrofit error : " + e);
                        }

                        @Override
                        public void onNext(List<Offer> offerList) {
                            logger.d("Retrofit NewsList response : 200");

                            // Default header, so a reply with nothing left after filtering still
                            // shows a zero count.
                            String results = "0 " + getString(R.string.search_results);
                            List<Offer >offersToDisplay = new ArrayList<Offer>();

                            // ALL and FIDELITY_OFFERS offers always pass, VIP_FIDELITY_OFFERS pass
                            // only for a connected VIP user, and any other code is dropped. For
                            // example, two ALL offers and one VIP offer with a non-VIP user give
                            // two offers.
                            for (Offer offer : offerList)
                            {
                                if (offer.getEligibility().getCode() == OfferType.ALL.getCode())
                                    offersToDisplay.add(offer);
                                else if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                                    offersToDisplay.add(offer);
                                else if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode())
                                {
                                    if (ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP())
                                        offersToDisplay.add(offer);
                                }

                            }

                            // One offer gives the singular label; two or more give the plural
                            // label.
                            if (Utils.isNotEmptyList(offersToDisplay))
                            {
                                if (offersToDisplay.size() > 1)
                                    results = offersToDisplay.size() + " " + getString(R.string.search_results);
                                else
                                    results = offersToDisplay.size() + " " + getString(R.string.search_result);
                            }

                            // Data and header are set on every successful reply, even when the
                            // filtered list is empty.
                            mOfferAdapter.setData(offersToDisplay);
                            mOfferAdapter.setHeader(results);
                        }

                    });
        }
    }


    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_offers_result;
    }

}
