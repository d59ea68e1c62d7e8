/*
 * Runs the sign-up screen where the user types an email address. A text watcher makes the submit
 * button clickable, and restyles it, only while StringUtils.isEmailValid accepts the input.
 * emailClick then asks gigyaManager whether the address is free. A free address opens FormActivity
 * with a User carrying the email and finishes the current activity; a taken one shows the error
 * text. The card-scanning entry is hidden when the device ABI is not one of those listed in
 * SupportedArchitecture.
 */
package com.pritalia.ui.fragment.prehome;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.FormActivity;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.utils.StringUtils;

public class RegisterFragment extends ConnectionFragment {

	@BindView(R.id.form_error)
	TextView merror;

	@BindView(R.id.form_login_section)
	LinearLayout msection;

	@BindView(R.id.form_subtitle)
	TextView msubtitle;

	@BindView(R.id.form_email_button)
	TextView mbutton;

	@BindView(R.id.form_email_register_input)
	EditText minput;

	/**
	 * 32BIT only is allowed
	 */
	public enum SupportedArchitecture{
		/**
		 * The current supported architecture
		 */
		ARMEABI("armeabi"), ARMEABI_V7A("armeabi-v7a");

		/**
		 * The architecture name
		 */
		private String name;

		/**
		 * The constructor
		 * @param name the system name
		 */
		SupportedArchitecture(String name){
			this.name = name;
		}

		/**
		 * Getter of the name
		 * @return String the name part of the architecture
		 */
		private String getName(){
			return name;
		}

		/**
		 * Use to check if the architecture is supported
		 * @param arch the architecture to check
         * @return boolean representing if the architecture is supported
         */
		public static boolean contains(String arch){
			// Linear scan with an exact, case-sensitive match: "armeabi-v7a" gives true, while
			// "arm64-v8a" or a null argument gives false.
			boolean result = false;
			for (SupportedArchitecture i: SupportedArchitecture.values()){
				if(i.getName().equals(arch)){
					result = true;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * On after set content view
	 */
	@Override
	protected void afterSetContentView() {
		super.afterSetContentView();
		View v = getMainLayout();
		ButterKnife.bind(this, v);
		msection.setVisibility(View.GONE);
		msubtitle.setText(R.string.prehome_form_register_subtitle);
		// ButterKnife.bind has already set a click listener on this button, and
		// View.setOnClickListener makes a view clickable, so clickability has to be switched off
		// after binding. From here on only the text watcher turns it back on.
		mbutton.setClickable(false);
		minput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-checked on every edit, so deleting one character from a valid address returns
				// the button to the disabled style and makes it unclickable again.
				if (StringUtils.isEmailValid(s.toString())) {
					mbutton.setClickable(true);
					mbutton.setBackgroundResource(R.drawable.btn_prehome_confirm);
					mbutton.setTextColor(Color.WHITE);
				} else {
					mbutton.setClickable(false);
					mbutton.setBackgroundResource(R.drawable.btn_prehome_form);
					mbutton.setTextColor(getResources().getColor(R.color.LIGHT_GREY));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});

		// Build.CPU_ABI is compared against the two enum names. A device reporting "arm64-v8a" or
		// "x86", for example, gets the card entry, its button and the divider hidden.
		if(!SupportedArchitecture.contains(Build.CPU_ABI)){
			findViewById(R.id.form_card).setVisibility(View.GONE);
			findViewById(R.id.form_card_button).setVisibility(View.GONE);
			findViewById(R.id.scan_card_section_divider).setVisibility(View.GONE);
		}
	}

	/**
	 * On resume
	 */
	@Override
	public void onResume() {
		// The cast below means this fragment can only be hosted by PreHomeActivity.
		super.onResume();
		((PreHomeActivity) getActivity()).showActionBar();
		getActivity().setTitle(getString(R.string.prehome_form_register_title));
	}

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Sign_Up/Home";
	}

	/**
	 * CardClick
	 */
	@OnClick(R.id.form_card_button)
	void cardClick() {
		((PreHomeActivity) getActivity()).changeMainFragment(new CodeBarScannerFragment(), true, true);
	}

	/**
	 * EmailClick
	 */
	@OnClick(R.id.form_email_button)
	void emailClick() {
		final String email = minput.getText().toString();

		showProgress();

		gigyaManager.verifyLoginExist(email, new GSResponseListener() {
			@Override
			public void onGSResponse(String s, GSResponse gsResponse, Object o) {
				// The fragment may have been detached while the request was pending, in which case
				// there is no activity to update or start from.
				if (getActivity() == null) {
					return;
				}
				if (gsResponse.getErrorCode() != 0) {
					showWebServiceError(gsResponse.getErrorCode(), null);
				} else {
					hideProgress();
					// A missing isAvailable flag defaults to false, which is handled like an
					// address already in use and reveals the error text.
					boolean isAvailable = gsResponse.getData().getBool("isAvailable", false);
					if (!isAvailable) {
						merror.setVisibility(View.VISIBLE);
					} else {
						Intent intent = new Intent(getActivity(), FormActivity.class);
						User tempCustomer = new User();
						tempCustomer.setEmail(minput.getText().toString());
						// FormActivity receives the User under "user" and the origin name under
						// "origin". Finishing this activity afterwards closes the pre-home screen.
						intent.putExtra("user", tempCustomer);
						intent.putExtra("origin", FormActivity.Origin.EMAIL.getName());
						getActivity().startActivity(intent);
						getActivity().finish();
					}
				}
			}
		});
	}
}
