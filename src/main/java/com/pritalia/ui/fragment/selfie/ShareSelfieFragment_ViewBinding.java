/*
 * ButterKnife view binding for ShareSelfieFragment. The constructor finds the three share views in
 * source and attaches debounced click listeners that call the matching methods. unbind removes
 * those listeners and clears every reference. findRequiredView throws when a view is missing, and
 * the description string names the bound method in that message.
 */
package com.pritalia.ui.fragment.selfie;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ShareSelfieFragment_ViewBinding<T extends ShareSelfieFragment> implements Unbinder {
  protected T target;

  /**
   * Each bound view is kept so unbind can detach its listener.
   */
  private View view2131624719;

  private View view2131624718;

  private View view2131624720;

  @UiThread
  public ShareSelfieFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fragment_selfie_share_instagram, "method 'shareInstagram'");
    view2131624719 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareInstagram();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_selfie_share_facebook, "method 'shareFacebook'");
    view2131624718 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_selfie_share_message, "method 'shareMessage'");
    view2131624720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMessage();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");



    view2131624719.setOnClickListener(null);
    view2131624719 = null;
    view2131624718.setOnClickListener(null);
    view2131624718 = null;
    view2131624720.setOnClickListener(null);
    view2131624720 = null;

    this.target = null;
  }
}
