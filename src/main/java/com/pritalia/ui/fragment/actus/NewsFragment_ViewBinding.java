/*
 * Fills the news fragment's four view fields from its inflated layout: the recycler list, the
 * multi spinner, the frame around it and the swipe-refresh layout. Unbind sets them to null again.
 * The fields are usable only between construction and unbind, and unbind may run once.
 */
package com.pritalia.ui.fragment.actus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.MultiSpinner;

/**
 * Butter Knife binding for NewsFragment, written by hand in the generated style: lv, spinner, multiSpinnerLayout, refreshLayout.
 */
public class NewsFragment_ViewBinding<T extends NewsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NewsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source or the view there has another type, so a
    // layout that drops one fails at bind time rather than on first use.
    target.lv = Utils.findRequiredViewAsType(source, R.id.actus_listView, "field 'lv'", RecyclerView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.multi_spinner, "field 'spinner'", MultiSpinner.class);
    target.multiSpinnerLayout = Utils.findRequiredViewAsType(source, R.id.multi_spinnerLayout, "field 'multiSpinnerLayout'", FrameLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field lets the view tree be collected while the fragment object lives on.
    target.lv = null;
    target.spinner = null;
    target.multiSpinnerLayout = null;
    target.refreshLayout = null;

    // Cleared last, so the null check above is what turns a repeated unbind into an exception.
    this.target = null;
  }
}
