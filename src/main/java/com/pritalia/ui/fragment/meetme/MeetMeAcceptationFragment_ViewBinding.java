/*
 * Connects MeetMeAcceptationFragment to its layout: the constructor looks up four views by id into
 * the fragment's fields and attaches click listeners that call cguClick, denyClick, acceptClick
 * and closeCguClick. unbind reverses every step, and a second call to it throws. The constructor
 * needs the layout to contain every id, since each lookup is a required one.
 */
package com.pritalia.ui.fragment.meetme;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class MeetMeAcceptationFragment_ViewBinding<T extends MeetMeAcceptationFragment> implements Unbinder {
  protected T target;

  /**
   * Each of these four fields holds a view given a click listener, so unbind can detach it.
   */
  private View view2131624802;

  private View view2131624800;

  private View view2131624801;

  private View view2131624799;

  @UiThread
  public MeetMeAcceptationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mimage = Utils.findRequiredViewAsType(source, R.id.meetme_bluetooth_image, "field 'mimage'", ImageView.class);
    target.mtext = Utils.findRequiredViewAsType(source, R.id.meetme_bluetooth_text, "field 'mtext'", TextView.class);
    // The terms link is both a field and a click target, so it is found once as a plain View, cast
    // to TextView for the field, then given the listener.
    view = Utils.findRequiredView(source, R.id.meetme_cgu, "field 'mlink' and method 'cguClick'");
    target.mlink = Utils.castView(view, R.id.meetme_cgu, "field 'mlink'", TextView.class);
    view2131624802 = view;
    // Debouncing filters rapid repeat taps, so a double tap on accept does not start two
    // disclaimer requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cguClick();
      }
    });
    target.mcgu = Utils.findRequiredViewAsType(source, R.id.meetme_cgu_text, "field 'mcgu'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.meetme_deny, "method 'denyClick'");
    view2131624800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.denyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.meetme_accept, "method 'acceptClick'");
    view2131624801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.meetme_close_cgu, "method 'closeCguClick'");
    view2131624799 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeCguClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so this check makes a second call fail instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the view references lets the views be collected once the fragment's view is gone,
    // even while the fragment itself lives on.
    target.mimage = null;
    target.mtext = null;
    target.mlink = null;
    target.mcgu = null;

    view2131624802.setOnClickListener(null);
    view2131624802 = null;
    view2131624800.setOnClickListener(null);
    view2131624800 = null;
    view2131624801.setOnClickListener(null);
    view2131624801 = null;
    view2131624799.setOnClickListener(null);
    view2131624799 = null;

    this.target = null;
  }
}
