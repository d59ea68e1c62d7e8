package com.pritalia.helper.recycler_view_helper;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.pritalia.helper.Logger;

/**
 * A recyclerview's cell adapter. CellList param is used as assets for
 * the recyclerview.
 */
public abstract class CellAdapter extends RecyclerView.Adapter<RecyclerCell.BaseHolder> {

    private static final Logger LOGGER = Logger.getLogger(CellAdapter.class);

    private int mNbLine;
    private int mNbColumn;
    private CellList mCells;

    protected OnItemClickListener mOnItemClickListener;

    protected  OnLoadingReachedListener mOnLoadingReachedListener;


    /**
     * Default cell adapter constructor.
     */
    public CellAdapter() {
        // Defaults to a single column and a single line.
        this(1, 1);
    }

    /**
     * Cell adapter constructor with custom column.
     *
     * @param nbColumn the number of column
     */
    public CellAdapter(int nbColumn) {
        this(nbColumn, 1);
    }

    /**
     * Cell adapter constructor with custom column and line.
     *
     * @param nbColumn the number of column
     * @param nbLine   the number of line
     */
    public CellAdapter(int nbColumn, int nbLine) {
        // Only stores the counts; the values are not checked, so a zero or negative column count
        // reaches the layout manager unchanged.
        mNbLine = nbLine;
        mNbColumn = nbColumn;
    }

    public OnLoadingReachedListener getOnLoadingReachedListener() {
        return mOnLoadingReachedListener;
    }

    @Override
    public void onBindViewHolder(RecyclerCell.BaseHolder holder, int position) {
        // Positions include the header, loading and footer cells, since CellList.get maps them;
        // calling this before setData throws because mCells is null.
        mCells.get(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        // Zero before setData, so the view asks for no cells until data is set.
        return mCells != null ? mCells.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the cell itself, so header, loading and footer cells can each
        // use their own layout.
        return mCells.get(position).getViewType();
    }

    public int getSpanSize(int position) {
        return mCells.get(position).getSpanSize();
    }

    public int getNbColumn() {
        return mNbColumn;
    }

    public int getNbLine() {
        return mNbLine;
    }

    /**
     * Flush all data cell, and replace them by a new cell list
     *
     * @param cells the data cell list
     */
    public void setData(CellList cells) {
        // The list is kept by reference; changes made to it later show only after another notify
        // call.
        mCells = cells;
        notifyDataSetChanged();
    }

    /**
     * Set the on item click listener which will respond an item->view listener, holding current item id
     * and view type.
     * It also provides cell internal bundle infos.
     *
     * @param onItemClickListener the listener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Set the {@link OnLoadingReachedListener}.
     * @param onLoadingReachedListener the listener
     */
    public void setOnLoadingReachedListener(OnLoadingReachedListener onLoadingReachedListener) {
        mOnLoadingReachedListener = onLoadingReachedListener;
    }

    public void setNbColumn(int nbColumn) {
        mNbColumn = nbColumn;
    }

    /**
     * Called back when a {@link com.pritalia.helper.recycler_view_helper.RecyclerCell.BaseHolder}
     * is clicked.
     *
     * @param baseHolder the clicked holder
     */
    public void onItemHolderClick(RecyclerCell.BaseHolder baseHolder) {
        if (mOnItemClickListener != null) {
            // Read before the header shift, since CellList.get expects raw adapter positions.
            int position = baseHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            RecyclerCell cell = mCells.get(position);
            // Positions given to the listener count data cells only. With a header, adapter
            // position 3 is reported as 2, and a click on the header (0 becomes -1) is dropped.
            if (mCells.hasHeader()) {
                position--;
            }
            if (position >= 0) {
                mOnItemClickListener.onItemClick(position, cell.getViewType(), null);
            }
        }
    }

    /**
     * Called back when a {@link com.pritalia.helper.recycler_view_helper.RecyclerCell.BaseHolder}
     * is clicked, with a given view type and arguments.
     *
     * @param baseHolder the clicked holder
     * @param viewType   the view type passed to the listener
     * @param args       the arguments passed to the listener
     */
    public void onItemHolderClick(RecyclerCell.BaseHolder baseHolder, int viewType, Bundle args) {
        if (mOnItemClickListener != null) {
            int position = baseHolder.getAdapterPosition();

            // Same header shift as the single-argument overload, but the caller supplies the view
            // type instead of the cell.
            if (mCells.hasHeader()) {
                position--;
            }
            if (position >= 0) {
                mOnItemClickListener.onItemClick(position, viewType, args);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, Bundle bundle);
    }

    public interface OnLoadingReachedListener {
        void onLoadingReached();
    }
}
