/*
 * Looks up every view of the registration form under a given root view, stores each one in the
 * fragment's fields, and wires six views to the fragment's click handlers. The constructor does
 * all of these lookups at once. The six views that receive listeners are also kept in this
 * object's own fields so that unbind can detach them later. unbind must follow the constructor
 * exactly once. It nulls every fragment field the constructor set, removes the six listeners, and
 * then drops the target, so a second call throws.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * T lets the same binding serve the fragment class or any of its subtypes, and every field it
 * writes is reached through target.
 */
public class FormFragment_ViewBinding<T extends FormFragment> implements Unbinder {
  /**
   * Non-null from construction until the end of unbind; unbind relies on the null value to detect
   * that it has already run.
   */
  protected T target;

  /**
   * Each of the six view fields keeps a view that received a click listener, so unbind can still
   * remove that listener after the fragment's field for the view is nulled. Two of these views
   * have no fragment field at all.
   */
  private View view2131624942;

  private View view2131624996;

  private View view2131624946;

  private View view2131625003;

  private View view2131624991;

  private View view2131625001;

  @UiThread
  public FormFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws when the id is missing under source or the view is
    // not of the given class, and the quoted text names the field in that message. A layout that
    // drops any of these ids therefore fails here rather than later.
    target.mscroll = Utils.findRequiredViewAsType(source, R.id.prehome_form_scroll, "field 'mscroll'", ScrollView.class);
    target.mpicheader = Utils.findRequiredViewAsType(source, R.id.form_picture_header, "field 'mpicheader'", RelativeLayout.class);
    // Views that need both a field and a handler are fetched untyped first and then cast, so the
    // fragment field, the listener and the local field all refer to the same instance.
    view = Utils.findRequiredView(source, R.id.prehome_form_img, "field 'mbackground' and method 'imageClick'");
    target.mbackground = Utils.castView(view, R.id.prehome_form_img, "field 'mbackground'", ImageView.class);
    view2131624942 = view;
    // The debouncing listener ignores taps that follow too closely on one it just handled, so a
    // quick double tap calls imageClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageClick();
      }
    });
    target.mimage = Utils.findRequiredViewAsType(source, R.id.prehome_form_img_button, "field 'mimage'", ImageView.class);
    target.mplaceholder = Utils.findRequiredViewAsType(source, R.id.prehome_form_img_placeholder, "field 'mplaceholder'", ImageView.class);
    target.mcamera = Utils.findRequiredViewAsType(source, R.id.prehome_form_img_camera, "field 'mcamera'", ImageView.class);
    target.msocialheader = Utils.findRequiredViewAsType(source, R.id.form_social_header, "field 'msocialheader'", TextView.class);
    target.mpseudo = Utils.findRequiredViewAsType(source, R.id.prehome_form_pseudo, "field 'mpseudo'", EditText.class);
    target.msexe = Utils.findRequiredViewAsType(source, R.id.prehome_form_sexe, "field 'msexe'", RadioGroup.class);
    target.mnom = Utils.findRequiredViewAsType(source, R.id.prehome_form_lastname, "field 'mnom'", EditText.class);
    target.mprenom = Utils.findRequiredViewAsType(source, R.id.prehome_form_firstname, "field 'mprenom'", EditText.class);
    target.mdate = Utils.findRequiredViewAsType(source, R.id.prehome_form_birthday, "field 'mdate'", EditText.class);
    target.memail = Utils.findRequiredViewAsType(source, R.id.prehome_form_email, "field 'memail'", EditText.class);
    target.mzipcode = Utils.findRequiredViewAsType(source, R.id.prehome_form_postcode, "field 'mzipcode'", EditText.class);
    target.madress = Utils.findRequiredViewAsType(source, R.id.prehome_form_address, "field 'madress'", LinearLayout.class);
    target.mcity = Utils.findRequiredViewAsType(source, R.id.prehome_form_city, "field 'mcity'", EditText.class);
    target.mstreet = Utils.findRequiredViewAsType(source, R.id.prehome_form_street, "field 'mstreet'", EditText.class);
    target.mtel = Utils.findRequiredViewAsType(source, R.id.prehome_form_phone, "field 'mtel'", EditText.class);
    target.midlayout = Utils.findRequiredViewAsType(source, R.id.form_id_layout, "field 'midlayout'", LinearLayout.class);
    target.mpass = Utils.findRequiredViewAsType(source, R.id.prehome_form_password, "field 'mpass'", EditText.class);
    target.mpass2 = Utils.findRequiredViewAsType(source, R.id.prehome_form_password2, "field 'mpass2'", EditText.class);
    target.mcarPlateLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_car_plate_layout, "field 'mcarPlateLayout'", LinearLayout.class);
    target.mcarPlate = Utils.findRequiredViewAsType(source, R.id.prehome_form_car_plate, "field 'mcarPlate'", EditText.class);
    target.mVIPLabel = Utils.findRequiredViewAsType(source, R.id.prehome_form_vip_label, "field 'mVIPLabel'", TextView.class);
    target.mworkers = Utils.findRequiredViewAsType(source, R.id.prehome_form_workers_layout, "field 'mworkers'", LinearLayout.class);
    target.mcompanyLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_workers_company_layout, "field 'mcompanyLayout'", LinearLayout.class);
    target.mvip = Utils.findRequiredViewAsType(source, R.id.toggle_vip, "field 'mvip'", CompoundButton.class);
    target.mcompany = Utils.findRequiredViewAsType(source, R.id.prehome_form_company, "field 'mcompany'", AutoCompleteTextView.class);
    target.mAccept = Utils.findRequiredViewAsType(source, R.id.toggle_accept, "field 'mAccept'", CompoundButton.class);
    // The terms link follows the same pattern as the image: one lookup, a cast for the field, and
    // a listener that calls showCgu.
    view = Utils.findRequiredView(source, R.id.cgu_link, "field 'mCguText' and method 'showCgu'");
    target.mCguText = Utils.castView(view, R.id.cgu_link, "field 'mCguText'", TextView.class);
    view2131625001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCgu();
      }
    });
    target.mAcceptCgu = Utils.findRequiredViewAsType(source, R.id.accept_cgu, "field 'mAcceptCgu'", CompoundButton.class);
    view = Utils.findRequiredView(source, R.id.confidentiality_link, "field 'mConfidentialityText' and method 'showConfidentiality'");
    target.mConfidentialityText = Utils.castView(view, R.id.confidentiality_link, "field 'mConfidentialityText'", TextView.class);
    view2131625003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showConfidentiality();
      }
    });
    target.mAcceptConfidentiality = Utils.findRequiredViewAsType(source, R.id.accept_confidentiality, "field 'mAcceptConfidentiality'", CompoundButton.class);
    // The create-account button is bound the same way, and its taps are routed to buttonClick.
    view = Utils.findRequiredView(source, R.id.prehome_form_button, "field 'mButtonCreateAccount' and method 'buttonClick'");
    target.mButtonCreateAccount = Utils.castView(view, R.id.prehome_form_button, "field 'mButtonCreateAccount'", Button.class);
    view2131624946 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
    target.nomLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_lastname_layout, "field 'nomLayout'", TextInputLayout.class);
    target.prenomLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_firstname_layout, "field 'prenomLayout'", TextInputLayout.class);
    target.dateLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_birthday_layout, "field 'dateLayout'", TextInputLayout.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_email_layout, "field 'emailLayout'", TextInputLayout.class);
    target.zipCodeLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_postcode_layout, "field 'zipCodeLayout'", TextInputLayout.class);
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_phone_layout, "field 'phoneLayout'", TextInputLayout.class);
    target.pseudoLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_pseudo_layout, "field 'pseudoLayout'", TextInputLayout.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.prehome_form_password_layout, "field 'passwordLayout'", TextInputLayout.class);
    target.password2Layout = Utils.findRequiredViewAsType(source, R.id.prehome_form_password2_layout, "field 'password2Layout'", TextInputLayout.class);
    target.companyError = Utils.findRequiredViewAsType(source, R.id.prehome_form_company_error, "field 'companyError'", TextView.class);
    // companyErrorLine is kept as a plain View, so only its presence is checked, not its type.
    target.companyErrorLine = Utils.findRequiredView(source, R.id.prehome_form_company_error_underline, "field 'companyErrorLine'");
    // This info view and the VIP info view below have no fragment field and exist here only to
    // carry a listener, so the local fields are their sole reference.
    view = Utils.findRequiredView(source, R.id.prehome_form_car_plate_info, "method 'carPlateInfoClick'");
    view2131624996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.carPlateInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.prehome_form_vip_info, "method 'vipInfoClick'");
    view2131624991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vipInfoClick();
      }
    });
  }

  /**
   * Any subclass that overrides unbind must call this version, as the CallSuper annotation marks.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A repeated call fails here, because the last step of this method sets this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every fragment field set in the constructor is reset, so the fragment keeps no views once
    // its layout is released.
    target.mscroll = null;
    target.mpicheader = null;
    target.mbackground = null;
    target.mimage = null;
    target.mplaceholder = null;
    target.mcamera = null;
    target.msocialheader = null;
    target.mpseudo = null;
    target.msexe = null;
    target.mnom = null;
    target.mprenom = null;
    target.mdate = null;
    target.memail = null;
    target.mzipcode = null;
    target.madress = null;
    target.mcity = null;
    target.mstreet = null;
    target.mtel = null;
    target.midlayout = null;
    target.mpass = null;
    target.mpass2 = null;
    target.mcarPlateLayout = null;
    target.mcarPlate = null;
    target.mVIPLabel = null;
    target.mworkers = null;
    target.mcompanyLayout = null;
    target.mvip = null;
    target.mcompany = null;
    target.mAccept = null;
    target.mCguText = null;
    target.mAcceptCgu = null;
    target.mConfidentialityText = null;
    target.mAcceptConfidentiality = null;
    target.mButtonCreateAccount = null;
    target.nomLayout = null;
    target.prenomLayout = null;
    target.dateLayout = null;
    target.emailLayout = null;
    target.zipCodeLayout = null;
    target.phoneLayout = null;
    target.pseudoLayout = null;
    target.passwordLayout = null;
    target.password2Layout = null;
    target.companyError = null;
    target.companyErrorLine = null;

    // Each anonymous listener holds the fragment, so the listener is removed from its view before
    // the reference is dropped; otherwise the fragment would stay reachable through that view.
    view2131624942.setOnClickListener(null);
    view2131624942 = null;
    view2131625001.setOnClickListener(null);
    view2131625001 = null;
    view2131625003.setOnClickListener(null);
    view2131625003 = null;
    view2131624946.setOnClickListener(null);
    view2131624946 = null;
    view2131624996.setOnClickListener(null);
    view2131624996 = null;
    view2131624991.setOnClickListener(null);
    view2131624991 = null;

    // Cleared last, so the check at the top of this method fires on any later call.
    this.target = null;
  }
}
