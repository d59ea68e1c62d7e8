/*
 * Assigns the fragment's listView and footerView from views found by id under the given root, and
 * sets them back to null on unbind. findRequiredViewAsType throws when a view is missing or of the
 * wrong type.
 */
package com.pritalia.ui.fragment.actus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;

public class NewsDetailFragment_ViewBinding<T extends NewsDetailFragment> implements Unbinder {
  protected T target;

  @UiThread
  public NewsDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.actudetailfrag, "field 'listView'", ListView.class);
    target.footerView = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footerView'", OptionFooterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind clears target at its end, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.footerView = null;

    this.target = null;
  }
}
