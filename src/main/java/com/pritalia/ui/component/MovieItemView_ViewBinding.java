/*
 * Finds the five views of a MovieItemView by id, including its HtmlTextView title, and assigns
 * them to its fields; unbind sets them to null. Each lookup throws if its id is missing or the
 * view has another type.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class MovieItemView_ViewBinding<T extends MovieItemView> implements Unbinder {
  protected T target;

  @UiThread
  public MovieItemView_ViewBinding(T target, View source) {
    this.target = target;

    target.visual = Utils.findRequiredViewAsType(source, R.id.visualImageView, "field 'visual'", ImageView.class);
    // The title must be an HtmlTextView in the layout, or this lookup fails.
    target.title = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'title'", HtmlTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'description'", TextView.class);
    target.nextSession = Utils.findRequiredViewAsType(source, R.id.nextTextView, "field 'nextSession'", TextView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.scheduleTextView, "field 'schedule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.visual = null;
    target.title = null;
    target.description = null;
    target.nextSession = null;
    target.schedule = null;

    this.target = null;
  }
}
