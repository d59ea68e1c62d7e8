/*
 * Binds the offers search results fragment's recycler view from its layout, and clears it on
 * unbind. That field is non-null only between the two calls.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for SearchOffersCommonResultFragment, written by hand in the generated style: mRecyclerView.
 */
public class SearchOffersCommonResultFragment_ViewBinding<T extends SearchOffersCommonResultFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchOffersCommonResultFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The list here is a RecyclerView, so a layout that puts a ListView under search_offers_list
    // makes this lookup throw.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_offers_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
