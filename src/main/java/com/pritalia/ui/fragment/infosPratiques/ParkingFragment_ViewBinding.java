/*
 * Binds the parking fragment's list view and swipe-refresh layout from its inflated layout, and
 * nulls both on unbind. Those fields hold views only between the two calls.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for ParkingFragment, written by hand in the generated style: listView, refreshLayout.
 */
public class ParkingFragment_ViewBinding<T extends ParkingFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ParkingFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming the field, if parking_listView is missing or is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.parking_listView, "field 'listView'", ListView.class);
    // refresh_layout is the same id used by several other screens' bindings, so it must be present
    // in this fragment's layout too.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.refreshLayout = null;

    this.target = null;
  }
}
