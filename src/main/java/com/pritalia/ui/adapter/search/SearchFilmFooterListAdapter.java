/*
 * Shows film posters backed by two parallel lists: listVisuals holds image URLs and listFilmId the
 * film id at the same index. Tapping a poster opens a MovieDetailFragment for that index's film
 * through the ContainerActivity. updateDataSource swaps both lists and redraws.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

public class SearchFilmFooterListAdapter extends BaseAdapter {

    protected Context             context;
    protected List<String> listVisuals;
    protected List<String> listFilmId;
    protected LayoutInflater      inflater;

    public SearchFilmFooterListAdapter(Context context, List<String> lvisuals, List<String> filmsId) {
        super();
        this.context = context;

        this.listVisuals = lvisuals;
        this.listFilmId = filmsId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateDataSource(List<String> lvisuals, List<String> filmsId) {
        this.listVisuals = lvisuals;
        this.listFilmId = filmsId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from listVisuals alone, so listFilmId needs at least as many entries or
        // getFilmId throws on a click.
        return listVisuals.size();
    }

    @Override
    public Object getItem(int arg0) {
        return listVisuals.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id.
        return arg0;
    }

    public String getFilmId(int arg0) {
        return listFilmId.get(arg0);
    }
    
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view = convertView;
        String item = (String) getItem(i);

        if (view == null) {
            viewHolder = new ViewHolder();

            view = inflater.inflate(R.layout.search_film_footer_list_item, viewGroup, false);
            viewHolder.logo = (ImageView) view.findViewById(R.id.search_film_footer_item_logo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ImageUtils.loadImageIntoView(context, viewHolder.logo, 
        		item, R.drawable.film_default);

        // Click on the image picture
        viewHolder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create the movie detail fragment for the clicked film
                URContainerFragment detailFrag = new MovieDetailFragment();
                Bundle b = new Bundle();
                // The id is looked up at click time, so it comes from whichever lists are current
                // when the user taps.
                b.putSerializable("MOVIE_ID", getFilmId(i));
                
                detailFrag.setArguments(b);
                ((ContainerActivity) context).changeMainFragment(detailFrag, true, true);
            }
        });

        return view;
    }

    private static class ViewHolder {
        public ImageView logo;
    }
}
