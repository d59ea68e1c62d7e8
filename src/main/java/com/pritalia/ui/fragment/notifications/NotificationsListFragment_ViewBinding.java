/*
 * Connects NotificationsListFragment's list and empty-text fields to views in an inflated layout,
 * and clears them again on unbind.
 */
package com.pritalia.ui.fragment.notifications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class NotificationsListFragment_ViewBinding<T extends NotificationsListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NotificationsListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has a different class; the
    // quoted field name goes into that error message.
    target.mlist = Utils.findRequiredViewAsType(source, R.id.notification_list, "field 'mlist'", ListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.notification_emptyView, "field 'emptyView'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mlist = null;
    target.emptyView = null;

    this.target = null;
  }
}
