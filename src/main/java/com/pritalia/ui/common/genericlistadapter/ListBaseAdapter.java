/*
 * Supplies a plain ListView from a list of items, building element views through the subclass
 * factory and binding each with its item, its position and the current selection. The selected
 * position is shared by every bound view, so a change only shows after notifyDataSetChanged, which
 * the mutators call; setDatas replaces the backing list and addDatas extends it.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementViewFactory;

import java.util.List;

/**
 * The Class ListBaseAdapter.
 *
 * @param <T> the generic type
 * @param <M> the generic type
 */
public abstract class ListBaseAdapter<T extends View & GenericListElementView<M>, M> extends
        BaseAdapter implements GenericListElementViewFactory<T> {

    protected int selectedPosition = -1;
    protected List<M> _objectList = null;

    /**
     * Instantiates a new list base adapter.
     *
     * @param objects the objects
     */
    public ListBaseAdapter(List<M> objects) {
        _objectList = objects;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getView(int position, View convertView, ViewGroup parent) {
        T eltView;
        // A recycled view is cast back to T, so all rows are assumed to be the same element view
        // type.
        if (convertView == null) {
            eltView = buildElementView(parent.getContext());
        } else {
            eltView = (T) convertView;
        }
        eltView.bind(getItem(position), position, selectedPosition);
        return eltView;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public M getItem(int position) {
        // Positions at or past the count, or a missing list, give null rather than an exception.
        return (_objectList != null && position < getCount()) ? _objectList.get(position) : null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return (_objectList != null) ? _objectList.size() : 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setDatas(List<M> objects) {
        _objectList = objects;
        // Selection is cleared because an old index may point at a different item in the new list.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void addDatas(List<M> objects) {
        // Appends to the current list object itself, so the list handed to the constructor or to
        // setDatas changes too.
        _objectList.addAll(objects);
        notifyDataSetChanged();
    }

    public final void setSelectedPosition(int selectedPosition, boolean notifyDataSetChanged) {
        this.selectedPosition = selectedPosition;

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public final void setSelectedPosition(int selectedPosition) {
        setSelectedPosition(selectedPosition, true);
    }

    public final void refresh() {
        // Re-applies the same selection only to trigger notifyDataSetChanged and rebind the
        // visible rows.
        setSelectedPosition(selectedPosition);
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored without notifying.
        if (position >= 0 && position < _objectList.size()) {
            _objectList.remove(position);
            notifyDataSetChanged();
        }
    }
}
