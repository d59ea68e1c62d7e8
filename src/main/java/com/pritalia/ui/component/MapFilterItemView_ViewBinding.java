/*
 * Finds the three child views of a MapFilterItemView by id and stores them in its fields; unbind
 * sets them back to null. Each lookup throws if its id is absent or refers to a view of a
 * different type.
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

public class MapFilterItemView_ViewBinding<T extends MapFilterItemView> implements Unbinder {
  protected T target;

  @UiThread
  public MapFilterItemView_ViewBinding(T target, View source) {
    this.target = target;

    target.boutiqueLogo = Utils.findRequiredViewAsType(source, R.id.boutique_item_iv, "field 'boutiqueLogo'", ImageView.class);
    target.boutiqueName = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtTitle, "field 'boutiqueName'", TextView.class);
    target.boutiqueLocation = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtLevel, "field 'boutiqueLocation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.boutiqueLogo = null;
    target.boutiqueName = null;
    target.boutiqueLocation = null;

    this.target = null;
  }
}
