/*
 * Binds film search results into rows with title, info text, poster and next showing time. Each
 * row must be a SearchResultItem or the cast fails. The next showing is found by loading the row's
 * schedule into a new Film and asking it for its next-schedule text.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

public class SearchFilmListAdapter extends SearchListAdapter {

    /**
     * Holds the same context passed to the parent, used here for the schedule text.
     */
    Context ctx;

	public SearchFilmListAdapter(Context context, List<Object> list) {
		super(context, list);
		ctx = context;
	}

    private static class ViewHolder {
        public ImageView logo;
        public TextView  title;
        public TextView  info;
        public TextView  time;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view = convertView;
        SearchResultItem row = (SearchResultItem) getItem(i);

        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.search_film_item, viewGroup, false);
            viewHolder.logo = (ImageView) view.findViewById(R.id.search_film_item_logo);
            viewHolder.title = (TextView) view.findViewById(R.id.search_film_item_txtTitle);
            viewHolder.info = (TextView) view.findViewById(R.id.search_film_item_txtInfo);
            viewHolder.time = (TextView) view.findViewById(R.id.search_film_item_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // title
        viewHolder.title.setText(row.getValue());
        // title and info 
        viewHolder.info.setText(row.getCategory() + " - " + row.getDirector() + "\n" + row.getVersion());
        ImageUtils.loadImageIntoView(context, viewHolder.logo, row.getLogo(), R.drawable.film_default);

        // next schedule
        Film f = new Film();
        f.setScheduleList(row.getTimes().getDateTimes());
        viewHolder.time.setText(f.getNextScheduleTxt(ctx));

        return view;
    }
}
