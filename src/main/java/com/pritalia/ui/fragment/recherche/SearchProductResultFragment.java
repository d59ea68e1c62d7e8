/*
 * Shows search results grouped by store in a paged list. Tapping a store opens a product grid for
 * that store and the search text; tapping a product opens the store detail on it.
 * afterSetContentView binds the list, builds the loader footer and creates SearchProductAdapter
 * with this fragment as both click listeners, and onViewCreated attaches the footer. onScroll
 * calls updateDataSource near the end of the list; updateDataSource fetches ROW results from
 * mStart, and searchProductLoaded removes the footer and appends the results. isLoading, mIsEnded
 * and mStart are shared across these steps.
 */
package com.pritalia.ui.fragment.recherche;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.OnProductClickListener;
import com.pritalia.ui.adapter.search.OnStoreClickListener;
import com.pritalia.ui.adapter.search.SearchProductAdapter;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.webservice.event.EventWSSearchProduct;
import com.pritalia.webservice.service.ServiceSearch;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SearchProductResultFragment extends SearchResultFragment implements AbsListView.OnScrollListener, OnStoreClickListener, OnProductClickListener {

    /**
     * Page size, used both as the request count and as the offset step.
     */
    private static final int ROW = 20;

    private static final Logger LOGGER = Logger.getLogger(SearchProductResultFragment.class);

    private View loader;
    @BindView(R.id.search_product_list)
    ListView mList;
    private SearchProductAdapter mAdapter;
    private boolean isLoading;

    private String mSearchText;

    private int mStart = 0;
    /**
     * Passed to the adapter when it is built, and appended to on each page along with
     * mAdapter.addItems.
     */
    private ArrayList<SearchStoresResult> mItems = new ArrayList<>();
    private boolean mIsEnded = false;

    public static SearchProductResultFragment newInstance(String searchText) {
        SearchProductResultFragment fragment = new SearchProductResultFragment();
        Bundle args = new Bundle();
        args.putString("SEARCH_TEXT", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null) {
            mSearchText = getArguments().getString("SEARCH_TEXT");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {

        ViewGroup v = (ViewGroup) getMainLayout();
        ButterKnife.bind(this, v);

        // permet de créer un loader
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to a parent; it is added to the list later as a footer.
        loader = inflater.inflate(R.layout.search_loading_item, v, false);

        // This fragment is both the store listener and the product listener, so taps come back to
        // onClick and OnClick.
        mAdapter = new SearchProductAdapter(mItems, getActivity(),  mdataManager, this, this);
        mList.setAdapter(mAdapter);
        mList.setOnScrollListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ajoute le loader en pied de liste
        if (!mIsEnded && mList.getFooterViewsCount() < 1) {
            mList.addFooterView(loader);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_product_result;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void updateDataSource() {

        // Only one request runs at a time: isLoading is set here and cleared in addNewItems after
        // a successful page.
        if (!mIsEnded && !isLoading) {
            // On passe l'état en Loading
                isLoading = true;
                // The loader is added again if an earlier reply removed it.
                if (mList.getFooterViewsCount() < 1) {
                    mList.addFooterView(loader);
                }

                // This call takes no store id, so it searches all stores from offset mStart.
                ServiceSearch.searchProduct(getActivity(), mSearchText, mStart, ROW)
                        .subscribe(new Subscriber<List<SearchStoresResult>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The Toast appears only while attached; the error event then
                                // reaches searchProductLoaded, which adds nothing.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), R.string.label_error_service_unavailable, Toast.LENGTH_SHORT).show();
                                searchProductLoaded(new EventWSSearchProduct(new Exception(e), null));
                            }

                            @Override
                            public void onNext(List<SearchStoresResult> searchStoresResults) {
                                searchProductLoaded(new EventWSSearchProduct(null, searchStoresResults));
                            }
                        });
        }
    }

    /**
     * Lors du retour de la recherche
     */
    @Subscribe
    public void searchProductLoaded(EventWSSearchProduct event) {

        // The loading footer is removed on every reply, success or error.
        mList.removeFooterView(loader);
        if (event.getError() == null && event.getResult() != null) {
            mStart +=ROW;
            mIsEnded = mStart % ROW != 0;
            addNewItems(event.getResult());
        }

        mIsEnded = true;

    }

    /**
     * Appends a page to both mItems and the adapter, then clears isLoading so the next request can
     * start.
     */
    private void addNewItems(List<SearchStoresResult> items) {
        mItems.addAll(items);
        mAdapter.addItems(items);
        isLoading = false;
    }

    /**
     * Opens the per-store product grid, passing the store and the current search text under the
     * keys that SearchProductGridFragment reads in onCreate.
     */
    private void showProductGrid(Store store) {
        URFragment fragment = new SearchProductGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("STORE_KEY", store);
        args.putString("SEARCH_TEXT", mSearchText);
        fragment.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Dès que l'on charge la page de base, ce code sera appelé
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The trigger is the last row. For example, first 10, visible 9 and total 20 give 19 >=
        // 19. A list holding only the footer (first 0, visible 1, total 1) also meets the test,
        // which is how the first page starts.
        if (mAdapter != null) {

            int lastVisibleItem = visibleItemCount + firstVisibleItem;

            // On détecte si le scroll a attient le dernier élément
            if (lastVisibleItem >= totalItemCount - 1 && !isLoading && !mIsEnded) {
                updateDataSource();
            }
        }
    }

    @Override
    public void onClick(Store store) {
        showProductGrid(store);
    }

    /**
     * Opens the store detail on the tapped product, then sends an analytics event labelled with
     * the search text, the GA name of PRODUCTS and the product name.
     */
    @Override
    public void OnClick(Store store, Product product) {
        URFragment fragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("STORE_KEY", store);
        args.putSerializable("PRODUCT_KEY", product);
        fragment.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);

        // Tracking Google Analytics
        GAUtils.sendEvent(getGATrackers(), "Search", "Results/Detail/result",mSearchText + "/" + SearchType.PRODUCTS.toStringGA() + "/" + product.getName());
    }


}
