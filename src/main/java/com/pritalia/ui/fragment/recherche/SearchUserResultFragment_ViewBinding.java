/*
 * Binds the user search results fragment's list view from its layout, and clears it on unbind. The
 * field is valid only between the two calls.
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
 * Butter Knife binding for SearchUserResultFragment, written by hand in the generated style: mListView.
 */
public class SearchUserResultFragment_ViewBinding<T extends SearchUserResultFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchUserResultFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming mListView, if search_common_list is absent or is not a ListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.search_common_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    this.target = null;
  }
}
