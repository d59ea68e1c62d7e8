/*
 * Defines a cell that reports its view type and binds its data to a BaseHolder, with a span size
 * of one unless overridden. BaseHolder wraps or inflates an item view, registers itself as that
 * view's click listener, and forwards clicks to the CellAdapter given through setAdapter. Until an
 * adapter is set, clicks are ignored.
 */
package com.pritalia.helper.recycler_view_helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A recyclerview cell, in charge of {@link #onBindViewHolder(BaseHolder)} and
 * {@link #getViewType()}.
 */
public abstract class RecyclerCell {

    public abstract int getViewType();

    public abstract void onBindViewHolder(BaseHolder holder);

    /**
     * CellAdapter.getSpanSize returns this value, and the grid layout built by RecyclerViewHelper
     * asks for it. Returning the column count makes the cell fill a whole row.
     */
    public int getSpanSize() {
        return 1;
    }

    /**
     * Provides basic manipulation/component to a view holder
     */
    public static class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected CellAdapter mAdapter;
        private View mView;
        private Context mContext;

        public BaseHolder(ViewGroup parent, int layoutId) {
            // The view is inflated with attachToRoot false, so it takes the parent's layout params
            // but is left for the RecyclerView to attach.
            this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        public BaseHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            this.mContext = mView.getContext();
            // Clicks anywhere on the item view reach onClick.
            this.mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mAdapter != null) {
                mAdapter.onItemHolderClick(this);
            }
        }

        public Context getContext() {
            return mContext;
        }

        protected View getView() {
            return mView;
        }

        /**
         * Set the adapter that manipulates this holder
         */
        public void setAdapter(CellAdapter adapter) {
            mAdapter = adapter;
        }

        public CellAdapter getAdapter() {
            return mAdapter;
        }

    }
}
