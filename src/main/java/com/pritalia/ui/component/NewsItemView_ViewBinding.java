/*
 * Sets the four view fields of a NewsItemView from the inflated layout by id, and unbind clears
 * them. findRequiredViewAsType fails with the given field description if a view is missing or has
 * another type.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class NewsItemView_ViewBinding<T extends NewsItemView> implements Unbinder {
  protected T target;

  @UiThread
  public NewsItemView_ViewBinding(T target, View source) {
    this.target = target;

    target.type = Utils.findRequiredViewAsType(source, R.id.actu_item_txtType, "field 'type'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.actu_item_txtTitle, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.actu_item_iv, "field 'image'", ImageView.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.actu_item_button, "field 'shareButton'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works only once, because a second call finds target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.type = null;
    target.title = null;
    target.image = null;
    target.shareButton = null;

    // Dropping the target is what makes any later unbind throw.
    this.target = null;
  }
}
