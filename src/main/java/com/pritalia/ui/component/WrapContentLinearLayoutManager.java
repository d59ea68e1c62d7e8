/*
 * A layout manager that runs the normal linear layout but swallows any IndexOutOfBoundsException
 * thrown during it. A failed pass then leaves the list unchanged instead of crashing.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that survives the adapter's data changing under it: the
 * "Inconsistency detected" error RecyclerView throws then is dropped, and the next layout pass
 * shows the new data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only this exception type is caught; any other error from the layout still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the adapter changed between the notification and this layout
        }
    }
}
