/*
 * Shows search results grouped by store: each outer row has a header with the store's name and
 * logo, a product count, and a horizontal list of that store's products. getView binds the count
 * and a new inner ListProductAdapter at once, but fills the header only when
 * DataManager.getStoreById emits, and only if the recycled row still holds the same result. The
 * inner adapter pairs products into two-high columns. When the store reports more than twelve
 * products, it shows six columns plus a "more" tile. Header, product and more-tile clicks first
 * resolve the Store through DataManager and then call the listeners passed to the constructor.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.Product;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;

public class SearchProductAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list. update swaps the reference without copying, and addItems appends to whatever
     * list is held, so that list must support add.
     */
    private List<SearchStoresResult> mItems;
    private DataManager mDataManager;
    /**
     * Both listeners are called only from a getStoreById subscriber's onNext, so nothing fires if
     * the lookup errors or emits nothing.
     */
    private OnStoreClickListener storeListener;
    private OnProductClickListener productClickListener;
    private LayoutInflater inflater;

    public SearchProductAdapter(List<SearchStoresResult> collection,
                                Context context,
                                DataManager dataManager,
                                OnStoreClickListener storeListener,
                                OnProductClickListener productClickListener) {
        this.context = context;
        mItems = collection;
        this.mDataManager = dataManager;
        this.storeListener = storeListener;
        this.productClickListener = productClickListener;
        // One inflater serves both the outer rows and every inner ListProductAdapter.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    public void update(List<SearchStoresResult> items) {
        this.mItems = items;
        this.notifyDataSetChanged();
    }

    /**
     * Appends only results not already held, as judged by contains (equals). For example, holding
     * [A, B] and adding [B, C] gives [A, B, C], so a page that repeats earlier results adds
     * nothing for them.
     */
    public void addItems(List<SearchStoresResult> items) {
        for (SearchStoresResult item : items) {
            if (!mItems.contains(item))
                mItems.add(item);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item after update or addItems
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once on inflation and cached in the tag; recycled rows reuse
        // that holder.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_product_item_header, parent, false);
            holder.header = v.findViewById(R.id.search_product_item_header);
            holder.seeAll = (TextView) v.findViewById(R.id.search_product_item_header_see_all);
            holder.grid = (HListView) v.findViewById(R.id.search_product_grid);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // A recycled row may still show the previous store, so the name and logo are hidden and
        // the click is removed until the new lookup answers. Without this, the old store could be
        // seen or opened while the lookup is pending.
        holder.header.findViewById(R.id.search_product_item_header_store_name).setVisibility(View.INVISIBLE);
        holder.header.findViewById(R.id.search_product_item_header_logo).setVisibility(View.INVISIBLE);
        holder.header.setOnClickListener(null);


        final SearchStoresResult row = (SearchStoresResult) getItem(position);
        // Records which result this view now shows; onNext compares against it by reference.
        holder.row = row;

        // The header is filled in once the store details are loaded
        mDataManager.getStoreById(row.getStoreItemId()).subscribe(new Subscriber<Store>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            // Runs after the lookup and, if the holder still shows this row, writes into it, then
            // shows the name and logo and makes the header clickable.
            @Override
            public void onNext(final Store store) {
                // If the view was rebound to another result before the lookup answered, writing
                // this store would put the wrong name, logo and click target on that row.
                if (holder.row != row) {
                    return;
                }
                ((TextView) holder.header.findViewById(R.id.search_product_item_header_store_name)).setText(StringUtils.filterHtml(store.getName()));
                ImageUtils.loadImageIntoView(context, (ImageView) holder.header.findViewById(R.id.search_product_item_header_logo), store.getLogo());
                holder.header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        storeListener.onClick(store);
                    }
                });
                holder.header.findViewById(R.id.search_product_item_header_store_name).setVisibility(View.VISIBLE);
                holder.header.findViewById(R.id.search_product_item_header_logo).setVisibility(View.VISIBLE);
            }
        });

        // The count comes from getNumberOfProducts, not from the products list, so "(15)" can
        // appear over a list holding fewer items.
        holder.seeAll.setText(String.format(Locale.getDefault(), "(%d)", row.getNumberOfProducts()));

        // A new inner adapter is built on every bind, so product grouping is redone each time the
        // row is shown.
        holder.grid.setAdapter(new ListProductAdapter(row));

        return v;
    }

    private static class ViewHolder {
        public View header;
        public TextView seeAll;
        public HListView grid;
        public SearchStoresResult row;
    }

    /**
     * Feeds one store's horizontal list: each position is a column of one or two products, or the
     * trailing "more" tile.
     */
    private class ListProductAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * MORE_POSITION is both the number of product columns kept when capping and the position
         * of the "more" tile; MAX_PRODUCT_SHOW is compared with the store's reported product
         * count.
         */
        private final int MORE_POSITION = 6;
        private final int MAX_PRODUCT_SHOW = 12;
        private final int TYPE_PRODUCT = 0;
        private final int TYPE_MORE = 1;

        private SearchStoresResult store;
        private List<Product> products;
        private List<Product[]> orderedProducts;

        private ListProductAdapter(SearchStoresResult store) {
            this.store = store;
            products = store.getProducts();
            // Grouping is computed once here, so later changes to the store's product list are not
            // picked up by this adapter.
            orderedProducts = orderProducts();
        }

        // Groups products into columns of two (top / bottom) when there are more than two
        private List<Product[]> orderProducts() {
            List<Product[]> orderedProducts = new ArrayList<>();
            // With five products this yields [p0, p1], [p2, p3], [p4]; with two it yields [p0],
            // [p1], each in its own column; with none it yields an empty list.
            if (products.size() > 2) {
                for (int i = 0; i < products.size(); i = i + 2) {
                    Product[] results;
                    if (i + 1 < products.size()) {
                        results = new Product[]{products.get(i), products.get(i + 1)};
                    } else {
                        results = new Product[]{products.get(i)};
                    }

                    orderedProducts.add(results);
                }
            } else {
                for (Product product : products) {
                    Product[] results = new Product[]{product};
                    orderedProducts.add(results);
                }
            }

            return orderedProducts;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the recycler from handing a "more" tile view to a product
            // position, or the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position from 6 on is treated as the "more" tile.
            return position < MORE_POSITION ? TYPE_PRODUCT : TYPE_MORE;
        }

        @Override
        public int getCount() {
            // Example: 15 reported products with 7 columns built gives 7 positions, 0 to 5 for
            // products and 6 for "more". Ten reported products with 5 columns gives 5 positions
            // and no tile.
            return (store.getNumberOfProducts() > MAX_PRODUCT_SHOW && orderedProducts.size() >= MORE_POSITION) ? MORE_POSITION + 1 : orderedProducts.size();
        }

        @Override
        public Object getItem(int position) {
            // The "more" tile has no data, so null is returned for it.
            return getItemViewType(position) == TYPE_PRODUCT ? orderedProducts.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            if (getItemViewType(position) == TYPE_PRODUCT) {
                GridViewHolder holder;
                if (v == null) {
                    holder = new GridViewHolder();
                    v = inflater.inflate(R.layout.search_product_item_child, parent, false);

                    holder.top = (LinearLayout) v.findViewById(R.id.search_product_grid_top_item);
                    holder.bottom = (LinearLayout) v.findViewById(R.id.search_product_grid_bottom_item);

                    holder.topLogo = (ImageView) v.findViewById(R.id.search_product_grid_top_item_logo);
                    holder.topTitle = (TextView) v.findViewById(R.id.search_product_grid_top_item_title);
                    holder.topPrice = (TextView) v.findViewById(R.id.search_product_grid_top_item_price);
                    holder.topPriceSale = (TextView) v.findViewById(R.id.search_product_grid_top_item_price_sale);

                    holder.bottomLogo = (ImageView) v.findViewById(R.id.search_product_grid_bottom_item_logo);
                    holder.bottomTitle = (TextView) v.findViewById(R.id.search_product_grid_bottom_item_title);
                    holder.bottomPrice = (TextView) v.findViewById(R.id.search_product_grid_bottom_item_price);
                    holder.bottomPriceSale = (TextView) v.findViewById(R.id.search_product_grid_bottom_item_price_sale);

                    // Listeners are attached once at inflation; onClick reads the Product from
                    // whichever layout was tapped through its tag.
                    holder.top.setOnClickListener(this);
                    holder.bottom.setOnClickListener(this);

                    v.setTag(holder);
                } else {
                    holder = (GridViewHolder) v.getTag();
                }

                Product[] results = (Product[]) getItem(position);

                // The tag carries the Product that onClick hands to the product listener.
                holder.top.setTag(results[0]);
                ImageUtils.loadImageIntoView(context, holder.topLogo, results[0].getVisual(), R.drawable.menu_ico_boutiques_off);
                String topTitle = StringUtils.filterHtml(results[0].getName());
                holder.topTitle.setText(topTitle);

                holder.topPrice.setText(StringUtils.getFormattedPrice(results[0].getPrice()));
                // The view may be recycled, so the strike-through is cleared and the sale price
                // hidden before deciding. A sale price counts only when it is non-empty and not
                // the string "0.0"; then the regular price is struck through and the sale price
                // shown.
                holder.topPrice.setPaintFlags(holder.topPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.topPriceSale.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(results[0].getSalesPrice()) && !results[0].getSalesPrice().equals("0.0")) {
                    holder.topPriceSale.setVisibility(View.VISIBLE);
                    holder.topPrice.setPaintFlags(holder.topPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.topPriceSale.setText(StringUtils.getFormattedPrice(results[0].getSalesPrice()));
                }

                // Only paired columns have a second product; a lone last product leaves the bottom
                // slot unused.
                if (results.length > 1) {
                    Log.d("bottom tag -> ",  store.getStoreItemId() + " / " + results[0].getId());
                    holder.bottom.setTag(results[1]);
                    ImageUtils.loadImageIntoView(context, holder.bottomLogo, results[1].getVisual(), R.drawable.menu_ico_boutiques_off);
                    String bottomTitle = StringUtils.filterHtml(results[1].getName());
                    holder.bottomTitle.setText(bottomTitle);

                    holder.bottomPrice.setText(StringUtils.getFormattedPrice(results[1].getPrice()));
                    holder.bottomPrice.setPaintFlags(holder.bottomPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.bottomPriceSale.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(results[1].getSalesPrice()) && !results[1].getSalesPrice().equals("0.0")) {
                        holder.bottomPriceSale.setVisibility(View.VISIBLE);
                        holder.bottomPrice.setPaintFlags(holder.bottomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.bottomPriceSale.setText(StringUtils.getFormattedPrice(results[1].getSalesPrice()));
                    }

                    holder.bottom.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the bottom slot's space, so a
                    // single-product column stays the same height as paired ones.
                    holder.bottom.setVisibility(View.INVISIBLE);
                }
            } else {
                // The "more" tile gets its click listener only when inflated; a recycled tile
                // keeps the listener it was given then.
                if (v == null) {
                    v = inflater.inflate(R.layout.search_product_item_more, parent, false);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDataManager.getStoreById(store.getStoreItemId()).subscribe(new Subscriber<Store>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Store store) {
                                    storeListener.onClick(store);
                                }
                            });
                        }
                    });
                }
            }

            return v;
        }

        @Override
        public void onClick(View v) {
            mDataManager.getStoreById(store.getStoreItemId()).subscribe(new Subscriber<Store>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Store store) {
                    Product product = (Product) v.getTag();
                    productClickListener.OnClick(store, product);
                }
            });
        }

        private class GridViewHolder {
            public LinearLayout top;
            public LinearLayout bottom;

            public ImageView topLogo;
            public TextView topTitle;
            public TextView topPrice;
            public TextView topPriceSale;

            public ImageView bottomLogo;
            public TextView bottomTitle;
            public TextView bottomPrice;
            public TextView bottomPriceSale;
        }
    }
}
