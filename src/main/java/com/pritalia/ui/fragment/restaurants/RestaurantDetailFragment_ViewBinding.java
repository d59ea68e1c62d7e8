/*
 * Connects a RestaurantDetailFragment to its inflated layout. The constructor looks up each
 * annotated view by id, stores it in the matching fragment field, and attaches click listeners
 * that call openSchedulePanel, showMenu and displayClickAndEatWebview. The findRequired helpers
 * throw if a view is missing or has the wrong type, so the layout must contain every id. unbind
 * reverses this: it nulls the fields, detaches the three listeners and drops the target, so it may
 * run only once.
 */
package com.pritalia.ui.fragment.restaurants;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;
import com.viewpagerindicator.CirclePageIndicator;

public class RestaurantDetailFragment_ViewBinding<T extends RestaurantDetailFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as released.
   */
  protected T target;

  /**
   * The three clickable views are kept only so unbind can detach their listeners.
   */
  private View scheduleButtonView;
  private View menuButtonView;
  private View clickAndEatButtonView;

  @UiThread
  public RestaurantDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.resto_detail_header, "field 'headerLayout'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.resto_detail_txt_zone, "field 'headerText'", TextView.class);
    // One lookup serves both the field and the click method, and the description text names both
    // in any failure message.
    View view = Utils.findRequiredView(source, R.id.resto_detail_btn_horaires, "field 'scheduleButton' and method 'openSchedulePanel'");
    target.scheduleButton = Utils.castView(view, R.id.resto_detail_btn_horaires, "field 'scheduleButton'", ImageView.class);
    scheduleButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives while the previous click is still
    // being handled, which avoids repeated toggles.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSchedulePanel();
      }
    });
    target.scheduleLayout = Utils.findRequiredViewAsType(source, R.id.resto_detail_rl_horaires, "field 'scheduleLayout'", RelativeLayout.class);
    target.scheduleContainer = Utils.findRequiredViewAsType(source, R.id.resto_detail_rl_horaires_container, "field 'scheduleContainer'", LinearLayout.class);
    target.visualPager = Utils.findRequiredViewAsType(source, R.id.resto_detail_visual_pager, "field 'visualPager'", ViewPager.class);
    target.visualPageIndicator = Utils.findRequiredViewAsType(source, R.id.resto_detail_visual_indicator, "field 'visualPageIndicator'", CirclePageIndicator.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.resto_detail_txt_description, "field 'description'", TextView.class);
    target.newsListTitle = Utils.findRequiredViewAsType(source, R.id.restaurant_offers_list_title, "field 'newsListTitle'", TextView.class);
    target.carouselTitleLayout = Utils.findRequiredViewAsType(source, R.id.carousel_title, "field 'carouselTitleLayout'", FrameLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.resto_detail_menu_fl, "field 'menuLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.resto_detail_menu_btn, "field 'menuButton' and method 'showMenu'");
    target.menuButton = Utils.castView(view, R.id.resto_detail_menu_btn, "field 'menuButton'", Button.class);
    menuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.restaurant_offers_list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.click_and_eat_button, "field 'clickAndEatButton' and method 'displayClickAndEatWebview'");
    target.clickAndEatButton = Utils.castView(view, R.id.click_and_eat_button, "field 'clickAndEatButton'", LinearLayout.class);
    clickAndEatButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.displayClickAndEatWebview();
      }
    });
    target.clickAndEatButtonLogo = Utils.findRequiredViewAsType(source, R.id.click_and_eat_button_logo, "field 'clickAndEatButtonLogo'", ImageView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footer'", OptionFooterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field stops the fragment from holding views of the released layout.
    target.headerLayout = null;
    target.headerText = null;
    target.scheduleButton = null;
    target.scheduleLayout = null;
    target.scheduleContainer = null;
    target.visualPager = null;
    target.visualPageIndicator = null;
    target.description = null;
    target.newsListTitle = null;
    target.carouselTitleLayout = null;
    target.menuLayout = null;
    target.menuButton = null;
    target.mRecyclerView = null;
    target.clickAndEatButton = null;
    target.clickAndEatButtonLogo = null;
    target.footer = null;

    // Removing the listeners drops each view's reference to the fragment through the anonymous
    // listener.
    scheduleButtonView.setOnClickListener(null);
    scheduleButtonView = null;
    menuButtonView.setOnClickListener(null);
    menuButtonView = null;
    clickAndEatButtonView.setOnClickListener(null);
    clickAndEatButtonView = null;

    this.target = null;
  }
}
