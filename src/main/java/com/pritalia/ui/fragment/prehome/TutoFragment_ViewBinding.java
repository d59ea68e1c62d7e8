/*
 * Binds TutoFragment's pager, indicator, title and subtitle lists and its three buttons to the
 * inflated layout, and releases them in unbind. It is created through ButterKnife.bind in
 * afterSetContentView, and each lookup throws if its id is absent from the layout.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.viewpagerindicator.CirclePageIndicator;

public class TutoFragment_ViewBinding<T extends TutoFragment> implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields. It is set to null at the end of unbind, which
   * also marks the bindings as cleared.
   */
  protected T target;

  private View viewRegisterButton;
  private View viewLoginButton;
  private View viewLaterButton;

  @UiThread
  public TutoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mpager = Utils.findRequiredViewAsType(source, R.id.tuto_pager, "field 'mpager'", ViewPager.class);
    target.mcircles = Utils.findRequiredViewAsType(source, R.id.tuto_circles, "field 'mcircles'", CirclePageIndicator.class);
    view = Utils.findRequiredView(source, R.id.tuto_btn_register, "method 'registerClick'");
    viewRegisterButton = view;
    // Each button gets a debouncing listener that forwards to the matching fragment method, so
    // rapid repeated taps do not fire it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tuto_btn_login, "method 'loginClick'");
    viewLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tuto_btn_later, "method 'laterClick'");
    viewLaterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.laterClick();
      }
    });
    // List order follows ids 1 to 3 and has to match pager positions, because TutoFragment indexes
    // these lists by page number.
    target.mtitles = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tuto_title1, "field 'mtitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tuto_title2, "field 'mtitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tuto_title3, "field 'mtitles'", TextView.class));
    target.msubtitles = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tuto_subtitle1, "field 'msubtitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tuto_subtitle2, "field 'msubtitles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tuto_subtitle3, "field 'msubtitles'", TextView.class));
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws instead of doing nothing, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mpager = null;
    target.mcircles = null;
    target.mtitles = null;
    target.msubtitles = null;

    // Listeners are detached so the views no longer hold references back to the fragment.
    viewRegisterButton.setOnClickListener(null);
    viewRegisterButton = null;
    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
    viewLaterButton.setOnClickListener(null);
    viewLaterButton = null;

    this.target = null;
  }
}
