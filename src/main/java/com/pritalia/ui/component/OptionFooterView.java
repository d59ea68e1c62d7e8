/*
 * A footer bar of action buttons (share, phone, favorite, wishlist and directions) inflated from
 * one layout. The show methods make buttons visible, and the set methods attach callers' handlers
 * or data. Each method looks up its button with findViewById. init gives the share button a
 * default handler, which setShareClickInfos replaces. An optional Runnable passed to a set method
 * runs before the action on click, so callers can log their own events.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.meetme.MeetMeFragment;
import com.pritalia.ui.utils.ActionUtils;
import com.pritalia.ui.utils.StringUtils;

public class OptionFooterView extends FrameLayout {
    /**
     * Tag for the debug log written on the directions click.
     */
    final private static String TAG = OptionFooterView.class.getSimpleName();

    public OptionFooterView(Context context) {
        super(context);
        // Every constructor calls init, so the layout exists before any show or set method looks
        // up children by id.
        init();
    }

    public OptionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.fragment_option_footer, this);

        findViewById(R.id.footer_share_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default handler uses fixed text and a null subject, image and link until
                // setShareClickInfos replaces it.
                ActionUtils.share(getContext(), "partage", "partage", null, null, null);
            }
        });
    }

    /**
     * The show methods only make a button visible; only the phone button can be hidden again, by
     * setPhoneClickInfos.
     */
    public void showShareButton() {
        findViewById(R.id.footer_share_button).setVisibility(VISIBLE);
    }

    public void showPhoneButton() {
        findViewById(R.id.footer_phone_button).setVisibility(VISIBLE);
    }

    public void showStarButton() {
        findViewById(R.id.footer_favorite_button).setVisibility(VISIBLE);
    }

    public void showWishlistButton() {
        findViewById(R.id.footer_whishlist_button).setVisibility(VISIBLE);
    }

    public void showDirectionsButton() {
        findViewById(R.id.footer_map_button).setVisibility(VISIBLE);
    }

    /**
     * Swaps the wishlist icon for its colored version; uncolorWishlistButton swaps it back.
     */
    public void colorWishlistButton(){
        Drawable drawable = getResources().getDrawable(R.drawable.whichlist_colored_button);
        ((ImageView)findViewById(R.id.footer_whishlist_button)).setImageDrawable(drawable);
    }

    public void uncolorWishlistButton(){
        Drawable drawable = getResources().getDrawable(R.drawable.whichlist_button);
        ((ImageView)findViewById(R.id.footer_whishlist_button)).setImageDrawable(drawable);
    }

    public void setWishlistClick(OnClickListener onClickListener) {
        findViewById(R.id.footer_whishlist_button).setOnClickListener(onClickListener);
    }

    public void setStarClick(OnClickListener onClickListener) {
        findViewById(R.id.footer_favorite_button).setOnClickListener(onClickListener);
    }

    /**
     * Uses phoneNumber when it is non-empty, and otherwise the centre's phone from Centre. The
     * button is hidden when the device cannot make calls or no number is left.
     */
    public void setPhoneClickInfos(String phoneNumber, final Runnable analyticsRunnable) {

        String phoneToCall = Centre.getInstance().getInfos().getPhone();

        if(!Utils.isStringEmpty(phoneNumber)){
            phoneToCall = phoneNumber;
        }

        final String finalPhoneToCall = phoneToCall;
        if(!Utils.deviceCanTelephone(getContext())){
            findViewById(R.id.footer_phone_button).setVisibility(GONE);
        } else if(StringUtils.isNotEmpty(finalPhoneToCall)){
            findViewById(R.id.footer_phone_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (analyticsRunnable != null) {
                        analyticsRunnable.run();
                    }

                    // Only dots are removed; for example, "12.34" becomes "tel:1234". ACTION_DIAL
                    // opens the dialer with the number filled in rather than placing the call.
                    String url = "tel:" + finalPhoneToCall.replace(".", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getContext().startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.footer_phone_button).setVisibility(GONE);
        }
    }

    /**
     * Same as the three-argument overload, with no analytics step.
     */
    public void setDirectionClickInfos(String placeKey,String placeName) {
        setDirectionClickInfos(placeKey, placeName, null);
    }

    /**
     * Replaces the default share handler; the analytics Runnable, if given, runs before
     * ActionUtils.share.
     */
    public void setShareClickInfos(final String shareTextCommun, final String shareTextFacebook, final String shareSubject, final String shareImage, final String shareLink, final Runnable analyticsRunnable) {
        findViewById(R.id.footer_share_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (analyticsRunnable != null) {
                    analyticsRunnable.run();
                }

                ActionUtils.share(getContext(), shareTextCommun, shareTextFacebook, shareSubject, shareImage, shareLink);
            }
        });
    }

    /**
     * With a null or empty key no listener is attached and the button keeps its previous handler.
     * On click, MeetMeFragment opens with the key under "MAP_PLACE_KEY"; the place name is only
     * logged.
     */
    public void setDirectionClickInfos(final String placeKey,final String placeName, final Runnable analyticsRunnable) {

        if(!Utils.isStringEmpty(placeKey)){

            findViewById(R.id.footer_map_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (analyticsRunnable != null) {
                        analyticsRunnable.run();
                    }

                    MeetMeFragment f = new MeetMeFragment();
                    Log.d(TAG, placeKey + " " + placeName);
                    Bundle bundle = new Bundle();
                    bundle.putString("MAP_PLACE_KEY", placeKey);
                    f.setArguments(bundle);
                    // The cast needs this view's context to be a ContainerActivity; the null check
                    // covers only a null context.
                    ContainerActivity containerActivity = (ContainerActivity) getContext();
                    if (containerActivity != null) {
                        containerActivity.changeMainFragment(f, true, true);
                    }
                }
            });
        }

    }

}
