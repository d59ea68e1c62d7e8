/*
 * Connects the menu fragment to its layout. The constructor looks up four views by id in the given
 * root and stores them in the fragment's fields, and unbind clears those fields so the fragment no
 * longer holds the views.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.viewpagerindicator.CirclePageIndicator;

public class RestaurantMenuFragment_ViewBinding<T extends RestaurantMenuFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RestaurantMenuFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type.
    target.visualLayout = Utils.findRequiredViewAsType(source, R.id.resto_menu_visual_rl, "field 'visualLayout'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.resto_menu_visual_vp, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.resto_menu_visual_cpi, "field 'pageIndicator'", CirclePageIndicator.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.resto_menu_lv, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.visualLayout = null;
    target.viewPager = null;
    target.pageIndicator = null;
    target.listView = null;

    this.target = null;
  }
}
