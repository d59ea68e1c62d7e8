/*
 * Binds promotion and offer search results into cards, using the list, context and inflater it
 * inherits from SearchListAdapter. Items in the "VIP card offer" category show the store name with
 * a sticker and value text and no picture. Other items show their value as the title, an optional
 * resized picture and HTML detail text. Every card also shows the store logo, or the app icon when
 * there is none.
 */
package com.pritalia.ui.adapter.search;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.SearchResultItem;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

@Deprecated
public class SearchPromosListAdapter extends SearchListAdapter {

    public SearchPromosListAdapter(Context context, List<Object> collection) {
        super(context, collection);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The collection is a List<Object>, so every item passed in must be a SearchResultItem or
        // this cast throws.
        final SearchResultItem row = (SearchResultItem) getItem(position);

        if (v == null) {
            final ViewHolder holder = new ViewHolder();
            v = inflater.inflate(R.layout.search_promos_item, parent, false);
            holder.logoBoutique = (ImageView) v.findViewById(R.id.search_promos_item_logo_boutique);
            holder.title = (TextView) v.findViewById(R.id.search_promos_item_title);
            holder.sticker = (TextView) v.findViewById(R.id.search_promos_item_sticker);
            holder.value = (TextView) v.findViewById(R.id.search_promos_item_value);
            holder.logo = (ImageView) v.findViewById(R.id.search_promos_item_logo);
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        // The constant is on the left, so a null category simply takes the else branch.
        if ("VIP card offer".equals(row.getCategory())) {
            holder.title.setText(row.getNomBoutique());
            holder.logo.setVisibility(View.GONE);
            // The default sticker text is written back into the item itself, so it stays on that
            // result after this bind.
            if (StringUtils.isEmpty(row.getSticker())) {
                row.setSticker(v.getContext().getString(R.string.search_offer));
            }
            holder.sticker.setText(row.getSticker());
            holder.sticker.setVisibility(View.VISIBLE);
            holder.value.setText(row.getValue());
            holder.value.setVisibility(View.VISIBLE);
        } else {
            holder.title.setText(row.getValue());
            holder.sticker.setVisibility(View.GONE);

            // The picture's height is set with different arguments for "Promo" and for other
            // categories before the image loads.
            if (StringUtils.isNotEmpty(row.getLogo())) {
                if(holder.logo != null) {
                    if ("Promo".equals(row.getCategory())) {
                        ImageUtils.resizeImageViewHeight(holder.logo, 300, 169);
                    } else {
                        ImageUtils.resizeImageViewHeight(holder.logo, 300, 218);
                    }
                }
                holder.logo.setVisibility(View.VISIBLE);
                ImageUtils.loadImageIntoView(context, holder.logo, row.getLogo());
            } else {
                holder.logo.setVisibility(View.GONE);
            }

            // Detail is preferred over description when it is non-blank after trimming. A detail
            // of "  " falls back to the description.
            String use = (StringUtils.isNotEmpty(row.getDetail().trim())) ? row.getDetail() : row.getDescription();
            if (StringUtils.isNotEmpty(use.trim())) {
                // Newlines and "<br />" are removed before HTML parsing, so the text renders as
                // one block without line breaks.
                Spanned content = Html.fromHtml(use.replace("\n", "").replace("<br />", ""));
                holder.value.setText(content);
                holder.value.setVisibility(View.VISIBLE);
            } else {
                holder.value.setVisibility(View.GONE);
            }
        }

        // When a store logo exists, it loads with a fallback drawable and is cropped to fill.
        // Otherwise the app icon is shown centred inside.
        if (StringUtils.isNotEmpty(row.getLogoBoutique())) {
            ImageUtils.loadImageIntoView(context, holder.logoBoutique, row.getLogoBoutique(), R.drawable.menu_ico_boutiques_off);
            holder.logoBoutique.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.logoBoutique.setImageResource(R.drawable.icon);
            holder.logoBoutique.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        return v;
    }

    private static class ViewHolder {
        public ImageView logoBoutique;
        public TextView title;
        public TextView sticker;
        public TextView value;
        public ImageView logo;
    }
}
