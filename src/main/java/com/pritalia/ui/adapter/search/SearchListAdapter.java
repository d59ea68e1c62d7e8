/*
 * Base adapter for search result lists. It keeps an untyped row list, the context and an inflater
 * built once from that context, and answers count, item and id queries from that list. Callers can
 * swap the whole list, and subclasses supply the row views.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the search result lists: holds the rows, the context and an inflater for the rows'
 * layouts; the subclasses build the rows.
 */
public abstract class SearchListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List<Object> list;

	public SearchListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows these rows instead of the previous ones.
	 */
	public void updateDataSource(List<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built or updated with null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id names a different row after updateDataSource.
		return position;
	}
}
