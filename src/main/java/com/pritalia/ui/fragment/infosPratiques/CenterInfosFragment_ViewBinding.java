/*
 * Connects CenterInfosFragment's annotated fields and click methods to the views of its layout,
 * and releases those connections in unbind. The constructor looks up every required view under the
 * given source view and writes it straight into the fragment's fields, so those fields must not be
 * private. Click handlers are attached to the two views whose listeners unbind later clears.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.utils.ResizeTextView;
import com.viewpagerindicator.CirclePageIndicator;

public class CenterInfosFragment_ViewBinding<T extends CenterInfosFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the legal-info button.
   */
  private View view2131624568;

  /**
   * Kept only so unbind can remove the click listener from the mall name label.
   */
  private View view2131624569;

  @UiThread
  public CenterInfosFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id. The description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_infos_legales, "field 'btnInfosLegales' and method 'onClickLegalInfos'");
    target.btnInfosLegales = Utils.castView(view, R.id.btn_infos_legales, "field 'btnInfosLegales'", ImageButton.class);
    view2131624568 = view;
    // DebouncingOnClickListener drops a rapid repeat click and then forwards to onClickLegalInfos.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLegalInfos();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.infos_pratiques_lv, "field 'listView'", ListView.class);
    target.schedule = Utils.findRequiredViewAsType(source, R.id.infos_pratiques_heures, "field 'schedule'", TextView.class);
    view = Utils.findRequiredView(source, R.id.infos_noms_magasins, "field 'infos' and method 'getInformations'");
    target.infos = Utils.castView(view, R.id.infos_noms_magasins, "field 'infos'", ResizeTextView.class);
    view2131624569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getInformations();
      }
    });
    target.exceptionalDateViewPager = Utils.findRequiredViewAsType(source, R.id.info_pratiques_dates_exceptionnelles_pager, "field 'exceptionalDateViewPager'", ViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.info_pratiques_dates_exceptionnelles_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
    target.exceptionalDateLayout = Utils.findRequiredViewAsType(source, R.id.info_pratiques_dates_exceptionnelles_container, "field 'exceptionalDateLayout'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnInfosLegales = null;
    target.listView = null;
    target.schedule = null;
    target.infos = null;
    target.exceptionalDateViewPager = null;
    target.pageIndicator = null;
    target.exceptionalDateLayout = null;

    // Clearing the listeners drops their references to the fragment before both view references
    // are released.
    view2131624568.setOnClickListener(null);
    view2131624568 = null;
    view2131624569.setOnClickListener(null);
    view2131624569 = null;

    this.target = null;
  }
}
