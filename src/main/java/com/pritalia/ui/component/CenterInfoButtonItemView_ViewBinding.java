/*
 * Binder that fills the target's layout, icon, title and description fields by id from the source
 * view. Unbind nulls them again, and it can only be called once.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * ButterKnife binding for CenterInfoButtonItemView; all ids are required in center_info_button.
 */
public class CenterInfoButtonItemView_ViewBinding<T extends CenterInfoButtonItemView> implements Unbinder {
  protected T target;

  @UiThread
  public CenterInfoButtonItemView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of the four ids, or holding a view of
    // another class, fails here rather than later with a null field.
    target.layout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'layout'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.icon = null;
    target.title = null;
    target.description = null;

    // Dropping the target last means the binder holds no reference to the view after unbind.
    this.target = null;
  }
}
