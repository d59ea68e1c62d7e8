/*
 * Connects the grid, header and logo fields of SearchProductGridFragment to their views in the
 * given layout, and clears those fields again on unbind.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class SearchProductGridFragment_ViewBinding<T extends SearchProductGridFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchProductGridFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout without one of these ids fails here with a message
    // naming the field.
    target.grid = Utils.findRequiredViewAsType(source, R.id.search_product_all_grid, "field 'grid'", GridViewWithHeaderAndFooter.class);
    target.header = Utils.findRequiredView(source, R.id.search_grid_header, "field 'header'");
    target.logo = Utils.findRequiredViewAsType(source, R.id.search_grid_header_logo, "field 'logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.grid = null;
    target.header = null;
    target.logo = null;

    this.target = null;
  }
}
