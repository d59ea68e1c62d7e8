/*
 * Binds CodeBarValidationFragment's layout: the date and email fields, the submit button and the
 * back button. The submit view serves as the mbutton field and also as the buttonClick target, so
 * one lookup is cast to Button and kept for unbind. Both buttons get debounced listeners. unbind
 * nulls the fields, removes the listeners and drops the target, and throws if called a second
 * time.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CodeBarValidationFragment_ViewBinding<T extends CodeBarValidationFragment> implements Unbinder {
  protected T target;

  private View view2131624951;

  private View view2131624939;

  @UiThread
  public CodeBarValidationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mdate = Utils.findRequiredViewAsType(source, R.id.prehome_codebar_validation_date, "field 'mdate'", EditText.class);
    target.memail = Utils.findRequiredViewAsType(source, R.id.prehome_codebar_validation_email, "field 'memail'", EditText.class);
    // The lookup message names both uses of this view, so a missing id reports the field and the
    // method together.
    view = Utils.findRequiredView(source, R.id.prehome_codebar_validation_button, "field 'mbutton' and method 'buttonClick'");
    // castView throws if the view found is not a Button.
    target.mbutton = Utils.castView(view, R.id.prehome_codebar_validation_button, "field 'mbutton'", Button.class);
    view2131624951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    view2131624939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mdate = null;
    target.memail = null;
    target.mbutton = null;

    // Listeners are removed because their anonymous classes hold the fragment.
    view2131624951.setOnClickListener(null);
    view2131624951 = null;
    view2131624939.setOnClickListener(null);
    view2131624939 = null;

    this.target = null;
  }
}
