/*
 * Connects the fields of ServicesSpaceAbstractFragment to views found under a given root view. The
 * constructor fills the fields and unbind sets them back to null. Dropping the target reference
 * lets unbind run only once.
 */
package com.pritalia.ui.fragment.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

/**
 * Binds the fields of ServicesSpaceAbstractFragment; every view is required except the Fenvenex
 * footer, which is optional and may stay null.
 */
public class ServicesSpaceAbstractFragment_ViewBinding<T extends ServicesSpaceAbstractFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ServicesSpaceAbstractFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type; findOptionalViewAsType returns null when the id is missing.
    target.mlist = Utils.findRequiredViewAsType(source, R.id.services_space_list, "field 'mlist'", ParallaxScrollListView.class);
    target.mstickyActionsBarWrapper = Utils.findRequiredViewAsType(source, R.id.services_space_actions_sticky_wrapper, "field 'mstickyActionsBarWrapper'", LinearLayout.class);
    target.mstickyActionsBarContainer = Utils.findRequiredViewAsType(source, R.id.services_space_actions_sticky_container, "field 'mstickyActionsBarContainer'", LinearLayout.class);
    target.minstaplyFooter = Utils.findOptionalViewAsType(source, R.id.services_space_fenvenex_layout, "field 'minstaplyFooter'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mlist = null;
    target.mstickyActionsBarWrapper = null;
    target.mstickyActionsBarContainer = null;
    target.minstaplyFooter = null;

    this.target = null;
  }
}
