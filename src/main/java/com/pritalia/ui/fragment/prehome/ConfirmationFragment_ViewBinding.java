/*
 * Binds ConfirmationFragment's layout: the user name text and the card image as required fields,
 * plus a debounced confirm button listener that calls buttonClick. The button view is kept so
 * unbind can remove its listener. unbind clears both fields and the target, and a second call
 * throws.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ConfirmationFragment_ViewBinding<T extends ConfirmationFragment> implements Unbinder {
  protected T target;

  private View view2131624955;

  @UiThread
  public ConfirmationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type.
    target.muser = Utils.findRequiredViewAsType(source, R.id.prehome_confirm_user, "field 'muser'", TextView.class);
    target.mcard = Utils.findRequiredViewAsType(source, R.id.prehome_confirm_card, "field 'mcard'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.prehome_confirm_button, "method 'buttonClick'");
    view2131624955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.muser = null;
    target.mcard = null;

    // The listener is removed because it holds the fragment.
    view2131624955.setOnClickListener(null);
    view2131624955 = null;

    this.target = null;
  }
}
