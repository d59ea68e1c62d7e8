/*
 * Binds the alphabetical store list fragment's refresh layout, filter text field and list view
 * from its layout, and nulls them on unbind. The fields hold views only between these two calls.
 */
package com.pritalia.ui.fragment.boutiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for StoreAlphabeticalFragment, written by hand in the generated style: refreshLayout, listFilter, listView.
 */
public class StoreAlphabeticalFragment_ViewBinding<T extends StoreAlphabeticalFragment> implements Unbinder {
  protected T target;

  @UiThread
  public StoreAlphabeticalFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The refresh_layout and list_filter ids also appear in other bindings here, so each
    // fragment's own layout must define them.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.listFilter = Utils.findRequiredViewAsType(source, R.id.list_filter, "field 'listFilter'", EditText.class);
    // Throws if boutiques_list_lv is absent or is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.boutiques_list_lv, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.listFilter = null;
    target.listView = null;

    this.target = null;
  }
}
