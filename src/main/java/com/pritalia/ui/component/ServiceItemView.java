/*
 * Shows one service as a list row with its category name, its own name and its off-state visual,
 * reusing a timeline item layout.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

public class ServiceItemView extends LinearLayout implements GenericListElementView<Service> {
    private TextView _txtType = null;
    private TextView _txtTitle = null;
    private ImageView _iv = null;

    public ServiceItemView(Context context) {
        this(context, false);
    }

    public ServiceItemView(Context context, Boolean isInFid) {
        super(context);
        inflate(context, R.layout.timeline_item_actu, this);
        _txtType = (TextView) findViewById(R.id.actu_item_txtType);
        _txtTitle = (TextView) findViewById(R.id.actu_item_txtTitle);
        _iv = (ImageView) findViewById(R.id.actu_item_iv);
    }

    @Override
    public void bind(Service s, int position, int realPosition) {
        // The view's tag holds the last Service bound here. When the new service is equal to it by
        // equals, the texts and image are left alone, which also skips reloading the visual.
        if (this.getTag() == null || !this.getTag().equals(s)) {
            // A service whose category is null throws a NullPointerException here.
            _txtType.setText(s.getCategory().getName());
            _txtTitle.setText(s.getName());
            this.setTag(s);

            ImageUtils.loadImageIntoView(getContext(), _iv, s.getVisualOff());
        }
    }
}
