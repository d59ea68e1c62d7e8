/*
 * Links the fragment's list and progress-bar fields to the views with those ids in the source
 * view, and fails if a view is missing or has the wrong type. unbind sets both fields to null and
 * drops the target.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class SearchCommonResultFragment_ViewBinding<T extends SearchCommonResultFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchCommonResultFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.search_common_list, "field 'mList'", ListView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.search_common_progressbar, "field 'mProgressBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;
    target.mProgressBar = null;

    this.target = null;
  }
}
