/*
 * Connects six views of the card sign-up password layout to fields of the target fragment, and
 * routes three buttons to its imageClick(), buttonClick() and backClick() handlers. The
 * constructor assigns the fields and attaches the listeners. unbind(), allowed once, reverses both
 * steps and clears the target.
 */
package com.pritalia.ui.fragment.prehome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CodeBarFormAccountFragment_ViewBinding<T extends CodeBarFormAccountFragment> implements Unbinder {
  protected T target;

  /**
   * Held only for unbind(), which detaches this view's listener; the same view is also stored in
   * the target's mimage field.
   */
  private View imageButtonView;

  private View buttonView;

  /**
   * The back button has no field in the fragment, so this is the only reference to it.
   */
  private View backButtonView;

  @UiThread
  public CodeBarFormAccountFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.merror = Utils.findRequiredViewAsType(source, R.id.form_password_error, "field 'merror'", TextView.class);
    target.mbackground = Utils.findRequiredViewAsType(source, R.id.prehome_form_img, "field 'mbackground'", ImageView.class);
    // One lookup supplies both the mimage field and the imageClick() handler. A missing id reports
    // both in the error.
    View view = Utils.findRequiredView(source, R.id.prehome_form_img_button, "field 'mimage' and method 'imageClick'");
    target.mimage = Utils.castView(view, R.id.prehome_form_img_button, "field 'mimage'", CircleImageView.class);
    imageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageClick();
      }
    });
    target.mpass = Utils.findRequiredViewAsType(source, R.id.prehome_form_password, "field 'mpass'", EditText.class);
    target.mpass2 = Utils.findRequiredViewAsType(source, R.id.prehome_form_password2, "field 'mpass2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.prehome_form_button, "field 'mbutton' and method 'buttonClick'");
    target.mbutton = Utils.castView(view, R.id.prehome_form_button, "field 'mbutton'", Button.class);
    buttonView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap on submit calls
    // buttonClick() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
    // Only a method is bound here, so the view is found untyped and never cast.
    view = Utils.findRequiredView(source, R.id.prehome_back_button, "method 'backClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, before the listener views below are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.merror = null;
    target.mbackground = null;
    target.mimage = null;
    target.mpass = null;
    target.mpass2 = null;
    target.mbutton = null;

    // Listeners are removed so these views no longer call into the unbound fragment.
    imageButtonView.setOnClickListener(null);
    imageButtonView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
