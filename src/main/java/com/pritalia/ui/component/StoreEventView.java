/*
 * A RelativeLayout that inflates the boutique_event layout and has ButterKnife fill its three view
 * fields. It then shows a news item, an offer, or a bare image. All three constructors route
 * through init, so the fields are bound however the view is created, including from XML.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.ui.utils.ImageUtils;

public class StoreEventView  extends RelativeLayout
{

    @BindView(R.id.btq_detail_visualevent_iv)
    ImageView image;
    @BindView(R.id.btq_detail_visualevent_ll)
    RelativeLayout layout;

    @BindView(R.id.btq_detail_visualevent_txt_desc)
    TextView text;

    public StoreEventView(Context c)
    {
        super(c);
        init(c);
    }

    public StoreEventView(Context c, AttributeSet attr)
    {
        super(c, attr);
        init(c);
    }

    public StoreEventView(Context c, AttributeSet attr, int def)
    {
        super(c, attr, def);
        init(c);
    }

    private void init(Context c)
    {
        // inflate attaches the layout to this view and returns the root, so ButterKnife.bind
        // searches the freshly inflated children.
        View view = inflate(c, R.layout.boutique_event, this);
        ButterKnife.bind(this, view);
    }

    public void bind(News news)
    {
        // The visual is loaded only when it is non-empty; otherwise the image view keeps whatever
        // drawable it already had.
        if (!TextUtils.isEmpty(news.getVisual()))
        {
            ImageUtils.loadImageIntoView(getContext(), image, news.getVisual());
        }

        text.setText(news.getName());
    }
    public void bind(Offer offer)
    {
        if (!TextUtils.isEmpty(offer.getVisual()))
        {
            ImageUtils.loadImageIntoView(getContext(), image, offer.getVisual());
        }

        text.setText(offer.getName());
    }

    /**
     * This variant shows only the image and sets the description container to GONE; neither of the
     * other bind methods makes it visible again.
     */
    public void bind(String visual)
    {
        ImageUtils.loadImageIntoView(getContext(), image, visual);

        layout.setVisibility(GONE);
    }
    
}
