/*
 * Adds two button handlers on top of the plan fragment's bindings: btn_ok calls confirmPlace and
 * btn_cancel calls cancelPlace. The parent binding runs first in the constructor. unbind also
 * calls the parent first, then detaches and clears these two buttons.
 */
package com.pritalia.ui.fragment.smartpark;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.fragment.plan.PlanFragment_ViewBinding;

public class SmartParkFragment_ViewBinding<T extends SmartParkFragment> extends PlanFragment_ViewBinding<T> {
  private View btnOkView;

  private View btnCancelView;

  @UiThread
  public SmartParkFragment_ViewBinding(final T target, View source) {
    // The plan bindings must be set up first because this class only adds to them.
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'confirmPlace'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmPlace();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancelPlace'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelPlace();
      }
    });
  }

  @Override
  public void unbind() {
    // The parent unbind runs before the two extra buttons are released. Their listeners are then
    // removed so they stop holding the target.
    super.unbind();

    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
