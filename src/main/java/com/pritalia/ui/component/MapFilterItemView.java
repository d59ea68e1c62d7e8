/*
 * Fills a list row with the name, area level and logo of either a Store or a Service, chosen by
 * the bound object's runtime type. For a Service the logo comes from getVisualOff. Objects of any
 * other type leave all three values empty.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pritalia.R;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class MapFilterItemView extends LinearLayout implements GenericListElementView<Object> {

    @BindView(R.id.boutique_item_txtTitle)
    TextView boutiqueName;
    @BindView(R.id.boutique_item_txtLevel)
    TextView boutiqueLocation;
    @BindView(R.id.boutique_item_iv)
    ImageView boutiqueLogo;

    public MapFilterItemView(Context context) {
        super(context);

        final View view = inflate(context, R.layout.boutiquesummary_item, this);
        // Binding must follow the inflate so the annotated fields can be found in the new
        // children.
        ButterKnife.bind(this,view);
    }

    @Override
    public void bind(Object obj, int position, int selectedPosition) {

        // These empty defaults make an object of any other type clear the row's text and logo.
        String name = "";
        String level = "";
        String logo = "";

        if(obj instanceof Store){
            Store bean = (Store) obj;

            name = bean.getName();
            level = bean.getAreaLevel();
            logo = bean.getLogo();
        }else if(obj instanceof  Service){
            Service bean = (Service) obj;

            name = bean.getName();
            level = bean.getAreaLevel();
            logo = bean.getVisualOff();
        }

        this.boutiqueName.setText(name);
        // The bold typeface is set on every bind, so a recycled row cannot keep a different style.
        this.boutiqueName.setTypeface(Typeface.DEFAULT_BOLD);
        this.boutiqueLocation.setText(level);

        // With no logo, a pending load is cancelled and the view cleared, so that a recycled row
        // shows no previous image.
        if(StringUtils.isNotEmpty(logo)) {
            ImageUtils.loadImageIntoView(getContext(), this.boutiqueLogo, logo);
        } else {
            Glide.clear(this.boutiqueLogo);
            this.boutiqueLogo.setImageDrawable(null);
        }

        // The bandeau_fid view from the shared row layout is hidden on every bind.
        findViewById(R.id.bandeau_fid).setVisibility(GONE);
    }
}
