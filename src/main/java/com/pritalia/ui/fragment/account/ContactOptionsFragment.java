/*
 * Builds a settings list with two switches for the current user's email and SMS contact opt-ins,
 * and sends each change to the server. afterSetContentView creates the switches, seeds them from
 * ContainerActivity's current user and attaches one shared listener. changeContactingUserOption
 * tells the two switches apart by their text and updates the user object in place. It then either
 * rejects an SMS opt-in when no phone is set, or calls updateUser, storing the returned user on
 * success and undoing the switch on failure.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.List;

public class ContactOptionsFragment extends URFragment {

	private static final Logger logger = Logger.getLogger(ContactOptionsFragment.class);

	/**
	 * Texts written onto the switches and compared in changeContactingUserOption to tell which
	 * option changed, so the two values must stay distinct.
	 */
	private static final String EMAIL = "email";
	private static final String SMS = "sms";

	@BindView(R.id.settingsList)
	ListView listView;

	private AccountSettingsAdapter adapter;
	private CompoundButton toggleEmail;
	private CompoundButton toggleSms;
	private User user;
	/**
	 * One listener shared by both switches, kept in a field so it can be removed while the code
	 * flips a switch itself and then put back.
	 */
	private CompoundButton.OnCheckedChangeListener listener;

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Settings/Contact";
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account_settings;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		ButterKnife.bind(this, view);
		List<AccountSettingsRowBean> list = new ArrayList<>();

		// The switches are built in code and handed to the adapter inside the row beans; the
		// fields are CompoundButton, so only the on/off labels need the Switch cast.
		toggleEmail = new Switch(getActivity());
		((Switch) toggleEmail).setTextOn(getString(R.string.label_yes));
		((Switch) toggleEmail).setTextOff(getString(R.string.label_no));
		toggleSms = new Switch(getActivity());
		((Switch) toggleSms).setTextOn(getString(R.string.label_yes));
		((Switch) toggleSms).setTextOff(getString(R.string.label_no));

		// The toggle text identifies the option; it is made invisible
		toggleEmail.setId(R.id.toggle_email);
		toggleEmail.setText(EMAIL);
		toggleEmail.setTextColor(getResources().getColor(android.R.color.transparent));
		toggleSms.setId(R.id.toggle_sms);
		toggleSms.setText(SMS);
		toggleSms.setTextColor(getResources().getColor(android.R.color.transparent));

		// Row order is one header row, then the email and SMS rows, each tagged with a Const row
		// type.
		list.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.prehome_form_account_accept, getString(R.string.pritalia_mall_name))));
		list.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.label_by_email), toggleEmail));
		list.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.label_by_SMS), toggleSms));

		adapter = new AccountSettingsAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		// A current user must be set here, or the next line fails on null.
		user = ContainerActivity.getCurrentUser();

		// The initial state is set before the listener is attached, so seeding the switches sends
		// no update.
		toggleEmail.setChecked(user.isOptinEmail());
		toggleSms.setChecked(user.isOptinSMS());

		listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeContactingUserOption(buttonView);
			}
		};
		toggleEmail.setOnCheckedChangeListener(listener);
		toggleSms.setOnCheckedChangeListener(listener);
	}

	private void changeContactingUserOption(final CompoundButton toggle) {
		// Matching by text works because both switches got EMAIL or SMS through setText; a switch
		// with any other text changes neither flag.
		if (toggle.getText().equals(EMAIL))
			user.setOptinEmail(toggle.isChecked());
		else if (toggle.getText().equals(SMS))
			user.setOptinSMS(toggle.isChecked());

		// Checked after either switch changes. For example, with no phone, turning SMS on makes
		// optinSMS true here, so the switch is flipped back and the flag cleared. Turning email on
		// while SMS is already on with no phone also lands here and flips the email switch back.
		if (user.isOptinSMS() && StringUtils.isEmpty(user.getPhone())){
			
			// Detaching first keeps toggle() from re-entering this method.
			toggle.setOnCheckedChangeListener(null);
			toggle.toggle();
			if (toggle.getText().equals(EMAIL))
				user.setOptinEmail(toggle.isChecked());
			toggle.setOnCheckedChangeListener(listener);
			
			user.setOptinSMS(false);

			TextView error = (TextView) findViewById(R.id.error);
			error.setText(getString(R.string.error_accept_sms));
			error.setVisibility(View.VISIBLE);
		} else{
			GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
			// Built anew for each change from the user's customer id and the current session token
			// and secret.
			URAPIManager pritaliaAPIManager = new URAPIManager(getActivity(), user.getCustomerId(), gigyaManager.getSessionToken(), gigyaManager.getSessionSecret());
			// The local user already holds the new flag before the call. On failure both the
			// switch and the in-memory flag are reverted.
			pritaliaAPIManager.updateUser(user, new DataAndErrorCallback<User>() {

				@Override
				public void dataLoaded(User dataLoaded) {
					// The shared current user is replaced with the returned copy, while this
					// fragment's user field still points at the object it edited.
					ContainerActivity.setUser(dataLoaded);
				}

				@Override
				public void dataLoadingFailed(boolean isInternetConnected, String message) {
					logger.e("Error update user profile: " + message);
					Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
					// reset the toggle.
					toggle.setOnCheckedChangeListener(null);
					// Flips back to the prior state, then copies that state into whichever flag
					// matches the switch text.
					toggle.toggle();
					if (toggle.getText().equals(EMAIL))
						user.setOptinEmail(toggle.isChecked());
					else if (toggle.getText().equals(SMS))
						user.setOptinSMS(toggle.isChecked());
					toggle.setOnCheckedChangeListener(listener);

				}
			});
		}
	}



}
