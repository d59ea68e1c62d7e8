/*
 * Binder that fills the target's listView from account_view as a ParallaxScrollListView and clears
 * it on unbind. The lookup is required, so a layout without that id, or with a view of another
 * class there, throws.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.widget.ParallaxScrollListView;

/**
 * Butter Knife binding for AccountFragment, written by hand in the generated style: listView.
 */
public class AccountFragment_ViewBinding<T extends AccountFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AccountFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.account_view, "field 'listView'", ParallaxScrollListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;

    this.target = null;
  }
}
