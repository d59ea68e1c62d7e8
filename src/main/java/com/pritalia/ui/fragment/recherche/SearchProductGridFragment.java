/*
 * Shows, in a paged grid, the products that match a search text inside one store, with a tappable
 * store header; tapping a product opens the store detail. The arguments supply the search text and
 * the Store. afterSetContentView sets the title and header, adds a loading footer and requests the
 * first page. updateDataSource fetches ROW products from offset mStart, searchProductLoaded
 * appends them and advances mStart, and onScroll asks for more near the end of the grid.
 * isLoading, ended and loadNext together decide whether another request may start.
 */
package com.pritalia.ui.fragment.recherche;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.search.SearchProductGridAdapter;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.event.EventWSSearchProduct;
import com.pritalia.webservice.service.ServiceSearch;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SearchProductGridFragment extends SearchResultFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * Footer shown while a page is being fetched and hidden at the start of each reply.
     */
    private View loader;

    @BindView(R.id.search_product_all_grid)
    GridViewWithHeaderAndFooter grid;
    @BindView(R.id.search_grid_header)
    View header;
    @BindView(R.id.search_grid_header_logo)
    ImageView logo;

    /**
     * Store read from the arguments; it drives the header, the search scope and navigation.
     */
    private Store store;
    private boolean isLoading;


    /**
     * Page size: each request asks for 20 products, and mStart advances by 20 per page.
     */
    private final int ROW = 20;
    private ArrayList<Product> products = new ArrayList<>();
    private SearchProductGridAdapter mAdapter;

    /**
     * Once true, updateDataSource and onScroll request no more pages.
     */
    private boolean ended;
    private String mSearchText;
    private int mStart = 0;
    /**
     * When set, a successful reply at once chains one more request. It is cleared before that
     * request, so the chain stops after one extra page.
     */
    private boolean loadNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null)
        {
            mSearchText = getArguments().getString("SEARCH_TEXT");
            store = (Store) getArguments().getSerializable("STORE_KEY");

        }

        // The offset is reset in each onCreate, so paging starts from the first page.
        mStart = 0;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterSetContentView() {

        View v = getMainLayout();
        ButterKnife.bind(this, v);

        // Without a store, the title is the search text and the header is hidden. With a store,
        // the title is the store name with HTML filtered out, the logo is loaded, and a header tap
        // opens the store with no product.
        if (store == null) {
            ((ContainerActivity) getActivity()).setActionBarTitle(mSearchText);
            header.setVisibility(View.GONE);
        }
        else {
            String title = StringUtils.filterHtml(store.getName());
            ((ContainerActivity) getActivity()).setActionBarTitle(title);

            ImageUtils.loadImageIntoView(getActivity(), logo, store.getLogo());

            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToStore(store, null);
                }
            });
        }


        // permet de créer un loader
        loader = LayoutInflater.from(getContext()).inflate(R.layout.search_loading_item, grid, false);
        // The loader footer is added before setAdapter, so it sits below the product cells.
        grid.addFooterView(loader);

        mAdapter = new SearchProductGridAdapter(getActivity(), products);
        grid.setAdapter(mAdapter);

        // Because loadNext starts true, a non-empty first reply chains a second request, so two
        // pages load without any scrolling.
        ended = false;
        loadNext = true;
        updateDataSource(true);

        grid.setOnScrollListener(this);
        grid.setOnItemClickListener(this);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_search_product_grid;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is requested while the adapter is empty. For example, first 8, visible 12 and
        // total 22 give 20 >= 20, so the next page starts, and loadNext chains one more after it.
        if (mAdapter != null && mAdapter.getCount() != 0) {
            int lastVisibleItem = visibleItemCount + firstVisibleItem;

            // On détecte si le scroll à atteins le dernier élément
            if (lastVisibleItem >= totalItemCount - 2 && !isLoading && !ended) {
                loadNext = true;
                updateDataSource(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped product opens in the store detail together with the current store.
        navigateToStore(store, (Product)mAdapter.getItem(position));

    }

    private void updateDataSource(boolean showLoading) {
        // isAdded stops requests once the fragment is detached; ended and isLoading allow only one
        // request in flight and stop paging after the last page.
        if (isAdded() && !ended && !isLoading) {
            if (showLoading) {
                loader.setVisibility(View.VISIBLE);
            }

            isLoading = true;
                // store.getId() limits the search to this store, and mStart with ROW selects the
                // page.
                ServiceSearch.searchProduct(getActivity(), mSearchText, store.getId(), mStart, ROW)
                        .subscribe(new Subscriber<List<SearchStoresResult>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                searchProductLoaded(new EventWSSearchProduct(new Exception(e), null));
                            }

                            @Override
                            public void onNext(List<SearchStoresResult> searchStoresResults) {
                                searchProductLoaded(new EventWSSearchProduct(null, searchStoresResults));
                            }
                        });
        }
    }

    public void searchProductLoaded(EventWSSearchProduct event)
    {
        // The footer is hidden on every reply, success or error.
        loader.setVisibility(View.GONE);
        if (event.getError() != null)
        {
            isLoading = false;
        }
        if (event.getError() == null && event.getResult() != null)
        {
            List<SearchStoresResult> data = event.getResult();
            if (data != null && data.size() > 0)
            {
                // Only the first SearchStoresResult is read; its products form this page.
                SearchStoresResult searchStoresResult = data.get(0);
                // ended is computed from the product count held before this page is appended. A
                // count of 40 gives 40 % 20 = 0, so paging continues; a count of 35 would stop it.
                ended = products.size() % ROW != 0;
                products.addAll(searchStoresResult.getProducts());
                mAdapter.addItems(searchStoresResult.getProducts());
                mStart += ROW;

                // isLoading is cleared on an error or a non-empty success, so an empty reply
                // blocks all further loads.
                isLoading = false;
                if (loadNext)
                {
                    loadNext = false;
                    updateDataSource(false);
                }
            }
        }
    }

    /**
     * The store is always passed, and a product only when given, so a header tap opens the store
     * itself while a grid tap opens it on that product.
     */
    private void navigateToStore(Store store, Product product)
    {
        URFragment fragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("STORE_KEY", store);

        if (product != null){
            args.putSerializable("PRODUCT_KEY", product);
        }

        fragment.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }


}
