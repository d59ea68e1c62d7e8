/*
 * Binds the product search results fragment's list view from its layout, and nulls it on unbind.
 * It is usable only between the two calls.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for SearchProductResultFragment, written by hand in the generated style: mList.
 */
public class SearchProductResultFragment_ViewBinding<T extends SearchProductResultFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchProductResultFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if search_product_list is missing or is not a ListView.
    target.mList = Utils.findRequiredViewAsType(source, R.id.search_product_list, "field 'mList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;

    this.target = null;
  }
}
