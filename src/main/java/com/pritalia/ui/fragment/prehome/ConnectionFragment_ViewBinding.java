/*
 * Connects the three social login buttons in the fragment's layout to facebookClick, twitterClick
 * and googleClick. It keeps each view so unbind can detach its listener. The constructor must run
 * on the UI thread. Each findRequiredView call fails with an exception if the layout lacks that
 * id, and the description string names the handler in the message.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ConnectionFragment_ViewBinding<T extends ConnectionFragment> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  protected T target;

  private View view2131625006;

  private View view2131625007;

  private View view2131625008;

  @UiThread
  public ConnectionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.form_facebook_button, "method 'facebookClick'");
    view2131625006 = view;
    // The debouncing listener drops taps that arrive before the previous click has been processed,
    // so a quick double tap starts one login, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_twitter_button, "method 'twitterClick'");
    view2131625007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.twitterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_google_button, "method 'googleClick'");
    view2131625008 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    view2131625006.setOnClickListener(null);
    view2131625006 = null;
    view2131625007.setOnClickListener(null);
    view2131625007 = null;
    view2131625008.setOnClickListener(null);
    view2131625008 = null;

    target = null;
  }
}
