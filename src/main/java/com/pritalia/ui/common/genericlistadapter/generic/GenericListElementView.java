package com.pritalia.ui.common.genericlistadapter.generic;

/**
 * A list row view that shows one item.
 *
 * @param <T> the type of the item shown
 */
public interface GenericListElementView<T> {

    /**
     * Shows the item in this view.
     *
     * @param item             the item
     * @param position         the row position
     * @param selectedPosition the selected row position, -1 when none
     */
    public void bind(T item, int position, int selectedPosition);
}
