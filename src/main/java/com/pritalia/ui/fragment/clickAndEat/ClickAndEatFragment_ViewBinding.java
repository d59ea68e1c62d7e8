/*
 * Binds ClickAndEatFragment's three annotated view fields from an inflated layout and clears them
 * again. The constructor looks up each id in source and fails if the view is missing or of the
 * wrong type. unbind nulls the fields and drops the target.
 */
package com.pritalia.ui.fragment.clickAndEat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

public class ClickAndEatFragment_ViewBinding<T extends ClickAndEatFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ClickAndEatFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mlist = Utils.findRequiredViewAsType(source, R.id.restaurants_list, "field 'mlist'", ParallaxScrollListView.class);
    target.mstickyActionsBarWrapper = Utils.findRequiredViewAsType(source, R.id.actions_sticky_wrapper, "field 'mstickyActionsBarWrapper'", LinearLayout.class);
    target.mstickyActionsBarContainer = Utils.findRequiredViewAsType(source, R.id.actions_sticky_container, "field 'mstickyActionsBarContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mlist = null;
    target.mstickyActionsBarWrapper = null;
    target.mstickyActionsBarContainer = null;

    this.target = null;
  }
}
