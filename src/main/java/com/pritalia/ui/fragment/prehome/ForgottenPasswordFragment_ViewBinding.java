/*
 * Injects memail and merror into the fragment and connects the forgotten-password button to
 * forgotClick. These fields are non-null only between this constructor and unbind. A missing view
 * id makes the constructor throw, and the message names the field or method.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ForgottenPasswordFragment_ViewBinding<T extends ForgottenPasswordFragment> implements Unbinder {
  protected T target;

  private View view2131624959;

  @UiThread
  public ForgottenPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.memail = Utils.findRequiredViewAsType(source, R.id.form_email_forgotten, "field 'memail'", EditText.class);
    target.merror = Utils.findRequiredViewAsType(source, R.id.form_error_forgotten, "field 'merror'", TextView.class);
    view = Utils.findRequiredView(source, R.id.form_password_forgotten, "method 'forgotClick'");
    view2131624959 = view;
    // The debouncing listener ignores rapid repeat taps, so one burst of taps sends at most one
    // reset request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the check and the field clearing use one reference; a second unbind
    // throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these are nulled, any forgotClick that still runs would fail when it reads memail.
    target.memail = null;
    target.merror = null;

    view2131624959.setOnClickListener(null);
    view2131624959 = null;

    this.target = null;
  }
}
