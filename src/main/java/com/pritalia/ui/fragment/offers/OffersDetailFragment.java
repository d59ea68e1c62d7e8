/*
 * Shows one offer's details, fetched by the id passed in the arguments, and lets the user bookmark
 * it or go on to a loyalty card or partner page. afterSetContentView starts an asynchronous fetch,
 * and the result goes to loadOffer, which fills every view and decides how the bottom button
 * looks. Bookmarks live in shared preferences as a semicolon-joined id string, read by
 * isOfferBookmarked and rewritten by switchBookmark. The button label depends on login state and
 * eligibility code, and it is set both in onStart and in loadOffer because the offer can arrive
 * after onStart has run.
 */
package com.pritalia.ui.fragment.offers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.fidelite.FidCardFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;

public class OffersDetailFragment extends URContainerFragment {
    private static final Logger LOGGER = Logger.getLogger(OffersDetailFragment.class);

    /**
     * Bookmark state of the loaded offer, set in loadOffer and flipped by switchBookmark, so it
     * must match the icon shown.
     */
    private boolean isFavorite;
    /**
     * Assigned only in loadOffer, together with offer, so any code past an offer null check can
     * use it.
     */
    private SharedPreferences settings;
    private Offer offer;
    /**
     * Kept so onDestroyView can stop a fetch that is still running before it reaches views that
     * are no longer there.
     */
    private Subscription offerSubscription;

    @BindView(R.id.offer_cardview)
    CardView cardView;

    @BindView(R.id.offer_logo)
    ImageView logo;

    @BindView(R.id.offer_bookmark)
    ImageView bookmark;

    @BindView(R.id.offer_validity)
    TextView validity;

    @BindView(R.id.offer_store)
    TextView storeName;

    @BindView(R.id.offer_sticker)
    TextView sticker;

    @BindView(R.id.offer_teaser)
    TextView teaser;

    @BindView(R.id.offer_content)
    TextView content;

    @BindView(R.id.offer_commercial_logo)
    ImageView commercialLogo;

    @BindView(R.id.offer_commercial)
    TextView commercial;

    @BindView(R.id.offer_eligibility)
    TextView eligibility;

    @BindView(R.id.loyalty_button)
    Button button;

    @Override
    protected String getAnalyticsName() {
        // Stays null until the offer is loaded.
        String name = null;
        if (offer != null) {
            String opName = offer.getCommercialOperation() != null ? offer.getCommercialOperation().getGenericName() : "";
            String eligName = offer.getEligibility() != null ? offer.getEligibility().getGenericName() : "";
            List<String> categories = new ArrayList<>();
            if (offer.getStoreCategories() != null && offer.getStoreCategories().size() > 0) {
                for (Category c : offer.getStoreCategories()) {
                    categories.add(c.getGenericName());
                }
            }
            // Categories Food and Fashion, operation Summer, eligibility All and brand Acme give
            // Offers/Detail/Summer/All/Food/Fashion/Acme. With no categories that segment is
            // empty, giving a double slash.
            String cat = TextUtils.join("/", categories);
            String brand = offer.getGenericName();

            name = "Offers/Detail/" + opName + "/" + eligName + "/" + cat + "/" + brand;
        }
        return name;
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_offers_detail;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_offers_detail);
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);

        Bundle b = getArguments();
        if (b != null) {
            // Without this key nothing is fetched, so offer stays null.
            if (b.containsKey("OFFERS_ID_KEY")) {
                String offerId = b.getString("OFFERS_ID_KEY");

                // Every path of the subscriber removes this loader: onError and onNext both call
                // removeLoader, and onCompleted has nothing to undo.
                showLoader();
                offerSubscription = mdataManager.getOfferById(offerId).subscribe(new Subscriber<Offer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeLoader();

                        LOGGER.e("getOfferById - Retrofit error : " + e);
                    }

                    @Override
                    public void onNext(Offer offerRequested) {
                        removeLoader();
                        // The offer reaches the views only from here, so the fragment shows no
                        // content until the fetch emits.
                        loadOffer(offerRequested);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (offerSubscription != null) {
            // Unsubscribing stops RxJava from delivering a late onNext, which would otherwise call
            // loadOffer on views unbound by the superclass.
            offerSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (ContainerActivity.isUserConnected()) {
            // Before the fetch emits, offer is null here, so the loyalty-card label is used;
            // loadOffer sets the label again once the offer is known.
            if(offer != null && offer.getGenericName().equals("CirqueGruss")) {
                button.setText("Profiter de l'offre");
            } else {
                button.setText(getString(R.string.offers_button_show_loyaltycard));
            }
        } else {
            button.setText(getString(R.string.offers_button_subscribe_to_see));
        }
    }

    public void loadOffer(Offer item) {
        offer = item;

        SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Mode 0 is MODE_PRIVATE. This store is the one switchBookmark writes.
        settings = getActivity().getSharedPreferences("offersPreferences", 0);
        // Must run after offer and settings are assigned, since isOfferBookmarked reads both.
        isFavorite = isOfferBookmarked();

        ImageUtils.loadImageIntoView(getContext(), logo, offer.getVisual());
        bookmark.setImageResource(isFavorite ? R.drawable.ico_bookmark_full : R.drawable.ico_bookmark_empty);

        // Both ends are needed, so an offer with only one date leaves the validity text as laid
        // out.
        if (offer.getValidityFrom() != null && offer.getValidityTo() != null) {
            validity.setText(String.format(getString(R.string.offers_validity), formater.format(offer.getValidityFrom()), formater.format(offer.getValidityTo())));
        }

        // Falls back to the offer name when the store name is empty.
        storeName.setText(StringUtils.isNotEmpty(offer.getStoreName()) ? offer.getStoreName() : offer.getName());
        sticker.setText(offer.getSticker());
        teaser.setText(Html.fromHtml(offer.getTeaser()));
        content.setText(Html.fromHtml(offer.getContent()));

        // A missing or hidden commercial operation removes both its text and its icon from the
        // layout.
        if (offer.getCommercialOperation() != null && offer.getCommercialOperation().isDisplay()) {
            commercial.setText(offer.getCommercialOperation().getName());
            ImageUtils.loadImageIntoView(getContext(), commercialLogo, offer.getCommercialOperation().getUrlIcon());
        } else {
            commercial.setVisibility(View.GONE);
            commercialLogo.setVisibility(View.GONE);
        }

        if (offer.getEligibility() != null && offer.getEligibility().isDisplay()) {
            eligibility.setText(offer.getEligibility().getName());
            if (StringUtils.isNotEmpty(offer.getEligibility().getColor())) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, and the text turns
                // white only when a background color is given.
                eligibility.setBackgroundColor(Color.parseColor(offer.getEligibility().getColor()));
                eligibility.setTextColor(getResources().getColor(R.color.WHITE));
            }
        } else {
            eligibility.setVisibility(View.GONE);
        }

        // An offer without eligibility leaves the button as onStart set it.
        if (offer.getEligibility() == null) {
            return;
        }
        // The branches compare eligibility codes with OfferType codes. A code that matches none of
        // them leaves the button text as onStart set it.
        if (offer.getEligibility().getCode() == OfferType.ALL.getCode()) {
            //Hide button
            button.setVisibility(View.GONE);

            //Wait for refresh view after visibility set
            cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Once hidden, the button no longer takes up space, so the margins are changed
                // only after the next layout pass.
                @Override
                public void onGlobalLayout() {
                    //Set margin equal top to bottom to center logo
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                    // Top 16 and bottom 40 become 16 and 16, which centres the card's content
                    // vertically.
                    params.bottomMargin = params.topMargin;
                    // requestLayout starts another layout pass, and removing the listener below
                    // stops that pass from running this code again.
                    cardView.requestLayout();

                    //Remove Listener
                    cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()) {
            // Repeats the choice made in onStart, because the offer was not known when onStart
            // ran.
            if (ContainerActivity.isUserConnected()) {
                if(offer.getGenericName().equals("CirqueGruss")) {
                    button.setText("Profiter de l'offre");
                } else {
                    button.setText(getString(R.string.offers_button_show_loyaltycard));
                }
            } else {
                button.setText(getString(R.string.offers_button_subscribe_to_see));
            }
        } else if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()) {
            // VIP offers always get the loyalty-card label, whatever the login state.
            button.setText(getString(R.string.offers_button_show_loyaltycard));
        }
    }

    public boolean isOfferBookmarked() {
        // Ids are stored as one string, for example 12;34;56, and an empty default means nothing
        // is bookmarked.
        String myOffers = settings.getString("myOffers", "");

        // Split offer ids
        String[] splitted = myOffers.split(";");

        // Convert array into a list
        List<String> ids = Arrays.asList(splitted);

        // Check if current offer is in the list
        return ids.contains(offer.getId());
    }

    @OnClick(R.id.offer_bookmark)
    public void switchBookmark() {
        // Clicks before the fetch emits are ignored, because settings and isFavorite are not set
        // until loadOffer runs.
        if (offer == null) {
            return;
        }
        String offerId = offer.getId();
        String idsStr = settings.getString("myOffers", "");

        // Split offer ids
        String[] idsArray = idsStr.split(";");

        // Convert array into a list; an empty store splits into [""], which is no id
        List<String> offerIds = new ArrayList<>(Arrays.asList(idsArray));
        // Given the stored string 12;34, removing 34 leaves 12. Given an empty store, adding 56
        // saves just 56.
        offerIds.remove("");

        String opName = offer.getCommercialOperation() != null ? offer.getCommercialOperation().getGenericName() : "";

        if (isFavorite) {
            // If it was a favorite offer, delete from list
            offerIds.remove(offerId);
            bookmark.setImageResource(R.drawable.ico_bookmark_empty);
            isFavorite = false;
            // The event label joins operation, generic name and sticker with slashes, and the
            // operation part is empty when there is none.
            GAUtils.sendEvent(getGATrackers(), "Offers", "UnFavorite", (opName+"/"+offer.getGenericName()+"/"+offer.getSticker()));
        } else {
            // Or add it;
            offerIds.add(offerId);
            bookmark.setImageResource(R.drawable.ico_bookmark_full);
            isFavorite = true;
            GAUtils.sendEvent(getGATrackers(), "Offers", "Favorite", (opName+"/"+offer.getGenericName()+"/"+offer.getSticker()));
        }

        // Save string
        settings.edit().putString("myOffers", TextUtils.join(";", offerIds)).apply();
    }

    @OnClick(R.id.loyalty_button)
    public void showLoyaltyCard() {
        // Display the loyalty card (or the partner page) if user is connected, display PreHomeActivity else
        if (ContainerActivity.isUserConnected()) {
            // One specific generic name opens a web page instead of the loyalty card, matching the
            // label chosen in onStart and loadOffer.
            if(offer != null && offer.getGenericName().equals("CirqueGruss")) {
                URContainerFragment nextFrag = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("Title", offer.getName());
                args.putString("URL","https://www3.aparteweb.com/awprod/GRUSS/AWCatalogSub.aspx?INS=GRUSS&CAT=137&LNG=FR&IDWL=79825&IDP=14294");
                // WebViewFragment reads the Title and URL keys from these arguments.
                nextFrag.setArguments(args);
                ((ContainerActivity) getActivity()).changeMainFragment(nextFrag, true);
            } else {
                URContainerFragment nextFrag = new FidCardFragment();
                ((ContainerActivity) getActivity()).changeMainFragment(nextFrag, true);
            }
        } else {
            // A user who is not logged in goes to PreHomeActivity instead of any card page.
            Intent intent = new Intent(getActivity(), PreHomeActivity.class);
            startActivity(intent);
        }
    }
}
