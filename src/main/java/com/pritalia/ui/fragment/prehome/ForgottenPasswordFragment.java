/*
 * Password reset screen. It checks the typed email locally, then asks Gigya to send a reset. On
 * success it shows a dialog whose OK button pops this fragment off PreHomeActivity. On failure it
 * shows an inline error. The single merror TextView shows both validation errors and service
 * errors.
 */
package com.pritalia.ui.fragment.prehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.PreHomeActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

public class ForgottenPasswordFragment extends URFragment {
	private static final Logger logger = Logger.getLogger(ForgottenPasswordFragment.class);

	/**
	 * Set in afterSetContentView; forgotClick depends on it being non-null.
	 */
	GigyaManager gigyaManager;

	@BindView(R.id.form_email_forgotten)
	EditText memail;
	@BindView(R.id.form_error_forgotten)
	TextView merror;

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Password_Recovery";
	}

	@Override
	protected void afterSetContentView() {
		View v = getMainLayout();
		ButterKnife.bind(this, v);
		gigyaManager = GigyaManager.getInstance(getActivity());
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.prehome_forgotten_password;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The title is set on every resume, so it comes back when the user returns to this
		// fragment.
		getActivity().setTitle(getString(R.string.prehome_forgotten_password_title));
	}

	@OnClick(R.id.form_password_forgotten)
	void forgotClick() {
		String email = memail.getText().toString();
		// The empty check runs first, so "" is rejected before isEmailInvalid is consulted.
		if (StringUtils.isEmpty(email) || StringUtils.isEmailInvalid(email)) {
			merror.setText(R.string.prehome_form_account_email_error);
			merror.setVisibility(View.VISIBLE);
		} else {
			merror.setVisibility(View.GONE);
			// The event is sent only for input that passes validation, before the service answers.
			GAUtils.sendEvent(mGATrackers, "My_Account/Login", "Password_Reinitiate/Confirm", "");
			showProgress();
			gigyaManager.forgotPassword(email, new GSResponseListener() {
				@Override
				public void onGSResponse(String s, GSResponse response, Object o) {
					// Progress is hidden before branching, so both outcomes clear it.
					hideProgress();
					if (response.getErrorCode() == 0) {
						merror.setVisibility(View.GONE);
						new AlertDialog.Builder(getActivity()).setTitle(R.string.prehome_forgotten_password_dialog_title)
								.setMessage(R.string.prehome_forgotten_password_dialog_message)
								.setCancelable(false)
								.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										((PreHomeActivity) getActivity()).popLastFragment();
									}
								}).show();
					} else {
						logger.d("Requ\u00eate \u00e9chou\u00e9e : Reset password" + response);
						// Every non-zero Gigya code shows the same message.
						merror.setText(R.string.prehome_forgotten_password_error);
						merror.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
}
