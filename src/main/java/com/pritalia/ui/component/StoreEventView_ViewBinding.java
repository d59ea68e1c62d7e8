/*
 * Wires StoreEventView's three annotated fields by looking each id up in the source view and
 * casting it to the declared type. unbind nulls them again. findRequiredViewAsType throws if an id
 * is missing or the view has another type, so the layout must contain all three.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class StoreEventView_ViewBinding<T extends StoreEventView> implements Unbinder {
  protected T target;

  @UiThread
  public StoreEventView_ViewBinding(T target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.btq_detail_visualevent_iv, "field 'image'", ImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.btq_detail_visualevent_ll, "field 'layout'", RelativeLayout.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.btq_detail_visualevent_txt_desc, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.layout = null;
    target.text = null;

    this.target = null;
  }
}
