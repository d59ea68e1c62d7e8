/*
 * Wires StoreItemView's four annotated fields by finding each id in the inflated row and casting
 * it to the field's type. unbind nulls them all. A missing id or wrong view type makes the
 * constructor throw, so boutiquesummary_item must contain all four views.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class StoreItemView_ViewBinding<T extends StoreItemView> implements Unbinder {
  protected T target;

  @UiThread
  public StoreItemView_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field label is only used to name the field in the exception message if the lookup
    // fails.
    target.title = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtTitle, "field 'title'", TextView.class);
    target.areaLevel = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtLevel, "field 'areaLevel'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.boutique_item_iv, "field 'image'", ImageView.class);
    target.bandeauFid = Utils.findRequiredViewAsType(source, R.id.bandeau_fid, "field 'bandeauFid'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Bindings can be cleared once; target is set to null at the end, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.areaLevel = null;
    target.image = null;
    target.bandeauFid = null;

    this.target = null;
  }
}
