/*
 * Fills the four ResizeTextView fields of an InformationsFragment from a view tree and clears them
 * again. The constructor looks up each id with findRequiredViewAsType. That call fails when a view
 * is missing or has the wrong type, and its message names the field. unbind nulls the fields and
 * the target.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.utils.ResizeTextView;

public class InformationsFragment_ViewBinding<T extends InformationsFragment> implements Unbinder {
  /**
   * Held until unbind; null marks bindings already cleared.
   */
  protected T target;

  @UiThread
  public InformationsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.address = Utils.findRequiredViewAsType(source, R.id.txt_infos_adresse, "field 'address'", ResizeTextView.class);
    target.addressCenter = Utils.findRequiredViewAsType(source, R.id.txt_infos_adresse_centre, "field 'addressCenter'", ResizeTextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.txt_infos_telephone, "field 'phone'", ResizeTextView.class);
    target.phoneCenter = Utils.findRequiredViewAsType(source, R.id.txt_infos_telephone_centre, "field 'phoneCenter'", ResizeTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing a fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.address = null;
    target.addressCenter = null;
    target.phone = null;
    target.phoneCenter = null;

    this.target = null;
  }
}
