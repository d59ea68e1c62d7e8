/*
 * Binds the alphabetical restaurant list fragment's refresh layout, list view and filter text
 * field from its layout, and nulls them on unbind. The fields hold views only between the two
 * calls.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for RestaurantsAlphabeticalFragment, written by hand in the generated style: refreshLayout, listView, listFilter.
 */
public class RestaurantsAlphabeticalFragment_ViewBinding<T extends RestaurantsAlphabeticalFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RestaurantsAlphabeticalFragment_ViewBinding(T target, View source) {
    this.target = target;

    // refresh_layout and list_filter are the same ids as in the store list binding, so both
    // layouts must define them.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // Throws if restaurants_list is missing or is not a ListView, and the next lookup is then
    // never reached.
    target.listView = Utils.findRequiredViewAsType(source, R.id.restaurants_list, "field 'listView'", ListView.class);
    target.listFilter = Utils.findRequiredViewAsType(source, R.id.list_filter, "field 'listFilter'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.listView = null;
    target.listFilter = null;

    this.target = null;
  }
}
