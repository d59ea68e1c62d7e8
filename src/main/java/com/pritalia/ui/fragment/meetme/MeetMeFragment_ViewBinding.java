/*
 * Binds MeetMeFragment's own views on top of what PlanFragment_ViewBinding binds: the constructor
 * lets the parent bind first, then fills 23 view fields covering the contacts panel, the
 * incitation pager, list and drawer, and an icon, state image and progress bar for each of three
 * social networks, and attaches four click handlers. unbind lets the parent clear its part, then
 * nulls these fields and detaches the four listeners. Every lookup is a required one, so the
 * layout must contain each id.
 */
package com.pritalia.ui.fragment.meetme;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.fragment.plan.PlanFragment_ViewBinding;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The target field used in unbind is not declared here and comes from the parent binding.
 */
public class MeetMeFragment_ViewBinding<T extends MeetMeFragment> extends PlanFragment_ViewBinding<T> {
  /**
   * These four fields hold the views given click listeners so unbind can detach them.
   */
  private View view2131624814;

  private View view2131624635;

  private View view2131624806;

  private View view2131624628;

  @UiThread
  public MeetMeFragment_ViewBinding(final T target, View source) {
    // Parent bindings run first; the lookups below read the same source view.
    super(target, source);

    View view;
    target.mcontactLayout = Utils.findRequiredViewAsType(source, R.id.layout_contact, "field 'mcontactLayout'", RelativeLayout.class);
    target.mContactBtnText = Utils.findRequiredViewAsType(source, R.id.btn_contact_text, "field 'mContactBtnText'", TextView.class);
    target.minfoText = Utils.findRequiredViewAsType(source, R.id.meetme_info_message, "field 'minfoText'", TextView.class);
    // These two are kept as plain View, so no type check or cast is done on them.
    target.incitationLayout = Utils.findRequiredView(source, R.id.incitation, "field 'incitationLayout'");
    target.contactLayout = Utils.findRequiredView(source, R.id.contacts, "field 'contactLayout'");
    target.listContacts = Utils.findRequiredViewAsType(source, R.id.meetme_contacts, "field 'listContacts'", ListView.class);
    target.otherUsers = Utils.findRequiredViewAsType(source, R.id.toggle_other_users_text, "field 'otherUsers'", TextView.class);
    target.toggleOtherUsers = Utils.findRequiredViewAsType(source, R.id.toggle_other_users, "field 'toggleOtherUsers'", CompoundButton.class);
    target.contactBlurredBackground = Utils.findRequiredViewAsType(source, R.id.blurred_background, "field 'contactBlurredBackground'", ImageView.class);
    target.mlist = Utils.findRequiredViewAsType(source, R.id.incitation_list, "field 'mlist'", ListView.class);
    target.mpager = Utils.findRequiredViewAsType(source, R.id.incitation_pager, "field 'mpager'", ViewPager.class);
    target.mcircles = Utils.findRequiredViewAsType(source, R.id.incitation_circles, "field 'mcircles'", CirclePageIndicator.class);
    // The incitation drawer, list, pager and page indicator are bound together with the text below
    // it.
    target.mdrawer = Utils.findRequiredViewAsType(source, R.id.incitation_slidingDrawer, "field 'mdrawer'", SlidingDrawer.class);
    target.mtext = Utils.findRequiredViewAsType(source, R.id.incitation_text, "field 'mtext'", TextView.class);
    // Each social network gets three fields in the same order: icon, state image and progress bar.
    target.mfacebook = Utils.findRequiredViewAsType(source, R.id.facebook, "field 'mfacebook'", ImageView.class);
    target.mfacebookState = Utils.findRequiredViewAsType(source, R.id.facebook_off, "field 'mfacebookState'", ImageView.class);
    target.mfacebookProgress = Utils.findRequiredViewAsType(source, R.id.progressbar_facebook, "field 'mfacebookProgress'", ProgressBar.class);
    target.mtwitter = Utils.findRequiredViewAsType(source, R.id.twitter, "field 'mtwitter'", ImageView.class);
    target.mtwitterState = Utils.findRequiredViewAsType(source, R.id.twitter_off, "field 'mtwitterState'", ImageView.class);
    target.mtwitterProgress = Utils.findRequiredViewAsType(source, R.id.progressbar_twitter, "field 'mtwitterProgress'", ProgressBar.class);
    target.mgooglePlus = Utils.findRequiredViewAsType(source, R.id.google_plus, "field 'mgooglePlus'", ImageView.class);
    target.mgoogleState = Utils.findRequiredViewAsType(source, R.id.google_off, "field 'mgoogleState'", ImageView.class);
    target.mgoogleProgress = Utils.findRequiredViewAsType(source, R.id.progressbar_google, "field 'mgoogleProgress'", ProgressBar.class);
    // Each of the four handlers calls a fragment method without arguments, so the clicked view
    // itself is never passed on.
    view = Utils.findRequiredView(source, R.id.incitation_close, "method 'hideIncitation'");
    view2131624814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideIncitation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contact, "method 'showListContacts'");
    view2131624635 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showListContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_contacts_page, "method 'hideListContacts'");
    view2131624806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideListContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_visible, "method 'visibleClick'");
    view2131624628 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visibleClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind() so the clearing below still has the fragment, whatever the
    // parent's unbind does with this.target.
    T target = this.target;

    // Parent-level fields and listeners are released first, mirroring the constructor's order in
    // reverse.
    super.unbind();

    // All 23 fields filled by the constructor are nulled so the fragment no longer holds the
    // views.
    target.mcontactLayout = null;
    target.mContactBtnText = null;
    target.minfoText = null;
    target.incitationLayout = null;
    target.contactLayout = null;
    target.listContacts = null;
    target.otherUsers = null;
    target.toggleOtherUsers = null;
    target.contactBlurredBackground = null;
    target.mlist = null;
    target.mpager = null;
    target.mcircles = null;
    target.mdrawer = null;
    target.mtext = null;
    target.mfacebook = null;
    target.mfacebookState = null;
    target.mfacebookProgress = null;
    target.mtwitter = null;
    target.mtwitterState = null;
    target.mtwitterProgress = null;
    target.mgooglePlus = null;
    target.mgoogleState = null;
    target.mgoogleProgress = null;

    // Detaching each listener breaks the view-to-fragment link the anonymous listeners created, so
    // no late click reaches the fragment.
    view2131624814.setOnClickListener(null);
    view2131624814 = null;
    view2131624635.setOnClickListener(null);
    view2131624635 = null;
    view2131624806.setOnClickListener(null);
    view2131624806 = null;
    view2131624628.setOnClickListener(null);
    view2131624628 = null;
  }
}
