/*
 * Lists the wishlisted products. It reads the cached WISHLIST id set, looks each id up in the
 * product map of the PRODUIT_MEA argument, and shows the found products in a list whose rows open
 * GiftFinderProductFragment. Ids with no product are pruned from the cache. The footer shares a
 * text that lists every shown product, and launchEventWhenShareDialogClose logs those products
 * with the chosen app. With no data, no cached set or an empty set, only the empty-list message is
 * shown.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.cache.URCache;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.GiftItemView;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GiftFinderWishListFragment extends URContainerFragment {

    private ProduitsMEADatas produitsMEADatas = null;

    private ListView _lv = null;

    /**
     * Products found for the cached ids. This list is filled in afterSetContentView and read by
     * the share text and the share event.
     */
    private List<Produit> produits = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void afterSetContentView() {
        Set<String> wishListIds = (Set<String>) URCache.getObject("WISHLIST");
        produits = new ArrayList<>();
        produitsMEADatas = (ProduitsMEADatas) getArguments().getSerializable("PRODUIT_MEA");
        Set<String> newWishList = new HashSet<>();

        if (produitsMEADatas != null && wishListIds != null && wishListIds.size() > 0) {
            TextView tv = (TextView) findViewById(R.id.wishlist_title);
            tv.setText(produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.selection"));
            //On récupère les éléments
            for (String idProduit : wishListIds) {
                if (produitsMEADatas.getProduitsMap().get(idProduit) != null) {
                    produits.add(produitsMEADatas.getProduitsMap().get(idProduit));
                    newWishList.add(idProduit);
                }
            }
            // The cache is replaced by the found ids only, so ids whose product is no longer in
            // the map drop out of the wishlist.
            URCache.putObject("WISHLIST", newWishList);

            _lv = (ListView) findViewById(R.id.gift_lv);

            // Rows use the same item view style, built with true, as the trend screen's selected
            // list.
            _lv.setAdapter(new ListBaseAdapter<GiftItemView, Produit>(produits) {

                @Override
                public GiftItemView buildElementView(Context ctx) {
                    return new GiftItemView(ctx, true);
                }
            });

            _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                    // The adapter has no repeats here, so the clicked position indexes the product
                    // directly.
                    Produit p = (Produit) _lv.getAdapter().getItem(postion);
                    URContainerFragment f = new GiftFinderProductFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("PRODUIT", p);
                    args.putSerializable("PRODUIT_MEA", produitsMEADatas);
                    f.setArguments(args);
                    ((ContainerActivity) getActivity()).changeMainFragment(f, true);
                }
            });


            OptionFooterView footer = (OptionFooterView) findViewById(R.id.optionfooter);
            footer.showShareButton();
            //On génère le texte partagé
            String shareTextCommun = String.format(produitsMEADatas.getMessagesMap().get("giftfinder.share.format.wishlist"), getString(R.string.centre_name_de), getStringShareListWishlist());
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
            String shareTextFacebook = String.format(produitsMEADatas.getMessagesMap().get("giftfinder.share.fb.format.wishlist"), getString(R.string.centre_name_de), getStringShareListWishlist());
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
            footer.setShareClickInfos(shareTextCommun, shareTextFacebook, produitsMEADatas.getMessagesMap().get("giftfinder.share.objet.wishlist"), null, null, null);
        } else {
            //On affiche le message de liste vide
            ((TextView) findViewById(R.id.gift_text_aucun_item)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.gift_text_aucun_item)).setText(produitsMEADatas.getMessagesMap().get("giftfinder.wishlist.empty"));
        }

    }

    /**
     * Each product adds one line: two products give "- Name1 - Shop1\n- Name2 - Shop2\n", and no
     * products give an empty string.
     */
    private String getStringShareListWishlist() {
        String shareListWishlist = "";
        for (Produit produit : produits) {
            shareListWishlist += "- " + produit.getNomProduit();
            shareListWishlist += " - " + produit.getNomBoutique() + "\n";
        }
        return shareListWishlist;
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_giftfinderwishlist;
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Gift Finder WishList";
    }

    public void launchEventWhenShareDialogClose(String shareClickApp, String[] shareOptionsTab) {
        // Nothing is logged for an empty product list or when no app was chosen. Each product
        // becomes one brace-wrapped string of its id, name, price, shop and trend. The list goes
        // under Products_in_wishlist, and the app name is added to the event name.
        if (Utils.isNotEmptyList(this.produits) && shareClickApp != null) {
            Bundle bundle = new Bundle();
            ArrayList<String> values = new ArrayList<>(produits.size());
            String value;
            for (Produit produit : this.produits) {
                value = "{Id:\"" + produit.getIdProduit() + "\", Name:\"" + produit.getNomProduit() + "\", Price:\"" + produit.getPrix() + "\", Brand:\"" + produit.getNomBoutique() + "\", Category:\"" + produit.getTendance() + "\"}";
                values.add(value);
            }
            bundle.putStringArrayList("Products_in_wishlist", values);
            Utils.logEvent(getActivity(), "Gift Finder / Share / " + shareClickApp, bundle);
        }
    }
}
