/*
 * Binds the restaurants list fragment's view pager from its layout, and clears it on unbind. The
 * field holds the pager only between the two calls.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for RestaurantsListFragment, written by hand in the generated style: viewPager.
 */
public class RestaurantsListFragment_ViewBinding<T extends RestaurantsListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RestaurantsListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if restos_list_pager is absent or is not a ViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.restos_list_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;

    this.target = null;
  }
}
