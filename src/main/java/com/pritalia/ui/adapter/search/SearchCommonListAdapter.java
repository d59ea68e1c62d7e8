/*
 * Binds Store and Service rows of a result list into recycled item views, using a restaurant
 * layout when the search type is RESTAURANTS. For store and restaurant searches, a header is shown
 * on each row whose name-match flag differs from the row above, or on a first row that is not a
 * name match. That header shows the count given through setSuggestionCount and a button that opens
 * a MeetMeFragment map of all non-matching rows' locations. The count is not derived from the
 * list, so callers set it before the list is drawn.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.SearchType;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.WSBean;
import com.pritalia.datas.bean.WSVisioBean;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchCommonListAdapter extends SearchListAdapter {

    /**
     * Shown in the suggestions header; stays 0 until setSuggestionCount is called.
     */
    private int       suggestionCount;
    private SearchType type;

    public SearchCommonListAdapter(final Context context, final List<Object> list, final SearchType type) {
        super(context, list);
        this.type = type;
    }

    public void setSuggestionCount(int suggestionCount) {
        this.suggestionCount = suggestionCount;
    }

    private static class ViewHolder {
        public ImageView logo;
        public View      header;
        public TextView  title;
        public TextView  zone;
        public TextView  headerText;
        public TextView  headerButton;
    }
    
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View view = convertView;
        Object row = getItem(i);

        if (view == null) {
            viewHolder = new ViewHolder();

            if (type == SearchType.RESTAURANTS) {
                view = inflater.inflate(R.layout.search_resto_item, viewGroup, false);
            }
            else view = inflater.inflate(R.layout.search_common_item, viewGroup, false);
            viewHolder.logo = (ImageView) view.findViewById(R.id.search_common_item_logo);
            viewHolder.title = (TextView) view.findViewById(R.id.search_common_item_txtTitle);
            viewHolder.zone = (TextView) view.findViewById(R.id.search_common_item_txtLevel);
            viewHolder.header = view.findViewById(R.id.suggestion_header);
            viewHolder.headerText = (TextView) view.findViewById(R.id.search_common_header);
            viewHolder.headerButton = (TextView) view.findViewById(R.id.search_common_button);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // These stay as set here when the row is neither a Store nor a Service.
        String title = "";
        String zoneLabel = "";
        String logoUrl = "";

        if (row instanceof Store) {
            title = ((Store) row).getName();
            zoneLabel = ((Store) row).getAreaLevel();
            logoUrl = ((Store) row).getLogo();
        } else if (row instanceof Service) {
            title = ((Service) row).getName();
            zoneLabel = ((Service) row).getAreaLevel();
            logoUrl = ((Service) row).getVisualOff();
        }

        // HTML is stripped first so capitalizing works on the visible text.
        title = StringUtils.filterHtml(title);
        if (type == SearchType.RESTAURANTS) {
            title = StringUtils.capitalizeString(title);
        }
        viewHolder.title.setText(title);
        viewHolder.zone.setText(zoneLabel);

        ImageUtils.loadImageIntoView(context, viewHolder.logo, logoUrl);

        if (type == SearchType.STORES || type == SearchType.RESTAURANTS) {
            // Null when the inflated layout has no suggestion_header view, which skips all header
            // handling.
            if (viewHolder.header != null) {
                boolean newSuggestion = false;

                // a header is shown where the rows switch from name matches to suggestions
                if (i > 0) { 
                    // Rows must be WSBean here or the cast fails. Example: flags [match, match,
                    // suggestion, suggestion] put a header only on index 2.
                    if (((WSBean) getItem(i-1)).isNameMatch() != ((WSBean) row).isNameMatch()) {
                        newSuggestion = true;
                    }
                } else if (!((WSBean) row).isNameMatch()) {
                    newSuggestion = true;
                }
                if (newSuggestion) {
                    viewHolder.header.setVisibility(View.VISIBLE);
                    viewHolder.header.setOnClickListener(null);
                    // A header on the first row has no row above it, so its divider is hidden.
                    if (i == 0)
                        viewHolder.header.findViewById(R.id.header_divider).setVisibility(View.GONE);

                    // Picks the singular string only for exactly 1, e.g. 1 gives "1 " plus the
                    // singular text, 3 uses the plural one.
                    if (suggestionCount == 1)
                        viewHolder.headerText.setText(suggestionCount + " " + context.getString(R.string.search_suggestion));
                    else
                        viewHolder.headerText.setText(suggestionCount + " " + context.getString(R.string.search_suggestions));
                    updateSmartMapButton(viewHolder.headerButton);
                } else {
                    // Needed because a recycled view may still show a header from an earlier row.
                    viewHolder.header.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * Every list item is cast to WSVisioBean, so any other row type throws. Locations are gathered
     * each time a header is bound and captured for the click.
     */
    private void updateSmartMapButton(TextView btn) {
        final ArrayList<String> locations = new ArrayList<String>();

        // fill the shops locations.
        for(Object item : list) {
            WSVisioBean o = (WSVisioBean) item;
            if (!o.isNameMatch()) locations.addAll(o.getLocations());
        }

        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                URContainerFragment fragment = new MeetMeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("MAP_PLACE_KEY", StringUtils.getLocationString(locations));

                if (type == SearchType.SERVICES) {
                    // displaying pictograms only in that case.
                    bundle.putBoolean("MAP_PLACE_PICTO", true);
                }
                // Navigation goes through the context, which must be a ContainerActivity.
                fragment.setArguments(bundle);
                ((ContainerActivity) context).changeMainFragment(fragment, true, true);
            }
        });
    }

}
