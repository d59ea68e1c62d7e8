/*
 * Builds the holders for the product list. View type 1 inflates the loader cell and any other type
 * a product cell; each holder is linked back to this adapter before it is returned.
 */
package com.pritalia.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritalia.R;
import com.pritalia.helper.recycler_view_helper.CellAdapter;
import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.ui.cell.LoaderCell;
import com.pritalia.ui.cell.ProductCell;

/**
 * The store's products: product cells (view type 0) and, at the end while more can load, a loader
 * cell (view type 1). Each holder gets this adapter, for clicks and the loading listener.
 */
public class ProductCellAdapter extends CellAdapter {

    @Override
    public RecyclerCell.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerCell.BaseHolder holder;
        // Every type other than 1 gets a product holder, so no type leaves the holder null.
        if (viewType == 1) {
            holder = new LoaderCell.LoaderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.loader_cell, parent, false));
        } else {
            holder = new ProductCell.ProductViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.product, parent, false));
        }
        // Set on every new holder, so clicks and loading in the cell can reach this adapter.
        holder.setAdapter(this);
        return holder;
    }
}
