/*
 * Binds WebviewFragment's WebView, loader and confirm button, routing button taps through a
 * debouncing listener to confirmClick, and clears them again in unbind.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class WebviewFragment_ViewBinding<T extends WebviewFragment> implements Unbinder {
  protected T target;

  private View viewConfirmButton;

  @UiThread
  public WebviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mwebview = Utils.findRequiredViewAsType(source, R.id.prehome_webview, "field 'mwebview'", WebView.class);
    target.mloader = Utils.findRequiredViewAsType(source, R.id.prehome_loader, "field 'mloader'", ProgressBar.class);
    View view;
    // The confirm button is looked up once and serves both as the mbutton field and as the click
    // source. The cast throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.prehome_confirm_button, "field 'mbutton' and method 'confirmClick'");
    target.mbutton = Utils.castView(view, R.id.prehome_confirm_button, "field 'mbutton'", Button.class);
    viewConfirmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is set to null only at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mwebview = null;
    target.mloader = null;
    target.mbutton = null;

    viewConfirmButton.setOnClickListener(null);
    viewConfirmButton = null;

    this.target = null;
  }
}
