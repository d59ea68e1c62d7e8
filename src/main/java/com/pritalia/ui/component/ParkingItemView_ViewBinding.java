/*
 * Connects a ParkingItemView to its layout: the constructor finds the zone and place text views in
 * the source view and stores them in the target's fields. unbind clears those fields again, and it
 * can run only once per binding.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ParkingItemView_ViewBinding<T extends ParkingItemView> implements Unbinder {
  protected T target;

  @UiThread
  public ParkingItemView_ViewBinding(T target, View source) {
    this.target = target;

    target.zone = Utils.findRequiredViewAsType(source, R.id.parking_zone, "field 'zone'", TextView.class);
    target.places = Utils.findRequiredViewAsType(source, R.id.parking_place, "field 'places'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.zone = null;
    target.places = null;

    this.target = null;
  }
}
