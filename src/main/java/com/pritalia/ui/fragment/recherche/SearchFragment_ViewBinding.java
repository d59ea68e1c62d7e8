/*
 * Binds SearchFragment's views: the constructor looks up each of the seven @BindView ids in the
 * inflated view and assigns the matching field, failing with a message naming the field when a
 * view is missing or of the wrong type. unbind sets those fields back to null and can run only
 * once.
 */
package com.pritalia.ui.fragment.recherche;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Assigns the fields directly, which works because they are package-private in SearchFragment and
 * this class is in the same package.
 */
public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SearchFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mResultcontainer = Utils.findRequiredViewAsType(source, R.id.search_result_container, "field 'mResultcontainer'", ViewPager.class);
    target.mTabHost = Utils.findRequiredViewAsType(source, R.id.search_tabhost, "field 'mTabHost'", TabHost.class);
    target.historyView = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'historyView'", ListView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.search_main_icon, "field 'icon'", ImageView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.search_main_text, "field 'tips'", TextView.class);
    target.inProgress = Utils.findRequiredViewAsType(source, R.id.search_inprogress, "field 'inProgress'", TextView.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.search_tab_scrollview, "field 'horizontalScrollView'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mResultcontainer = null;
    target.mTabHost = null;
    target.historyView = null;
    target.icon = null;
    target.tips = null;
    target.inProgress = null;
    target.horizontalScrollView = null;

    this.target = null;
  }
}
