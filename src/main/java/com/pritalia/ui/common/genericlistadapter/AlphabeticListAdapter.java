/*
 * Groups list items under headers made of their first letter, sorting by the text that subclasses
 * supply through getText. The base class sorts with compare, adds a header at each change of
 * getSection, and records header positions in _sectionIdx, which the SectionIndexer methods here
 * read for fast scrolling.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;

import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementViewFactory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListSectionViewFactory;
import com.pritalia.ui.common.genericlistadapter.generic.GenericSectionResolver;
import com.pritalia.ui.component.StringSectionView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The Class AlphabeticListAdapter.
 *
 * @param <T> the generic type
 * @param <M> the generic type
 */
public abstract class AlphabeticListAdapter<T extends View & GenericListElementView<M>, M>
        extends ListSectionBaseAdapter<T, M, StringSectionView, String> implements
        GenericSectionResolver<M, String>, GenericListElementViewFactory<T>, GenericListSectionViewFactory<StringSectionView>,
        Comparator<M>, SectionIndexer {

    /**
     * Instantiates a new alphabetic list adapter.
     *
     * @param ctx     the ctx
     * @param objects the objects
     */
    public AlphabeticListAdapter(Context ctx, List<M> objects) {
        super(ctx, objects);
    }

    @Override
    public String getSection(M obj) {
        // Null or empty text gives the empty section, so all such items share one header;
        // otherwise "apple" gives "A".
        String txt = getText(obj);
        return (txt == null || txt.length() == 0) ? "" : txt.substring(0, 1).toUpperCase();
    }

    protected abstract String getText(M item);

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(M lhs, M rhs) {
        String str1 = getText(lhs);
        String str2 = getText(rhs);
        // Null texts sort before all others and equal each other; the rest compare ignoring case,
        // so "banana" and "Banana" tie and share a section.
        return str1 == null ? (str2 == null ? 0 : -1) : (str2 == null ? 1 : str1.compareToIgnoreCase(str2));
    }

    @Override
    public StringSectionView buildSectionView(Context ctx) {
        return new StringSectionView(ctx);
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public Object[] getSections() {
        List<Object> sections = new ArrayList<>();
        // Each recorded index points at a header row, so the array holds the section strings in
        // display order.
        for (Integer idx : _sectionIdx) {
            sections.add(getItem(idx));
        }
        return sections.toArray();
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections answer -1 instead of throwing.
        return (_sectionIdx != null && section >= 0 && section < _sectionIdx.size()) ?
                _sectionIdx.get(section) : -1;
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        // Finds the first header past the position and returns the section before it; with headers
        // at 0, 3 and 7, position 5 stops at index 2 and returns 1.
        for (int i = 0; i < _sectionIdx.size(); i++) {
            if (_sectionIdx.get(i) > position) {
                return i - 1;
            }
        }
        // Position lies within the last section
        return _sectionIdx.isEmpty() ? 0 : _sectionIdx.size() - 1;
    }


}
