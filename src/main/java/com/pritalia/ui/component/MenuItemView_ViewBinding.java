/*
 * Finds the label, icon and badge views of a MenuItemView by id and assigns them to its fields;
 * unbind nulls them. Each lookup throws if its id is absent or has another view type.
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

public class MenuItemView_ViewBinding<T extends MenuItemView> implements Unbinder {
  protected T target;

  @UiThread
  public MenuItemView_ViewBinding(T target, View source) {
    this.target = target;

    target._txtName = Utils.findRequiredViewAsType(source, R.id.menu_item_txtName, "field '_txtName'", TextView.class);
    target._iv = Utils.findRequiredViewAsType(source, R.id.menu_item_iv, "field '_iv'", ImageView.class);
    target._badge = Utils.findRequiredViewAsType(source, R.id.menu_item_notif_patch, "field '_badge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target._txtName = null;
    target._iv = null;
    target._badge = null;

    this.target = null;
  }
}
