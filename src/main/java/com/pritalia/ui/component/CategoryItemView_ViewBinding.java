/*
 * Binder that, built on the UI thread, fills the target's name and number fields from the source
 * view hierarchy. On unbind it clears them and drops the target.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * ButterKnife binding for CategoryItemView; all ids are required in categorie_item.
 */
public class CategoryItemView_ViewBinding<T extends CategoryItemView> implements Unbinder {
  protected T target;

  @UiThread
  public CategoryItemView_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's required lookup throws when an id is absent from the source or the view has
    // another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.boutique_item_cat_txtTitle, "field 'name'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.boutique_item_cat_txtNbr, "field 'number'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Unbind is one-shot: the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.number = null;

    this.target = null;
  }
}
