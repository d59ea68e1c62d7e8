/*
 * Binds the localisation settings fragment's one list view from its inflated layout, and clears it
 * again on unbind. The field is valid only between the constructor and unbind, which may run once.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for LocalisationSettingsFragment, written by hand in the generated style: listView.
 */
public class LocalisationSettingsFragment_ViewBinding<T extends LocalisationSettingsFragment> implements Unbinder {
  /**
   * Fragment that receives the view; it becomes null on unbind, which marks this binding as spent.
   */
  protected T target;

  @UiThread
  public LocalisationSettingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // This throws if the layout has no settingsList view, or if that view is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.settingsList, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;

    this.target = null;
  }
}
