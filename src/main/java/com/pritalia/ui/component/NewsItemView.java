/*
 * A list row that shows one news item: its category name in upper case, its title parsed as HTML,
 * its image, and a share button. The constructor inflates the row layout and binds the views
 * through ButterKnife. bind then fills them for each item and replaces the share click handler, so
 * a reused row shares the item it currently shows. On share, the row passes the built text to
 * ActionUtils.share and logs a "Share News" event with the item's name and category.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.News;
import com.pritalia.helper.Utils;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ActionUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class NewsItemView extends LinearLayout implements GenericListElementView<News> {

    @BindView(R.id.actu_item_txtType)
    TextView type;
    @BindView(R.id.actu_item_txtTitle)
    TextView title;
    @BindView(R.id.actu_item_iv)
    ImageView image;
    @BindView(R.id.actu_item_button)
    LinearLayout shareButton;
    /**
     * Kept from the constructor and used for image loading.
     */
    private Context context;

    public NewsItemView(Context context) {
        super(context);
        // The layout is inflated into this view, and the binding runs right after, so the fields
        // are set before any call to bind.
        View view = inflate(context, R.layout.timeline_item_actu, this);
        ButterKnife.bind(this, view);
        this.context = context;
    }

    @Override
    public void bind(final News news, int position, int selectedPosition) {
        type.setText(news.getCategory().getName().toUpperCase());
        title.setText(Html.fromHtml(news.getName()));
        // A null or empty visual is passed as an empty string; both calls use the same blank
        // placeholder drawable.
        if (!TextUtils.isEmpty(news.getVisual())) {
            ImageUtils.loadImageIntoView(context, image, news.getVisual(), 0, R.drawable.blank);
        } else {
            ImageUtils.loadImageIntoView(context, image, "", 0, R.drawable.blank);
        }

        // The share text is built once per bind and captured as a final so the click listener can
        // use it.
        final String finalShareText = StringUtils.getShareText(getContext(), news, "");

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same text is passed for both text arguments; the link is the website URL,
                // read from the Centre config at click time.
                ActionUtils.share(getContext(), finalShareText, finalShareText, news.getName(), news.getVisual(), Centre.getInstance().getConfig().getUrlWebsite());

                Bundle params = new Bundle();
                params.putString("Name", news.getName());
                params.putString("Category", news.getCategory().getName());
                Utils.logEvent(getContext(), "Share News", params);
            }
        });
    }
}
