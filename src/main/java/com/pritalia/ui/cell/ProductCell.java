/*
 * Shows one product as an image and a name in a recycled list (view type 0) and, on tap, hands the
 * product to the adapter in a Bundle. The cell binds its data into the holder and stores the
 * product there, because the holder, not the cell, receives the clicks.
 */
package com.pritalia.ui.cell;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Product;
import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.ui.utils.ImageUtils;

public class ProductCell extends RecyclerCell {

    private Product mProduct;

    public ProductCell(Product product) {
        mProduct = product;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseHolder viewHolder) {
        // Holders of any other class are ignored, so a mismatched view type binds nothing.
        if (viewHolder instanceof ProductViewHolder) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            ImageUtils.loadImageIntoView(holder.getContext(), holder.mImageView, mProduct.getVisual(), R.drawable.menu_ico_boutiques_off);
            holder.mTextView.setText(mProduct.getName());
            holder.setProduct(mProduct);
        }
    }

    public static class ProductViewHolder extends BaseHolder {

        private ImageView mImageView;
        private TextView mTextView;
        private Product mProduct;

        public ProductViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.product_iv);
            mTextView = (TextView) view.findViewById(R.id.product_txt);
        }

        public void setProduct(Product product) {
            this.mProduct = product;
        }

        @Override
        public void onClick(View view) {
            if (mAdapter != null) {
                Bundle bundle = new Bundle();
                // The product travels under "PRODUCT_KEY", and receivers must read it back with
                // that exact key; nothing is sent while the holder has no adapter.
                bundle.putSerializable("PRODUCT_KEY", mProduct);
                mAdapter.onItemHolderClick(this, 0, bundle);
            }
        }

    }
}
