/*
 * Binds the movie list fragment's recycler view, option footer and swipe-refresh layout from its
 * layout, and clears them on unbind. The fields are non-null only between the constructor and the
 * single allowed unbind.
 */
package com.pritalia.ui.fragment.cinemas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;

/**
 * Butter Knife binding for MovieListFragment, written by hand in the generated style: recyclerView, footer, refreshLayout.
 */
public class MovieListFragment_ViewBinding<T extends MovieListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MovieListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The lookups run in declaration order, and the first missing or mistyped view throws, so
    // later fields stay unset.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footer'", OptionFooterView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once target is null the binding is spent, and calling unbind again is an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.footer = null;
    target.refreshLayout = null;

    // Dropping the reference lets the fragment be collected even if this binding object is still
    // held.
    this.target = null;
  }
}
