/*
 * Keeps an ordered list of regular cells plus an optional header, loading and footer cell, and
 * maps one flat adapter position onto them: the header sits at 0, then the regular cells, then the
 * loading cell, then the footer. size() counts the same slots that get() resolves, so the two stay
 * in step. The backing list is created on the first add.
 */
package com.pritalia.helper.recycler_view_helper;

import java.util.ArrayList;
import java.util.Collections;

public class CellList {

    private boolean mHasLoading;
    private boolean mHasHeader;
    private boolean mHasFooter;
    private RecyclerCell mHeaderCell;
    private RecyclerCell mLoadingCell;
    private RecyclerCell mFooterCell;
    private ArrayList<RecyclerCell> mCells;

    public CellList() {
        mHasHeader = false;
        mHasFooter = false;
        mHasLoading = false;
    }

    /**
     * Example with a header, 3 cells, loading and footer (size 6): index 0 gives the header; index
     * 4 becomes 3, which equals the cell count, so it gives the loading cell; index 5 becomes 4,
     * which is count plus one, so it gives the footer. Any other index falls through to the
     * backing list.
     */
    public RecyclerCell get(int index) {

        int currentIndex = index;

        if (mHasHeader) {
            if (currentIndex == 0) {
                return mHeaderCell;
            } else {
                currentIndex--;
            }
        }

        if (mHasLoading && currentIndex == getCellsSize()) {
            return mLoadingCell;
        }

        // The footer comes one slot after the loading cell when loading is shown, and right after
        // the last regular cell when it is not.
        if ((mHasFooter && mHasLoading && currentIndex == getCellsSize() + 1)
                || (mHasFooter && !mHasLoading && currentIndex == getCellsSize())) {
            return mFooterCell;
        }

        return mCells.get(currentIndex);
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    public void add(RecyclerCell cell) {
        if (mCells == null) {
            mCells = new ArrayList<>();
        }
        mCells.add(cell);
    }

    public void add(ArrayList<? extends RecyclerCell> cells) {
        if (mCells == null) {
            mCells = new ArrayList<>();
        }
        mCells.addAll(cells);
    }

    /**
     * Only the regular cells are reordered; the header, loading and footer cells keep their slots.
     */
    public void reverse() {
        if (mCells != null) {
            Collections.reverse(mCells);
        }
    }

    public void shuffle() {
        if (mCells != null) {
            Collections.shuffle(mCells);
        }
    }

    /**
     * The flag follows the reference, so passing null removes the header.
     */
    public void addHeader(RecyclerCell header) {
        mHeaderCell = header;
        mHasHeader = mHeaderCell != null;
    }

    public void addLoading(RecyclerCell loading) {
        mLoadingCell = loading;
        mHasLoading = mLoadingCell != null;
    }

    /**
     * Has the same effect as addLoading(null).
     */
    public void removeLoading() {
        mLoadingCell = null;
        mHasLoading = false;
    }

    public void addFooter(RecyclerCell footer) {
        mFooterCell = footer;
        mHasFooter = mFooterCell != null;
    }

    public int size() {

        int size = getCellsSize();
        size += mHasHeader ? 1 : 0;
        size += mHasLoading ? 1 : 0;
        size += mHasFooter ? 1 : 0;

        return size;
    }

    public int getCellsSize() {
        return mCells != null ? mCells.size() : 0;
    }

    /**
     * Empties only the regular cells; the header, loading and footer cells are kept.
     */
    public void clear() {
        if (mCells != null) {
            mCells.clear();
        }
    }
}
