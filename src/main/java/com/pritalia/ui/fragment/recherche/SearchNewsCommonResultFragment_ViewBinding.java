/*
 * Binds the news search results fragment's list view from its layout, and clears it on unbind. It
 * is valid only between the two calls.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Butter Knife binding for SearchNewsCommonResultFragment, written by hand in the generated style: mList.
 */
public class SearchNewsCommonResultFragment_ViewBinding<T extends SearchNewsCommonResultFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchNewsCommonResultFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The id search_promos_list is the one this layout uses for its list, and the call throws if
    // it is absent or of another type.
    target.mList = Utils.findRequiredViewAsType(source, R.id.search_promos_list, "field 'mList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;

    this.target = null;
  }
}
