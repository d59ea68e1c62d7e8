/*
 * Connects CouponingFragment to its inflated layout: the constructor finds the two tab buttons,
 * the list and the empty-state text by id and writes them into the fragment's fields. Clicks on
 * the two buttons go to allOffersClick and myOffersClick; unbind clears the fields and listeners
 * again.
 */
package com.pritalia.ui.fragment.couponing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CouponingFragment_ViewBinding<T extends CouponingFragment> implements Unbinder {
  protected T target;

  private View allOffersView;
  private View myOffersView;

  @UiThread
  public CouponingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each button is looked up once and used for both its field and its click handler; the
    // description names both in the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.couponing_all_offers, "field 'mall' and method 'allOffersClick'");
    target.mall = Utils.castView(view, R.id.couponing_all_offers, "field 'mall'", Button.class);
    allOffersView = view;
    // DebouncingOnClickListener filters rapid repeated clicks on the tab.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allOffersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.couponing_my_offers, "field 'mmine' and method 'myOffersClick'");
    target.mmine = Utils.castView(view, R.id.couponing_my_offers, "field 'mmine'", Button.class);
    myOffersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOffersClick();
      }
    });
    // The list and the empty text need no click wiring, so they are only looked up and cast.
    target.mlist = Utils.findRequiredViewAsType(source, R.id.couponing_offers_list, "field 'mlist'", ListView.class);
    target.mempty = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'mempty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mall = null;
    target.mmine = null;
    target.mlist = null;
    target.mempty = null;

    // Both listeners are removed so the buttons no longer refer to the fragment once it is
    // unbound.
    allOffersView.setOnClickListener(null);
    allOffersView = null;
    myOffersView.setOnClickListener(null);
    myOffersView = null;

    this.target = null;
  }
}
