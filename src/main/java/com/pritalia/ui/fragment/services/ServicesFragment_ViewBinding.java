/*
 * Wires the fragment's view fields and button clicks to its layout. The constructor looks up the
 * list and video views and routes clicks on the go and call buttons to launchPlanFragment and
 * launchCallDialog. It keeps the two button views so that unbind can remove their listeners and
 * clear the fragment's fields.
 */
package com.pritalia.ui.fragment.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ServicesFragment_ViewBinding<T extends ServicesFragment> implements Unbinder {
  protected T target;

  private View view2131624731;

  private View view2131624730;

  @UiThread
  public ServicesFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the view is missing or has another type, and names the
    // field in its message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.menu_listView, "field 'listView'", ListView.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.video_service, "field 'video'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.goButton, "method 'launchPlanFragment'");
    view2131624731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchPlanFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.callButton, "method 'launchCallDialog'");
    view2131624730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchCallDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.video = null;

    view2131624731.setOnClickListener(null);
    view2131624731 = null;
    view2131624730.setOnClickListener(null);
    view2131624730 = null;

    this.target = null;
  }
}
