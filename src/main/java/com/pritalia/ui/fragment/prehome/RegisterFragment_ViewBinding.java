/*
 * Connects RegisterFragment's views and click handlers to the inflated layout, on top of what
 * ConnectionFragment_ViewBinding binds, and releases them in unbind. Each lookup uses a
 * findRequired call, so a layout missing one of these ids fails at bind time rather than leaving a
 * null field.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class RegisterFragment_ViewBinding<T extends RegisterFragment> extends ConnectionFragment_ViewBinding<T> {
  private View viewEmailButton;
  private View viewCardButton;

  @UiThread
  public RegisterFragment_ViewBinding(final T target, View source) {
    super(target, source);

    target.msection = Utils.findRequiredViewAsType(source, R.id.form_login_section, "field 'msection'", LinearLayout.class);
    target.msubtitle = Utils.findRequiredViewAsType(source, R.id.form_subtitle, "field 'msubtitle'", TextView.class);
    target.minput = Utils.findRequiredViewAsType(source, R.id.form_email_register_input, "field 'minput'", EditText.class);
    target.merror = Utils.findRequiredViewAsType(source, R.id.form_error, "field 'merror'", TextView.class);
    View view;
    // The email button is looked up once and serves both as the mbutton field and as the click
    // source for emailClick. The debouncing listener drops repeated taps that arrive in quick
    // succession.
    view = Utils.findRequiredView(source, R.id.form_email_button, "field 'mbutton' and method 'emailClick'");
    target.mbutton = Utils.castView(view, R.id.form_email_button, "field 'mbutton'", TextView.class);
    viewEmailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_card_button, "method 'cardClick'");
    viewCardButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cardClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind() runs, so the fields below are cleared on the same
    // fragment the parent releases.
    T target = this.target;

    super.unbind();

    target.msection = null;
    target.msubtitle = null;
    target.minput = null;
    target.merror = null;
    target.mbutton = null;

    viewEmailButton.setOnClickListener(null);
    viewEmailButton = null;
    viewCardButton.setOnClickListener(null);
    viewCardButton = null;
  }
}
