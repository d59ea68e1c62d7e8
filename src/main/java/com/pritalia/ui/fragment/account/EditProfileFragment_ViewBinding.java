/*
 * Connects an EditProfileFragment to the views of its layout. The constructor looks up each
 * required view in source by id, casts it to the field's type, stores it on the target, and
 * installs click listeners that forward to target methods. Seven clickable views are also held
 * here so unbind can detach their listeners. unbind clears every view field it set, removes and
 * drops those listeners, and nulls target, so a second call throws IllegalStateException. The
 * constructor must run on the UI thread, and any override of unbind must call it, as CallSuper
 * requires.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileFragment_ViewBinding<T extends EditProfileFragment> implements Unbinder {
  /**
   * The fragment receiving the views; it becomes null after unbind, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  /**
   * These click views are kept only so unbind can remove the listeners installed on them; each is
   * non-null from construction until unbind.
   */
  private View birthdayView;

  private View imageView;

  private View placeholderView;

  private View carPlateInfoView;

  private View vipInfoView;

  private View companyButtonView;

  private View companyBackView;

  @UiThread
  public EditProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, or only a listener.
    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted text names the field in that error.
    target.pseudo = Utils.findRequiredViewAsType(source, R.id.form_pseudo, "field 'pseudo'", EditText.class);
    target.sexes = Utils.findRequiredViewAsType(source, R.id.form_sexe, "field 'sexes'", RadioGroup.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.form_lastname, "field 'lastName'", EditText.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.form_firstname, "field 'firstName'", EditText.class);
    // Fetched as a plain View first so one reference can be cast into the field and also given a
    // listener; the description names both for error reporting.
    view = Utils.findRequiredView(source, R.id.form_birthday, "field 'birthday' and method 'chooseDate'");
    target.birthday = Utils.castView(view, R.id.form_birthday, "field 'birthday'", EditText.class);
    birthdayView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the main
    // thread, so a rapid double tap calls chooseDate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDate();
      }
    });
    target.email = Utils.findRequiredViewAsType(source, R.id.form_email, "field 'email'", EditText.class);
    target.postCode = Utils.findRequiredViewAsType(source, R.id.form_postcode, "field 'postCode'", EditText.class);
    target.adress = Utils.findRequiredViewAsType(source, R.id.form_address, "field 'adress'", LinearLayout.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.form_city, "field 'city'", EditText.class);
    target.street = Utils.findRequiredViewAsType(source, R.id.form_street, "field 'street'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.form_phone, "field 'phone'", EditText.class);
    target.mcarPlateLayout = Utils.findRequiredViewAsType(source, R.id.form_car_plate_layout, "field 'mcarPlateLayout'", LinearLayout.class);
    target.mcarPlate = Utils.findRequiredViewAsType(source, R.id.form_car_plate, "field 'mcarPlate'", EditText.class);
    target.mVIPLabel = Utils.findRequiredViewAsType(source, R.id.form_vip_label, "field 'mVIPLabel'", TextView.class);
    target.mworkers = Utils.findRequiredViewAsType(source, R.id.form_workers_layout, "field 'mworkers'", LinearLayout.class);
    target.mcompanyLayout = Utils.findRequiredViewAsType(source, R.id.form_workers_company_layout, "field 'mcompanyLayout'", LinearLayout.class);
    // mvip is typed as CompoundButton, so any checkable widget under toggle_vip passes the cast.
    target.mvip = Utils.findRequiredViewAsType(source, R.id.toggle_vip, "field 'mvip'", CompoundButton.class);
    target.mcompany = Utils.findRequiredViewAsType(source, R.id.form_company, "field 'mcompany'", EditText.class);
    target.mcompanyError = Utils.findRequiredViewAsType(source, R.id.form_company_error, "field 'mcompanyError'", TextView.class);
    target.merror = Utils.findRequiredViewAsType(source, R.id.form_general_error, "field 'merror'", TextView.class);
    target.memailError = Utils.findRequiredViewAsType(source, R.id.form_email_error, "field 'memailError'", TextView.class);
    target.birthdayError = Utils.findRequiredViewAsType(source, R.id.form_birthday_error, "field 'birthdayError'", TextView.class);
    // The header image and its placeholder call different target methods, showImageOptions and
    // showOptions.
    view = Utils.findRequiredView(source, R.id.header_image, "field 'image' and method 'showImageOptions'");
    target.image = Utils.castView(view, R.id.header_image, "field 'image'", CircleImageView.class);
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showImageOptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_image_placeholder, "field 'placeholder' and method 'showOptions'");
    target.placeholder = Utils.castView(view, R.id.header_image_placeholder, "field 'placeholder'", ImageView.class);
    placeholderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOptions();
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.header_background, "field 'background'", ImageView.class);
    target.mcompanyListPopin = Utils.findRequiredViewAsType(source, R.id.form_company_list_popin, "field 'mcompanyListPopin'", LinearLayout.class);
    target.mcompanyList = Utils.findRequiredViewAsType(source, R.id.form_company_list, "field 'mcompanyList'", ListView.class);
    // No field is set for this view; it is looked up only to attach carPlateInfoClick, and the
    // same holds for the next three views.
    view = Utils.findRequiredView(source, R.id.form_car_plate_info, "method 'carPlateInfoClick'");
    carPlateInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.carPlateInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_vip_info, "method 'vipInfoClick'");
    vipInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vipInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_company_button, "method 'companyButtonClick'");
    companyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.companyButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_company_list_back_button, "method 'companyBackClick'");
    companyBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.companyBackClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Clearing target at the end of this method is what makes this check catch a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the view fields lets the fragment outlive its view hierarchy without keeping it
    // reachable.
    target.pseudo = null;
    target.sexes = null;
    target.lastName = null;
    target.firstName = null;
    target.birthday = null;
    target.email = null;
    target.postCode = null;
    target.adress = null;
    target.city = null;
    target.street = null;
    target.phone = null;
    target.mcarPlateLayout = null;
    target.mcarPlate = null;
    target.mVIPLabel = null;
    target.mworkers = null;
    target.mcompanyLayout = null;
    target.mvip = null;
    target.mcompany = null;
    target.mcompanyError = null;
    target.merror = null;
    target.memailError = null;
    target.birthdayError = null;
    target.image = null;
    target.placeholder = null;
    target.background = null;
    target.mcompanyListPopin = null;
    target.mcompanyList = null;

    // Listeners are removed before the references are dropped, so views that remain alive no
    // longer call into the fragment.
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    imageView.setOnClickListener(null);
    imageView = null;
    placeholderView.setOnClickListener(null);
    placeholderView = null;
    carPlateInfoView.setOnClickListener(null);
    carPlateInfoView = null;
    vipInfoView.setOnClickListener(null);
    vipInfoView = null;
    companyButtonView.setOnClickListener(null);
    companyButtonView = null;
    companyBackView.setOnClickListener(null);
    companyBackView = null;

    this.target = null;
  }
}
