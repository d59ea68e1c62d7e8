/*
 * Binds a flat list of products into grid cells showing the picture, price, optional sale price,
 * brand and name. Cells are inflated once and their views cached in a ViewHolder tag. addItems
 * appends further products for paging without repeating ones already held.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class SearchProductGridAdapter extends BaseAdapter {

    private Context context;
    private List<Product> mItems;
    private LayoutInflater inflater;

    public SearchProductGridAdapter(Context context, List<Product> collection) {
        this.context = context;
        mItems = collection;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Skips products already present according to equals. For example, holding [A, B] and adding
     * [B, C] leaves [A, B, C].
     */
    public void addItems(List<Product> items) {
        for (Product item : items) {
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
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Product row = (Product) getItem(position);

        if (v == null) {
            final ViewHolder holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_product_grid_item, parent, false);
            holder.logo = (ImageView) v.findViewById(R.id.search_product_logo);
            holder.price = (TextView) v.findViewById(R.id.search_product_price);
            holder.priceSales = (TextView) v.findViewById(R.id.search_product_price_sales);
            holder.brand = (TextView) v.findViewById(R.id.search_product_brand);
            holder.name = (TextView) v.findViewById(R.id.search_product_desc);
            v.setTag(holder);
        }
        // Read from the tag in both cases, so new and recycled cells bind the same way.
        ViewHolder holder = (ViewHolder) v.getTag();

        ImageUtils.loadImageIntoView(context, holder.logo, row.getVisual());
        holder.price.setText(StringUtils.getFormattedPrice(row.getPrice()));
        // Cleared first because a recycled cell may still carry the previous product's
        // strike-through and sale price.
        holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.priceSales.setVisibility(View.GONE);
        // A sale price shows only when it is non-empty and not the string "0.0"; the regular price
        // is then struck through beside it.
        if (!StringUtils.isEmpty(row.getSalesPrice()) && !row.getSalesPrice().equals("0.0")) {
            holder.priceSales.setVisibility(View.VISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceSales.setText(StringUtils.getFormattedPrice(row.getSalesPrice()));
        }
        holder.brand.setText(row.getBrand());
        holder.name.setText(row.getName());

        return v;
    }

    private static class ViewHolder {
        public ImageView logo;
        public TextView price;
        public TextView priceSales;
        public TextView brand;
        public TextView name;
    }
}
