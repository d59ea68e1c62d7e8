/*
 * Binds CodeBarScannerFragment's layout. The constructor looks up the required preview container
 * and both form buttons, and attaches debounced click listeners that call registerFormClick and
 * codeFormClick. It keeps the button views so unbind can later remove their listeners. unbind
 * clears the field, the listeners and the target, and a second call throws.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CodeBarScannerFragment_ViewBinding<T extends CodeBarScannerFragment> implements Unbinder {
  protected T target;

  private View view2131624948;

  private View view2131624938;

  @UiThread
  public CodeBarScannerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks this id or the view is not a FrameLayout,
    // naming the field in the message.
    target.mcameraPreview = Utils.findRequiredViewAsType(source, R.id.prehome_codebar_camera_preview, "field 'mcameraPreview'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.prehome_register_form_button, "method 'registerFormClick'");
    view2131624948 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerFormClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.prehome_codebar_form_button, "method 'codeFormClick'");
    view2131624938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.codeFormClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null target marks an earlier unbind, so unbinding twice fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mcameraPreview = null;

    // Listeners are removed because they hold the target fragment.
    view2131624948.setOnClickListener(null);
    view2131624948 = null;
    view2131624938.setOnClickListener(null);
    view2131624938 = null;

    this.target = null;
  }
}
