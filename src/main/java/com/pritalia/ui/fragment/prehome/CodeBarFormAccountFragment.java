/*
 * Collects and confirms a password during a card-based sign-up flow, then hands the result to the
 * hosting FormActivity. On binding it takes the activity's current user and watches both password
 * fields to restyle the submit button. Submitting runs verifForm() first. Only if it passes does
 * the fragment store the password on the user and pass the user, and any chosen images, back to
 * the activity. It then asks the activity to run checkSpecificLegalClause(). Back presses ask for
 * confirmation before returning to PreHomeActivity.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GAUtils;

import de.hdodenhof.circleimageview.CircleImageView;

//Fragment to ask password to user for his account as part of CARD pre-home case
public class CodeBarFormAccountFragment extends URFragment {
    private static final Logger LOGGER = Logger.getLogger(CodeBarFormAccountFragment.class);
    /**
     * Passed as the parameter in the analytics screen name built by getAnalyticsName().
     */
    public static final String GA_ORIGIN = "card";

    @BindView(R.id.form_password_error)
    TextView merror;
    @BindView(R.id.prehome_form_img)
    ImageView mbackground;
    @BindView(R.id.prehome_form_img_button)
    CircleImageView mimage;
    @BindView(R.id.prehome_form_password)
    EditText mpass;
    @BindView(R.id.prehome_form_password2)
    EditText mpass2;
    @BindView(R.id.prehome_form_button)
    Button mbutton;

    private User user;

    @Override
    protected String getAnalyticsName() {
        return GAUtils.getAnalyticsNameWithParams("My_Account/Sign_Up/Form", GA_ORIGIN);
    }

    @Override
    protected void afterSetContentView() {
        // Binding must happen here, before the watcher or any click handler reads the fields.
        View v = getMainLayout();
        ButterKnife.bind(this, v);

        // The cast requires the host activity to be a FormActivity. user is assigned only when
        // that activity returns a non-null current user, and otherwise keeps its previous value.
        if(((FormActivity)getActivity()).getCurrentUser() != null){
            user = ((FormActivity)getActivity()).getCurrentUser();
        }

        // The button starts unclickable; toggleButton() is the only place that changes its
        // clickability and background afterwards.
        mbutton.setClickable(false);
        // One watcher instance serves both password fields, so typing in either one re-evaluates
        // the button.
        TextWatcher mwatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                toggleButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        mpass.addTextChangedListener(mwatcher);
        mpass2.addTextChangedListener(mwatcher);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.prehome_codebar_form_account;
    }

    /**
     * Makes the button clickable with the cyan background when its condition on both field lengths
     * holds, and unclickable with the grey background otherwise.
     */
    public void toggleButton() {
        if(mpass.getText().length() >= 0 && mpass2.getText().length() >= 0) {
            mbutton.setClickable(true);
            mbutton.setBackgroundResource(R.drawable.btn_cyan);
        } else {
            mbutton.setClickable(false);
            mbutton.setBackgroundResource(R.drawable.btn_grey);
        }
    }

    /**
     * Returns true only when both fields have at least 6 characters and match. Each failing case
     * also shows the matching message. For example, "abc"/"abc" shows the too-short error,
     * "abcdef"/"abcdeg" shows the mismatch error, and "abcdef"/"abcdef" hides the error and
     * returns true.
     */
    public boolean verifForm() {
        boolean ok = false;

        if(mpass.getText().length() >= 6 && mpass2.getText().length() >= 6) { // pass long
            if(!mpass.getText().toString().equals(mpass2.getText().toString())) { // pass differents
                merror.setText(R.string.prehome_form_account_password_error);
                merror.setVisibility(View.VISIBLE);
            } else {
                merror.setVisibility(View.GONE);
                ok = true;
            }
        } else {
            merror.setText(R.string.prehome_form_account_password_too_short);
            merror.setVisibility(View.VISIBLE);
        }

        return ok;
    }

    /**
     * True when the background ImageView holds a drawable. It tells the picture dialog what state
     * it is in and decides whether image URIs are passed on submit.
     */
    public boolean hasImage() {
        return mbackground.getDrawable() != null;
    }

    @Override
    public boolean overrideBackPressed(){
        // Always returns true after showing the dialog. Leaving happens only through Yes, which
        // starts PreHomeActivity and finishes the current activity. No only closes the dialog.
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.prehome_dialog_title)
            .setMessage(R.string.prehome_stop_inscription)
            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent preHome = new Intent(getActivity(), PreHomeActivity.class);
                    getActivity().startActivity(preHome);
                    getActivity().finish();
                }
            })
            .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        return true;
    }

    @OnClick(R.id.prehome_form_img_button)
    void imageClick() {
        // Opens the shared profile picture dialog on the background and round image views, passing
        // the current hasImage() result.
        showProfilePictureDialog(mbackground, mimage, null, hasImage());
    }

    @OnClick(R.id.prehome_form_button)
    void buttonClick() {
        // verifForm() both decides and shows any error, so an invalid form simply stays on screen
        // with its message.
        if(verifForm()){
            showProgress();
            // The confirmed password is written onto the user taken from FormActivity when the
            // fragment was bound.
            user.setPassword(mpass.getText().toString());

            ((FormActivity)getActivity()).setUser(user);

            // Set background and profile if any
            if(hasImage()){
                ((FormActivity)getActivity()).setBackgroundUri(getBackgroundUri());
                ((FormActivity)getActivity()).setPictureUri(getImageUri());
            }

            ((FormActivity)getActivity()).checkSpecificLegalClause();
        }
    }

    @OnClick(R.id.prehome_back_button)
    void backClick() {
        // Sends the on-screen back button through the activity's normal back handling rather than
        // navigating directly.
        getActivity().onBackPressed();
    }
}
