/*
 * Shows one restaurant as a list row: name, area level, logo, an optional click-and-eat strip and
 * an optional loyalty banner. The constructor inflates and binds the views and keeps the hosting
 * fragment. bind then fills the views from a Restaurant, reading the click-and-eat settings from
 * the shared Centre config. Only when the fragment is a RestaurantsAlphabeticalFragment does bind
 * also read the store id sets that decide the banner.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.fragment.restaurants.RestaurantsAlphabeticalFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.Set;

public class RestaurantItemView extends LinearLayout implements GenericListElementView<Restaurant> {

    @BindView(R.id.resto_item_txtTitle)
    TextView title;

    @BindView(R.id.resto_item_txtLevel)
    TextView areaLevel;

    @BindView(R.id.resto_item_iv)
    ImageView image;

    @BindView(R.id.bandeau_fid)
    TextView bandeauFid;

    @BindView(R.id.resto_click_and_eat)
    LinearLayout clickAndEat;

    @BindView(R.id.resto_click_and_eat_logo)
    ImageView clickAndEatLogo;

    @BindView(R.id.resto_click_and_eat_text)
    TextView clickAndEatText;

    private Context context;
    /**
     * May be null or another fragment type; in that case bind leaves the loyalty banner and the
     * content description as they were.
     */
    private Fragment fragment;

    public RestaurantItemView(Context context, Fragment fragment) {
        super(context);
        this.context = context;
        final View v = inflate(context, R.layout.restaurantsummary_item, this);
        ButterKnife.bind(this, v);
        this.fragment = fragment;
    }

    @Override
    public void bind(final Restaurant restaurant, int position, int realPosition) {
        title.setText(restaurant.getName());

        areaLevel.setText(restaurant.getAreaLevel());

        Config config = Centre.getInstance().getConfig();
        Config.ClickAndEat clickAndEatDatas = config.getClickAndEat();
        // The strip shows only when the restaurant has a click-and-eat URL, the config enables the
        // feature and the config's click-and-eat data exist. If any one of these fails, the strip
        // is hidden.
        if (StringUtils.isNotEmpty(restaurant.getClickAndEatUrl()) && config.hasClickAndEat() && clickAndEatDatas != null) {
            // An empty logo or colour code leaves whatever the views already held, so a view bound
            // before can keep an earlier logo or text colour.
            if (StringUtils.isNotEmpty(clickAndEatDatas.getLogo())) {
                ImageUtils.loadImageIntoView(context, clickAndEatLogo, clickAndEatDatas.getLogo());
            }
            if (StringUtils.isNotEmpty(clickAndEatDatas.getColorCode())) {
                // Color.parseColor throws IllegalArgumentException when the configured code is not
                // a colour string it accepts.
                clickAndEatText.setTextColor(Color.parseColor(clickAndEatDatas.getColorCode()));
            }
            clickAndEat.setVisibility(VISIBLE);
        } else {
            clickAndEat.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(restaurant.getLogo())) {
            // The last argument is the same drawable that is set below when the restaurant has no
            // logo.
            ImageUtils.loadImageIntoView(getContext(), image, restaurant.getLogo(), 0, R.drawable.menu_ico_restaurants_off);
        } else {
            image.setImageResource(R.drawable.menu_ico_restaurants_off);
        }

        if (fragment != null && fragment instanceof RestaurantsAlphabeticalFragment) {
            Set<String> listFidOffers = ((RestaurantsAlphabeticalFragment) fragment).getStoreIdsWithFidOffers();
            Set<String> listVIPFidOffers = ((RestaurantsAlphabeticalFragment) fragment).getStoreIdsWithVIPFidOffers();

            // The VIP banner wins over the ordinary one. A store in the VIP set shows the
            // worker-card text on a black background only when a VIP user is connected; otherwise
            // the ordinary set is checked next.
            if (listVIPFidOffers != null && listVIPFidOffers.contains(restaurant.getId()) && ContainerActivity.isUserConnected() && ContainerActivity.getCurrentUser().isVIP()) {
                bandeauFid.setVisibility(VISIBLE);
                bandeauFid.setText(fragment.getString(R.string.stores_details_loyalty_worker_card_offer));
                bandeauFid.setBackgroundColor(0xff000000);
                this.setContentDescription(fragment.getString(R.string.content_description_pro_loyalty_offer));
            } else if (listFidOffers != null && listFidOffers.contains(restaurant.getId())) {
                bandeauFid.setVisibility(VISIBLE);
                bandeauFid.setText(fragment.getString(R.string.stores_details_loyalty_card_offer));
                bandeauFid.setBackgroundColor(fragment.getResources().getColor(R.color.BACKGROUND_FID_BUTTON));
                this.setContentDescription(fragment.getString(R.string.content_description_loyalty_offer));
            } else {
                // Resets the banner and the description left by any earlier bind of this view.
                bandeauFid.setVisibility(GONE);
                this.setContentDescription("");
            }
        }

    }
}
