/*
 * Binds the views of a store detail layout into a StoreDetailFragment's fields and sends three
 * button clicks to its methods, then undoes this on unbind. The constructor looks up each required
 * view by id and casts it to the field's type. It keeps the three clickable views so unbind can
 * remove their listeners. unbind clears every bound field, detaches the listeners and drops the
 * target, so a second unbind throws IllegalStateException. The constructor must run on the UI
 * thread before unbind is called.
 */
package com.pritalia.ui.fragment.boutiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class StoreDetailFragment_ViewBinding<T extends StoreDetailFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the schedule button so unbind can clear its click listener; viewSource1 holds the phone
   * button and viewSource2 the close button in the same way.
   */
  private View viewSource;

  private View viewSource1;

  private View viewSource2;

  @UiThread
  public StoreDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each Utils lookup fails if the id is absent or the view has another type, and the
    // description string names the field in that error.
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.btq_detail_header, "field 'headerLayout'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.btq_detail_txt_zone, "field 'headerText'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.btq_detail_logo, "field 'logo'", ImageView.class);
    // Fetched as a plain View first because this one view is both a field and a click source; the
    // cast to ImageView comes after.
    view = Utils.findRequiredView(source, R.id.btq_detail_btn_horaires, "field 'scheduleButton' and method 'openSchedulePanel'");
    target.scheduleButton = Utils.castView(view, R.id.btq_detail_btn_horaires, "field 'scheduleButton'", ImageView.class);
    viewSource = view;
    // The debouncing listener collapses rapid repeated taps into a single openSchedulePanel call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSchedulePanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btq_detail_btn_call, "field 'phoneButton' and method 'callStore'");
    target.phoneButton = Utils.castView(view, R.id.btq_detail_btn_call, "field 'phoneButton'", ImageView.class);
    viewSource1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callStore();
      }
    });
    target.scheduleLayout = Utils.findRequiredViewAsType(source, R.id.btq_detail_rl_horaires, "field 'scheduleLayout'", RelativeLayout.class);
    target.scheduleContainer = Utils.findRequiredViewAsType(source, R.id.btq_detail_rl_horaires_container, "field 'scheduleContainer'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.btq_detail_visual_pager, "field 'viewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.btq_detail_visual_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    target.productRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_boutique_detail_product_recycler_view, "field 'productRecyclerView'", RecyclerView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.btq_detail_txt_description, "field 'description'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footer'", OptionFooterView.class);
    // Bound without a cast, so any view type with this id is accepted.
    target.productLayout = Utils.findRequiredView(source, R.id.product, "field 'productLayout'");
    target.productPriceLayout = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_price_layout, "field 'productPriceLayout'", LinearLayout.class);
    target.productPriceComment = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_price_comment, "field 'productPriceComment'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_price, "field 'productPrice'", TextView.class);
    target.productPriceInfo = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_price_info, "field 'productPriceInfo'", TextView.class);
    target.productPriceSales = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_price_sales, "field 'productPriceSales'", TextView.class);
    target.productPriceSalesInfo = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_price_sales_info, "field 'productPriceSalesInfo'", TextView.class);
    target.productStoreName = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_title, "field 'productStoreName'", TextView.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_subtitle, "field 'productName'", TextView.class);
    target.productDescription = Utils.findRequiredViewAsType(source, R.id.btq_detail_focus_txt_desc, "field 'productDescription'", TextView.class);
    // The close button gets a click handler but no field, so viewSource2 is its only reference.
    view = Utils.findRequiredView(source, R.id.btq_detail_focus_btn_close, "method 'closeProductView'");
    viewSource2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeProductView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end, so reaching this with null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerLayout = null;
    target.headerText = null;
    target.logo = null;
    target.scheduleButton = null;
    target.phoneButton = null;
    target.scheduleLayout = null;
    target.scheduleContainer = null;
    target.viewPager = null;
    target.pageIndicator = null;
    target.productRecyclerView = null;
    target.description = null;
    target.footer = null;
    target.productLayout = null;
    target.productPriceLayout = null;
    target.productPriceComment = null;
    target.productPrice = null;
    target.productPriceInfo = null;
    target.productPriceSales = null;
    target.productPriceSalesInfo = null;
    target.productStoreName = null;
    target.productName = null;
    target.productDescription = null;

    // Removing the listeners matters because each anonymous listener captures the target; without
    // this the views would keep the fragment reachable.
    viewSource.setOnClickListener(null);
    viewSource = null;
    viewSource1.setOnClickListener(null);
    viewSource1 = null;
    viewSource2.setOnClickListener(null);
    viewSource2 = null;

    this.target = null;
  }
}
