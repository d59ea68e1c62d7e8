/*
 * Turns a list of items into a sectioned ListView: items are sorted with compare, a header row is
 * inserted whenever getSection changes, and both kinds of row live in one shown list. updateDatas
 * fills _objectList, _shownItem and _sectionIdx together; getView, getItem, getItemViewType and
 * isEnabled read _sectionIdx to tell headers (type 1, disabled) from items (type 0). Header and
 * element views come from the two subclass factories.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritalia.helper.Utils;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementViewFactory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListSectionViewFactory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericSectionResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class ListSectionBaseAdapter.
 *
 * @param <T> the generic type
 * @param <M> the generic type
 */
public abstract class ListSectionBaseAdapter<T extends View & GenericListElementView<M>,
        M, N extends View & GenericListElementView<O>, O> extends BaseAdapter
        implements GenericSectionResolver<M, O>, GenericListElementViewFactory<T>,
        GenericListSectionViewFactory<N>, Comparator<M> {
    protected int selectedPosition = -1;
    protected List<M> _objectList = null;
    protected List<Integer> _sectionIdx = null;
    protected List<Object> _shownItem = null;

    /**
     * Instantiates a new list section base adapter.
     *
     * @param objects the objects
     */
    public ListSectionBaseAdapter(Context ctx, List<M> objects) {
        // Sorting and sectioning already run during construction, so compare and getSection are
        // called from here.
        updateDatas(objects);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressWarnings("unchecked")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // getItemViewType uses the same test, so ListView hands back a convertView of the matching
        // kind.
        if (_sectionIdx.contains(position)) {
            if (convertView != null) {

                view = convertView;
            } else {
                view = buildSectionView(parent.getContext());
            }
            ((GenericListElementView<Object>) view).bind(getItem(position), position, selectedPosition);
        } else {
            T eltView;
            if (convertView != null) {
                eltView = (T) convertView;
            } else {
                eltView = buildElementView(parent.getContext());
            }
            eltView.bind((M) getItem(position), position, selectedPosition);
            view = eltView;
        }
        return view;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
        // Returns either a header value or an item, which is why the result is Object and getView
        // casts it.
        return (_shownItem != null && position < getCount()) ? _shownItem.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (_sectionIdx != null && _sectionIdx.contains(position)) ? 1 : 0;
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
    public final int getCount() {
        return (_shownItem != null) ? _shownItem.size() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked; areAllItemsEnabled returning false makes
        // ListView ask this for each row.
        return !_sectionIdx.contains(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void updateDatas(List<M> objects, boolean needSections) {
        // When Utils.isNotEmptyList rejects the list, the previous data and views stay as they
        // were.
        if (Utils.isNotEmptyList(objects)) {
            if (needSections) {
                // Sorts the caller's list in place, since that same list becomes _objectList.
                Collections.sort(objects, this);
            }
            _objectList = objects;
            selectedPosition = -1;

            if (needSections) {
                updateSection();
            } else {
                // Without sections the item list itself is shown and no position counts as a
                // header.
                _shownItem = (List<Object>) objects;
                _sectionIdx = new ArrayList<>();
            }
            notifyDataSetChanged();
        }
    }

    public void updateDatas(List<M> objects) {
        updateDatas(objects, true);
    }

    private final void updateSection() {
        List<Object> tmpItems = new ArrayList<>();
        List<Integer> sectionTmp = new ArrayList<>();
        Set<Integer> sectionIdx = new LinkedHashSet<>();
        O lastSection = null;
        int position = 0;
        if (_objectList != null && _objectList.size() > 0) {
            for (M obj : _objectList) {
                // A header is added at each change of section; for sorted items apple, avocado and
                // banana with sections A and B, the shown list becomes A, apple, avocado, B,
                // banana and the header positions are 0 and 3.
                if (lastSection == null || !lastSection.equals(getSection(obj))) {
                    lastSection = getSection(obj);
                    // The post-increment records the header's position, then the next increment
                    // reserves the position of the item added below.
                    sectionIdx.add(position++);
                    tmpItems.add(lastSection);
                    position++;
                } else {
                    position++;
                }
                tmpItems.add(obj);
            }
        }
        _shownItem = tmpItems;
        _sectionIdx = new ArrayList<>(sectionIdx);
    }
}
