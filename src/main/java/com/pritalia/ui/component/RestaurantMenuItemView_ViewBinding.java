/*
 * Connects a RestaurantMenuItemView to its layout. The constructor fills its three text fields and
 * routes clicks on the row layout to itemClick. unbind removes both the fields and that click
 * listener.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class RestaurantMenuItemView_ViewBinding<T extends RestaurantMenuItemView> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener installed below.
   */
  private View itemClickView;

  @UiThread
  public RestaurantMenuItemView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.resto_menu_item_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.resto_menu_item_desc, "field 'description'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.resto_menu_item_price, "field 'price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.resto_menu_item_layout, "method 'itemClick'");
    itemClickView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a quick
    // double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.itemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.description = null;
    target.price = null;

    // Without this, the row would keep calling itemClick on a target whose fields are now null.
    itemClickView.setOnClickListener(null);
    itemClickView = null;

    this.target = null;
  }
}
