/*
 * A list row for one Store, driven by the generic list adapter through bind. It shows name, area
 * level and logo. When it is built with a StoreAlphabeticalFragment, it also shows a loyalty
 * banner whose text, colour and accessibility description depend on which of the fragment's
 * store-id sets contain this store. bind clears the image, and in the fragment case the banner,
 * when they do not apply, so values from a previously bound store do not remain.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pritalia.R;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.fragment.boutiques.StoreAlphabeticalFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.Set;

public class StoreItemView extends LinearLayout implements GenericListElementView<Store> {

    @BindView(R.id.boutique_item_txtTitle)
    TextView title;

    @BindView(R.id.boutique_item_txtLevel)
    TextView areaLevel;

    @BindView(R.id.boutique_item_iv)
    ImageView image;

    @BindView(R.id.bandeau_fid)
    TextView bandeauFid;

    private Fragment fragment = null;


    public StoreItemView(final Context context, Fragment fragment) {
        super(context);
        View view = inflate(context, R.layout.boutiquesummary_item, this);

        ButterKnife.bind(this, view);
        this.fragment = fragment;

    }

    @Override
    public void bind(Store bean, int position, int selectedPosition) {

        title.setText(bean.getName());
        areaLevel.setText(bean.getAreaLevel());

        // The extra 0 and menu drawable are passed through to ImageUtils together with the logo.
        if (!TextUtils.isEmpty(bean.getLogo())) {
            ImageUtils.loadImageIntoView(getContext(), image, bean.getLogo(), 0, R.drawable.menu_ico_boutiques_off);
        } else {
            // Clearing Glide first cancels any pending load on this view, so an earlier store's
            // logo cannot arrive after the drawable is emptied.
            Glide.clear(image);
            image.setImageDrawable(null);
        }

        // Banner logic runs only for StoreAlphabeticalFragment; with any other fragment or none,
        // the banner keeps whatever visibility the layout gives it.
        if (fragment != null && fragment instanceof StoreAlphabeticalFragment) {
            Set<String> listFidOffers = ((StoreAlphabeticalFragment) fragment).getStoreIdsWithFidOffers();
            Set<String> listVIPFidOffers = ((StoreAlphabeticalFragment) fragment).getStoreIdsWithVIPFidOffers();
            // The VIP set is checked first: a store in both sets shows the black worker-card
            // banner, but only for a connected VIP user. A disconnected user falls through to the
            // regular loyalty check.
            if (listVIPFidOffers != null && listVIPFidOffers.contains(bean.getId()) && ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP()) {
                bandeauFid.setVisibility(View.VISIBLE);
                bandeauFid.setText(fragment.getString(R.string.stores_details_loyalty_worker_card_offer));
                bandeauFid.setBackgroundColor(0xFF000000);
                setContentDescription(fragment.getString(R.string.content_description_pro_loyalty_offer));
            } else if (listFidOffers != null && listFidOffers.contains(bean.getId())) {
                bandeauFid.setVisibility(View.VISIBLE);
                bandeauFid.setText(fragment.getString(R.string.stores_details_loyalty_card_offer));
                bandeauFid.setBackgroundColor(fragment.getResources().getColor(R.color.BACKGROUND_FID_BUTTON));
                setContentDescription(fragment.getString(R.string.content_description_loyalty_offer));
            } else {
                // When neither set matches, the banner is hidden and the description emptied,
                // which overwrites anything left from an earlier bind.
                bandeauFid.setVisibility(View.GONE);
                setContentDescription("");
            }
        }


    }
}
