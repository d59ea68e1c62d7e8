package com.pritalia.helper.recycler_view_helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewHelper {

    public static int VERTICAL = GridLayoutManager.VERTICAL;
    public static int HORIZONTAL = GridLayoutManager.HORIZONTAL;


    /**
     * Get the {@link GridLayoutManager} from an defined {@link CellAdapter}
     *
     * @param context     the context
     * @param nbColumn    the number of columns
     * @param orientation the layout orientation
     * @param adapter     the adapter providing span sizes
     * @return the configured layout manager
     */
    public static GridLayoutManager getLayoutManager(Context context, int nbColumn, int orientation, final CellAdapter adapter) {

        // Written to the adapter first so getNbColumn and the grid span count match.
        adapter.setNbColumn(nbColumn);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, adapter.getNbColumn());
        gridLayoutManager.setOrientation(orientation);
        // Span sizes are read per position from the cells, so a cell whose span equals nbColumn
        // takes a full row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        return gridLayoutManager;
    }


    /**
     * Get the {@link GridLayoutManager} from an existing {@link GridLayoutManager} and a defined
     * {@link CellAdapter}
     *
     * @param context           the context
     * @param gridLayoutManager the layout manager whose span count and orientation are reused
     * @param adapter           the adapter providing span sizes
     * @return the configured layout manager
     */
    public static GridLayoutManager getLayoutManager(Context context, GridLayoutManager gridLayoutManager, CellAdapter adapter) {
        // Builds a new manager from the given one's span count and orientation; the given manager
        // itself is left unchanged.
        return getLayoutManager(context, gridLayoutManager.getSpanCount(), gridLayoutManager.getOrientation(), adapter);
    }

    /**
     * Get a single-column vertical {@link GridLayoutManager} from defined {@link CellAdapter}
     *
     * @param context the context
     * @param adapter the adapter providing span sizes
     * @return the configured layout manager
     */
    public static GridLayoutManager getLayoutManager(Context context, CellAdapter adapter) {
        // One column, vertical: acts as a plain vertical list.
        return getLayoutManager(context, 1, VERTICAL, adapter);
    }

    /**
     * Get a three-column vertical {@link StaggeredGridLayoutManager}
     *
     * @return the layout manager
     */
    public static StaggeredGridLayoutManager getLayoutManager() {
        // Fixed at three spans, with no adapter span lookup.
        return new StaggeredGridLayoutManager(3, VERTICAL);
    }
}
