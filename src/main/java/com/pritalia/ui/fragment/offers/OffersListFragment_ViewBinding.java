/*
 * Connects six views of an offers list layout to the matching fields of the target fragment, and
 * clears them in unbind(). The constructor looks up each view by id in source and assigns it.
 * unbind() may run only once per binding.
 */
package com.pritalia.ui.fragment.offers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OfferMultiSpinner;

public class OffersListFragment_ViewBinding<T extends OffersListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public OffersListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type.
    // The quoted text names the field in that error.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.offers_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyViewAll = Utils.findRequiredView(source, R.id.emptyview_all, "field 'emptyViewAll'");
    target.emptyViewFavorites = Utils.findRequiredView(source, R.id.emptyview_favorite, "field 'emptyViewFavorites'");
    target.mMultiSpinner = Utils.findRequiredViewAsType(source, R.id.fragment_offers_list_multi_spinner, "field 'mMultiSpinner'", OfferMultiSpinner.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target already null and throws here, so fields are never cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyViewAll = null;
    target.emptyViewFavorites = null;
    target.mMultiSpinner = null;
    target.tabLayout = null;

    // Dropping the reference lets the fragment be collected and marks this binding as used.
    this.target = null;
  }
}
