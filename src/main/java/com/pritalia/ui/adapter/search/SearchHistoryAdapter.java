/*
 * Lists search-history strings, each row with a remove icon. The adapter itself is the click
 * listener for every icon: at bind time the row's string is stored as the icon's tag, and a click
 * passes that string to the OnHistoryRemoveListener. Removing the entry is left to the listener;
 * the list only changes when updateDataSource is called.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter implements View.OnClickListener {

    private Context                context;
    private List<String>           list;
    private LayoutInflater         inflater;
    private OnHistoryRemoveListener listener;

    public SearchHistoryAdapter(Context context, List<String> list, 
        OnHistoryRemoveListener listener) {
        super();
        this.context = context;
        this.list = list;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateDataSource(List<String> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id.
        return arg0;
    }

    private static class ViewHolder {
        public TextView text;
        public ImageView remove;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view = convertView;
        String item = (String) getItem(i);

        if (view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.search_history_item, viewGroup, false);
            viewHolder.text = (TextView) view.findViewById(R.id.search_history_item_text);
            viewHolder.remove = (ImageView) view.findViewById(R.id.search_history_item_remove);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // recycled view: wipe old listener before rebinding.
        viewHolder.remove.setOnClickListener(null);
        viewHolder.text.setText(item);
        // onClick reads this tag, so it is reset on each bind to keep a recycled icon tied to its
        // current row.
        viewHolder.remove.setTag(item); // caching value
        viewHolder.remove.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        String item = (String)v.getTag();

        // With no listener, taps on the icon do nothing.
        if (listener != null) {
            listener.onRemove(item);
        }
    }

}
