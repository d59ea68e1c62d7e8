/*
 * Connects CouponingDetailsFragment to its inflated layout: the constructor finds the image, text
 * and burn button by id, writes them into the fragment's fields and sends burn button clicks to
 * burnClick, while unbind clears all of these references.
 */
package com.pritalia.ui.fragment.couponing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CouponingDetailsFragment_ViewBinding<T extends CouponingDetailsFragment> implements Unbinder {
  protected T target;

  private View burnView;

  @UiThread
  public CouponingDetailsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mimage = Utils.findRequiredViewAsType(source, R.id.couponing_offer_image, "field 'mimage'", ImageView.class);
    target.mtext = Utils.findRequiredViewAsType(source, R.id.couponing_offer_text, "field 'mtext'", TextView.class);
    // One lookup serves both the mbutton field and the click handler; the description string names
    // both in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.couponing_offer_burn, "field 'mbutton' and method 'burnClick'");
    target.mbutton = Utils.castView(view, R.id.couponing_offer_burn, "field 'mbutton'", Button.class);
    burnView = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a double tap does not run
    // burnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.burnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mimage = null;
    target.mtext = null;
    target.mbutton = null;

    // Removing the listener drops the view's reference to the fragment through the anonymous
    // class.
    burnView.setOnClickListener(null);
    burnView = null;

    this.target = null;
  }
}
