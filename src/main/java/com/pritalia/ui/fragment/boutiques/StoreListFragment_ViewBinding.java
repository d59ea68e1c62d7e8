/*
 * Binds the pager and tab indicator of a store list layout into a StoreListFragment's fields by
 * id, and nulls them on unbind. A missing or mistyped view fails while binding.
 */
package com.pritalia.ui.fragment.boutiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.viewpagerindicator.TabPageIndicator;

public class StoreListFragment_ViewBinding<T extends StoreListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public StoreListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.boutiques_list_pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.boutiques_list_pager_indicator, "field 'indicator'", TabPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is dropped after the first unbind, so calling it twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.indicator = null;

    this.target = null;
  }
}
