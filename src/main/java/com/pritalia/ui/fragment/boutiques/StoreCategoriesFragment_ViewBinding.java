/*
 * Binds the store categories fragment's list view from its layout, and nulls it on unbind. That
 * field is valid only between the two calls.
 */
package com.pritalia.ui.fragment.boutiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for StoreCategoriesFragment, written by hand in the generated style: listView.
 */
public class StoreCategoriesFragment_ViewBinding<T extends StoreCategoriesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public StoreCategoriesFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Fails fast, with the field name in the message, if boutiques_list_cat_lv is missing or is
    // not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.boutiques_list_cat_lv, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;

    this.target = null;
  }
}
