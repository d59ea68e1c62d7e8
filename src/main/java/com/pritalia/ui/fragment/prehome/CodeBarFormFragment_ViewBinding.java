/*
 * Connects a CodeBarFormFragment to its inflated view: the constructor looks up the required
 * code-bar field and button and sends each debounced button tap to buttonClick(), and unbind()
 * releases all of it.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for CodeBarFormFragment, written by hand in the generated style: mcodebar, buttonClick().
 */
public class CodeBarFormFragment_ViewBinding<T extends CodeBarFormFragment> implements Unbinder {
  protected T target;

  private View buttonClickView;

  @UiThread
  public CodeBarFormFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mcodebar = Utils.findRequiredViewAsType(source, R.id.prehome_codebar_form_codeBar, "field 'mcodebar'", EditText.class);
    view = Utils.findRequiredView(source, R.id.prehome_codebar_form_button, "method 'buttonClick'");
    buttonClickView = view;
    // A tap is dropped while an earlier bound click's re-enable is still waiting on the main
    // looper.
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
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mcodebar = null;

    // Removing the listener drops its reference to target.
    buttonClickView.setOnClickListener(null);
    buttonClickView = null;

    this.target = null;
  }
}
