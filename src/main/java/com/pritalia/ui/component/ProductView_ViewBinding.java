/*
 * Binder that fills the target's image and text fields from product_iv and product_txt in the
 * source view. Unbind clears them and releases the target, and can only be called once.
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

/**
 * ButterKnife binding for ProductView; all ids are required in product.
 */
public class ProductView_ViewBinding<T extends ProductView> implements Unbinder {
  protected T target;

  @UiThread
  public ProductView_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookups: a missing id or a view of another class throws here.
    target.image = Utils.findRequiredViewAsType(source, R.id.product_iv, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.product_txt, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.text = null;

    this.target = null;
  }
}
