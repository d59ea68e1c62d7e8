package com.pritalia.ui.fragment.services;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Binds the fenvenex field's click to fenvenexClick and removes it on unbind.
 */
public class ServicesSpaceFragment_ViewBinding<T extends ServicesSpaceFragment> extends ServicesSpaceAbstractFragment_ViewBinding<T> {
  private View view2131624739;

  @UiThread
  public ServicesSpaceFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.services_space_fenvenex_edittext, "method 'fenvenexClick'");
    view2131624739 = view;
    // The debouncing listener drops taps that follow in quick succession, so the fenvenex fragment
    // is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fenvenexClick();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    // Clearing the listener drops its reference to the fragment after unbind.
    view2131624739.setOnClickListener(null);
    view2131624739 = null;
  }
}
