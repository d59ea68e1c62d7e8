/*
 * Binds the services fragment's list view from its layout, and clears it on unbind. The field is
 * valid only between the two calls.
 */
package com.pritalia.ui.fragment.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for ServicesSpaceButtonsFragment, written by hand in the generated style: mlist.
 */
public class ServicesSpaceButtonsFragment_ViewBinding<T extends ServicesSpaceButtonsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ServicesSpaceButtonsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming mlist, if services_space_info_list is missing or is not a ListView.
    target.mlist = Utils.findRequiredViewAsType(source, R.id.services_space_info_list, "field 'mlist'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mlist = null;

    this.target = null;
  }
}
