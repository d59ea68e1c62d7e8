/*
 * Binds the art fragment's list view from its layout, and nulls it on unbind. It is usable only
 * between the two calls.
 */
package com.pritalia.ui.fragment.smartart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for SmartArtFragment, written by hand in the generated style: mlist.
 */
public class SmartArtFragment_ViewBinding<T extends SmartArtFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SmartArtFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if smartart_list is missing or is not a ListView.
    target.mlist = Utils.findRequiredViewAsType(source, R.id.smartart_list, "field 'mlist'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mlist = null;

    this.target = null;
  }
}
