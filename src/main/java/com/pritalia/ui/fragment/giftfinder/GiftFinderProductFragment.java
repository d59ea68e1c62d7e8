/*
 * Shows one product's details, read from the PRODUIT and PRODUIT_MEA arguments: shop name, image,
 * price, product name and a disclaimer from the message map. It also logs the view and fills the
 * option footer. The star adds or removes the product's id in the cached WISHLIST set, the
 * wishlist button opens GiftFinderWishListFragment, the directions button uses the shop, and the
 * share texts are built from message formats. When the arguments hold no product, none of this is
 * set up.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.HashSet;
import java.util.Set;

public class GiftFinderProductFragment extends AbstractGiftFinderFragment {

    private Produit produit = null;

    @Override
    protected void afterSetContentView() {
        Bundle args = getArguments();
        produit = (Produit) args.getSerializable("PRODUIT");
        // The arguments are read each time the view is built. produitsMEADatas is not declared in
        // this class, so this assigns the field from the parent.
        produitsMEADatas = (ProduitsMEADatas) args.getSerializable("PRODUIT_MEA");

        if (produit != null) {
            // The shared analytics extras get the product details before the view event is logged.
            Bundle extras = getAnalyticsActivityExtra();
            extras.putString("Id", produit.getIdProduit());
            extras.putString("Price", produit.getPrix());
            extras.putString("Category", produit.getTendance());
            extras.putString("Name", produit.getNomProduit());
            extras.putString("Brand", produit.getNomBoutique());
            Utils.logEvent(getActivity(), getAnalyticsActivityName(), extras);

            OptionFooterView footer = (OptionFooterView) findViewById(R.id.optionfooter);
            footer.showShareButton();
            footer.showStarButton();
            footer.setStarClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the product id in the set. The cached set is read, a new one is made
                    // if none is cached, the id is removed or added, and the set is put back;
                    // putting it back is needed for a new set to reach the cache. Only an add is
                    // logged to analytics, but both cases show a message from the message map.
                    @SuppressWarnings("unchecked")
                    Set<String> wishList = (Set<String>) URCache.getObject("WISHLIST");
                    if (wishList == null) {
                        wishList = new HashSet<>();
                    }
                    if (wishList.contains(produit.getIdProduit())) {
                        wishList.remove(produit.getIdProduit());
                        Toast.makeText(v.getContext(), produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.remove.success"), Toast.LENGTH_SHORT).show();
                    } else {
                        wishList.add(produit.getIdProduit());
                        Toast.makeText(v.getContext(), produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.add.success"), Toast.LENGTH_SHORT).show();

                        Bundle params = new Bundle();
                        params.putString("Id", produit.getIdProduit());
                        params.putString("Name", produit.getNomProduit());
                        params.putString("Category", produit.getTendance());
                        params.putString("Price", produit.getPrix());
                        params.putString("Brand", produit.getNomBoutique());
                        Utils.logEvent(getActivity(), getAnalyticsActivityName() + " / Add to wishlist", params);
                    }
                    URCache.putObject("WISHLIST", wishList);
                }

            });
            // The wishlist that the star fills.
            footer.showWishlistButton();
            footer.setWishlistClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    URContainerFragment f = new GiftFinderWishListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("PRODUIT_MEA", produitsMEADatas);
                    f.setArguments(args);
                    ((ContainerActivity) getActivity()).changeMainFragment(f, true);
                }

            });
            // The directions info is always set, but the button shows only when the shop id is
            // non-empty.
            footer.setDirectionClickInfos(produit.getIdBoutique(), produit.getNomBoutique());
            if (!TextUtils.isEmpty(produit.getIdBoutique())) {
                footer.showDirectionsButton();
            }
            //On génère le texte partagé
            String shareTextCommun = String.format(produitsMEADatas.getMessagesMap().get("giftfinder.share.common.format"), produit.getNomProduit(), produit.getNomBoutique(), getString(R.string.centre_name_de));
            if (!Utils.isStringEmpty(getString(R.string.android_share_text_stores)) &&
                    !Utils.isStringEmpty(Config.getInstance().getUrlAppStore()) &&
                    !Utils.isStringEmpty(Config.getInstance().getUrlPlayStore())) {
                shareTextCommun = shareTextCommun + " " +
                        String.format(
                                getString(R.string.android_share_text_stores),
                                Config.getInstance().getUrlAppStore(),
                                Config.getInstance().getUrlPlayStore()
                        );
            }
            String shareTextFacebook = String.format(produitsMEADatas.getMessagesMap().get("giftfinder.share.fb.format"), produit.getNomProduit(), produit.getNomBoutique(), getString(R.string.centre_name_de));
            if (!Utils.isStringEmpty(getString(R.string.android_share_text_stores)) &&
                    !Utils.isStringEmpty(Config.getInstance().getUrlAppStore()) &&
                    !Utils.isStringEmpty(Config.getInstance().getUrlPlayStore())) {
                shareTextFacebook = shareTextFacebook + " " +
                        String.format(
                                getString(R.string.android_share_text_stores),
                                Config.getInstance().getUrlAppStore(),
                                Config.getInstance().getUrlPlayStore()
                        );
            }
            // Both texts go to the footer, with the subject from the wishlist share message.
            footer.setShareClickInfos(shareTextCommun, shareTextFacebook, produitsMEADatas.getMessagesMap().get("giftfinder.share.objet.wishlist"), null, null, null);

            TextView tv = (TextView) findViewById(R.id.gift_title);
            tv.setText(produit.getNomBoutique());

            ImageView iv = (ImageView) findViewById(R.id.gift_iv);
            // The image URL is built from the product's visual field by the webservice URL
            // builder.
            ImageUtils.loadImageIntoView(getActivity(), iv, WebserviceUrlBuilder.getInstance(getActivity()).getProduitVisuelUrl(produit.getVisuel()));

            tv = (TextView) findViewById(R.id.gift_prix);
            tv.setText(produit.getPrix());

            tv = (TextView) findViewById(R.id.gift_type_article);
            tv.setText(produit.getNomProduit());

            tv = (TextView) findViewById(R.id.gift_condition);
            tv.setText(produitsMEADatas.getMessagesMap().get("giftfinder.nonContractual"));
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_giftfinderproduct;
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Gift Finder / Detail Produit";
    }

}
