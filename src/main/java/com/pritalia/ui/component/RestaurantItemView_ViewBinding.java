/*
 * Connects a RestaurantItemView to its layout. The constructor looks up seven views by id in the
 * source view, checks each one against the expected widget type and writes it into the target's
 * fields. unbind sets those same fields back to null and forgets the target, so a binding can be
 * undone only once.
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

public class RestaurantItemView_ViewBinding<T extends RestaurantItemView> implements Unbinder {
  protected T target;

  @UiThread
  public RestaurantItemView_ViewBinding(T target, View source) {
    this.target = target;

    // Each quoted name goes into the error raised when the id is missing or has another type, so a
    // layout lacking any of these views fails at bind time.
    target.title = Utils.findRequiredViewAsType(source, R.id.resto_item_txtTitle, "field 'title'", TextView.class);
    target.areaLevel = Utils.findRequiredViewAsType(source, R.id.resto_item_txtLevel, "field 'areaLevel'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.resto_item_iv, "field 'image'", ImageView.class);
    target.bandeauFid = Utils.findRequiredViewAsType(source, R.id.bandeau_fid, "field 'bandeauFid'", TextView.class);
    target.clickAndEat = Utils.findRequiredViewAsType(source, R.id.resto_click_and_eat, "field 'clickAndEat'", LinearLayout.class);
    target.clickAndEatLogo = Utils.findRequiredViewAsType(source, R.id.resto_click_and_eat_logo, "field 'clickAndEatLogo'", ImageView.class);
    target.clickAndEatText = Utils.findRequiredViewAsType(source, R.id.resto_click_and_eat_text, "field 'clickAndEatText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.areaLevel = null;
    target.image = null;
    target.bandeauFid = null;
    target.clickAndEat = null;
    target.clickAndEatLogo = null;
    target.clickAndEatText = null;

    this.target = null;
  }
}
