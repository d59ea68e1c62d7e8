/*
 * Looks up the six view fields of RestaurantsBudgetFragment by id in the inflated layout and sets
 * them to null again on unbind, keeping the fragment in target between the two calls.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class RestaurantsBudgetFragment_ViewBinding<T extends RestaurantsBudgetFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RestaurantsBudgetFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from the layout or its view has another
    // type, naming the field in the message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.restaurants_list, "field 'listView'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.cheapCB = Utils.findRequiredViewAsType(source, R.id.resto_cheap_cb, "field 'cheapCB'", CheckBox.class);
    target.averageCB = Utils.findRequiredViewAsType(source, R.id.resto_average_cb, "field 'averageCB'", CheckBox.class);
    target.expensiveCB = Utils.findRequiredViewAsType(source, R.id.resto_expensive_cb, "field 'expensiveCB'", CheckBox.class);
    target.resultsTxt = Utils.findRequiredViewAsType(source, R.id.restos_results_txt, "field 'resultsTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails because target is set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.refreshLayout = null;
    target.cheapCB = null;
    target.averageCB = null;
    target.expensiveCB = null;
    target.resultsTxt = null;

    this.target = null;
  }
}
