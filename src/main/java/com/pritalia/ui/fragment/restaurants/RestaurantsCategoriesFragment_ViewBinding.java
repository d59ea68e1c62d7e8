/*
 * Binds the restaurant categories fragment's list view from its layout, and nulls it on unbind. It
 * is usable only between the two calls.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for RestaurantsCategoriesFragment, written by hand in the generated style: listView.
 */
public class RestaurantsCategoriesFragment_ViewBinding<T extends RestaurantsCategoriesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RestaurantsCategoriesFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming listView, if restos_list_cat_lv is missing or is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.restos_list_cat_lv, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;

    this.target = null;
  }
}
