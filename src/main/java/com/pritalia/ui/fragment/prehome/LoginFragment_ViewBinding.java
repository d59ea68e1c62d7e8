/*
 * Extends the connection-screen binding with the login fragment's views. It binds six fields and
 * attaches emailClick and forgotClick to two views. The constructor lets the superclass bind its
 * part first. unbind also runs the superclass first, then nulls these six fields and detaches both
 * listeners through a target reference taken before super.unbind.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class LoginFragment_ViewBinding<T extends LoginFragment> extends ConnectionFragment_ViewBinding<T> {
  private View view2131625020;

  private View view2131624959;

  @UiThread
  public LoginFragment_ViewBinding(final T target, View source) {
    // The superclass binds its own views before any line below runs, so the order of binding
    // mirrors the order in unbind.
    super(target, source);

    target.msection = Utils.findRequiredViewAsType(source, R.id.form_register_section, "field 'msection'", LinearLayout.class);
    target.msubtitle = Utils.findRequiredViewAsType(source, R.id.form_subtitle, "field 'msubtitle'", TextView.class);
    target.memail = Utils.findRequiredViewAsType(source, R.id.form_email_login_input, "field 'memail'", EditText.class);
    target.mpassword = Utils.findRequiredViewAsType(source, R.id.form_password_login_input, "field 'mpassword'", EditText.class);
    target.mEmailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_email_login_text_input_layout, "field 'mEmailTextInputLayout'", TextInputLayout.class);
    target.mPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_password_login_text_input_layout, "field 'mPasswordTextInputLayout'", TextInputLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.form_login_button, "method 'emailClick'");
    view2131625020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_password_forgotten, "method 'forgotClick'");
    view2131624959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind, so this method still holds the fragment even if the superclass
    // clears its stored target.
    T target = this.target;

    super.unbind();

    target.msection = null;
    target.msubtitle = null;
    target.memail = null;
    target.mpassword = null;
    target.mEmailTextInputLayout = null;
    target.mPasswordTextInputLayout = null;

    // Both listeners are removed, so neither view keeps the fragment reachable through its
    // anonymous handler.
    view2131625020.setOnClickListener(null);
    view2131625020 = null;
    view2131624959.setOnClickListener(null);
    view2131624959 = null;
  }
}
