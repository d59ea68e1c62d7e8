/*
 * Connects the restaurant menu list fragment to its layout. The constructor looks up seven views
 * by id in the given root, stores them in the fragment's fields, and wires the schedule button's
 * click to openSchedulePanel. unbind reverses this by clearing the fields and the click listener,
 * and it can run only once.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.viewpagerindicator.TitlePageIndicator;

public class RestaurantMenuListFragment_ViewBinding<T extends RestaurantMenuListFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the raw view of the schedule button so that unbind can remove its click listener after
   * the fragment's field is cleared.
   */
  private View scheduleButtonView;

  @UiThread
  public RestaurantMenuListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.resto_menu_list_header, "field 'headerLayout'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.resto_menu_list_txt_zone, "field 'headerText'", TextView.class);
    View view;
    // The button is looked up as a plain View first because it serves both the field and the click
    // binding; the cast to ImageView comes next.
    view = Utils.findRequiredView(source, R.id.resto_menu_list_btn_horaires, "field 'scheduleButton' and method 'openSchedulePanel'");
    target.scheduleButton = Utils.castView(view, R.id.resto_menu_list_btn_horaires, "field 'scheduleButton'", ImageView.class);
    scheduleButtonView = view;
    // The debouncing listener ignores a repeat click that arrives before the previous click has
    // been re-enabled, so a fast double tap does not start two toggles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSchedulePanel();
      }
    });
    target.scheduleLayout = Utils.findRequiredViewAsType(source, R.id.resto_menu_list_rl_horaires, "field 'scheduleLayout'", RelativeLayout.class);
    target.scheduleContainer = Utils.findRequiredViewAsType(source, R.id.resto_menu_list_rl_horaires_container, "field 'scheduleContainer'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.resto_menu_list_vp, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.resto_menu_list_tpi, "field 'pageIndicator'", TitlePageIndicator.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerLayout = null;
    target.headerText = null;
    target.scheduleButton = null;
    target.scheduleLayout = null;
    target.scheduleContainer = null;
    target.viewPager = null;
    target.pageIndicator = null;

    // Removing the listener drops the reference to the fragment that the button held through the
    // anonymous listener class.
    scheduleButtonView.setOnClickListener(null);
    scheduleButtonView = null;

    this.target = null;
  }
}
