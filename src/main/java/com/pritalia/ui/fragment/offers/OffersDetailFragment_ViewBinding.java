/*
 * Connects OffersDetailFragment's annotated fields and click methods to the views in its layout.
 * The constructor looks up each view by id, and a missing or wrongly typed view fails here rather
 * than later. The bookmark and loyalty button views also get click listeners that call
 * switchBookmark and showLoyaltyCard. unbind nulls every field and listener, and it can run only
 * once.
 */
package com.pritalia.ui.fragment.offers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class OffersDetailFragment_ViewBinding<T extends OffersDetailFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the bookmark click listener.
   */
  private View view2131624590;

  /**
   * Kept so unbind can detach the loyalty button click listener.
   */
  private View view2131624599;

  @UiThread
  public OffersDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, and its
    // description string names the field in that message.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.offer_cardview, "field 'cardView'", CardView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.offer_logo, "field 'logo'", ImageView.class);
    // A single lookup serves both the field and the click handler, and the view is then cast
    // separately.
    view = Utils.findRequiredView(source, R.id.offer_bookmark, "field 'bookmark' and method 'switchBookmark'");
    target.bookmark = Utils.castView(view, R.id.offer_bookmark, "field 'bookmark'", ImageView.class);
    view2131624590 = view;
    // The debouncing listener drops clicks that come in rapid succession, so one tap toggles the
    // bookmark only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchBookmark();
      }
    });
    target.validity = Utils.findRequiredViewAsType(source, R.id.offer_validity, "field 'validity'", TextView.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.offer_store, "field 'storeName'", TextView.class);
    target.sticker = Utils.findRequiredViewAsType(source, R.id.offer_sticker, "field 'sticker'", TextView.class);
    target.teaser = Utils.findRequiredViewAsType(source, R.id.offer_teaser, "field 'teaser'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.offer_content, "field 'content'", TextView.class);
    target.commercialLogo = Utils.findRequiredViewAsType(source, R.id.offer_commercial_logo, "field 'commercialLogo'", ImageView.class);
    target.commercial = Utils.findRequiredViewAsType(source, R.id.offer_commercial, "field 'commercial'", TextView.class);
    target.eligibility = Utils.findRequiredViewAsType(source, R.id.offer_eligibility, "field 'eligibility'", TextView.class);
    view = Utils.findRequiredView(source, R.id.loyalty_button, "field 'button' and method 'showLoyaltyCard'");
    target.button = Utils.castView(view, R.id.loyalty_button, "field 'button'", Button.class);
    view2131624599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLoyaltyCard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails fast because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cardView = null;
    target.logo = null;
    target.bookmark = null;
    target.validity = null;
    target.storeName = null;
    target.sticker = null;
    target.teaser = null;
    target.content = null;
    target.commercialLogo = null;
    target.commercial = null;
    target.eligibility = null;
    target.button = null;

    // Removing the listeners drops the views' references back to the fragment.
    view2131624590.setOnClickListener(null);
    view2131624590 = null;
    view2131624599.setOnClickListener(null);
    view2131624599 = null;

    this.target = null;
  }
}
