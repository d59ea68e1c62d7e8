/*
 * Builds the account settings list together with a parallel list of click actions. Each addRow
 * call pushes a row and its action, or null, at the same index, and a click runs the action at the
 * clicked position. Most actions swap the container activity's main fragment, and the location row
 * appears only when the centre config enables it. Deleting asks for confirmation, calls the API
 * with the current session and signs out on success. Signing out ends the session, refreshes the
 * menu header and routes to the timeline deep link.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.AppInfosUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the signed-in user's account: profile, contact options, location sharing, about,
 * signing out and deleting the account.
 */
public class AccountSettingsFragment extends URContainerFragment {

	/**
	 * Parallel to the adapter's rows: index i holds row i's click action, or null for a row that
	 * does nothing.
	 */
	private final List<Runnable> actions = new ArrayList<>();

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Settings";
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_account_settings;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.settings_header_account);
	}

	@Override
	protected void afterSetContentView() {
		List<AccountSettingsRowBean> rows = new ArrayList<>();
		// Cleared on every build; otherwise actions from an earlier view would stay at the front
		// and shift every index against the rows.
		actions.clear();

		// A header has no action; the null still takes a slot so later indexes match their rows.
		addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_HEADER, getString(R.string.settings_header_account)), null);
		// The target fragment is created now, once per list build, so repeated clicks reopen the
		// same instance.
		addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.settings_edit_profile)), open(new EditProfileFragment()));
		addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.settings_contact_options)), open(new ContactOptionsFragment()));
		// The row is optional; because addRow adds the row and its action together, indexes stay
		// aligned whether it is added or not.
		if (Centre.getInstance().getConfig().hasMeetMyFriend()) {
			addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.settings_localisation)),
					open(new LocalisationSettingsFragment()));
		}
		addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.about)), open(about()));
		addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.settings_logout)), new Runnable() {
			@Override
			public void run() {
				logout();
			}
		});
		addRow(rows, new AccountSettingsRowBean(Const.SETTINGS_CONTENT, getString(R.string.settings_delete_account)), new Runnable() {
			@Override
			public void run() {
				confirmDelete();
			}
		});

		ListView list = (ListView) findViewById(R.id.settingsList);
		list.setAdapter(new AccountSettingsAdapter(getActivity(), rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows hold null, so clicking them does nothing.
				if (actions.get(position) != null) {
					actions.get(position).run();
				}
			}
		});
	}

	/**
	 * The only place rows and actions grow, which keeps the two lists the same length.
	 */
	private void addRow(List<AccountSettingsRowBean> rows, AccountSettingsRowBean row, Runnable action) {
		rows.add(row);
		actions.add(action);
	}

	/**
	 * getActivity is resolved when the click runs, and the host must be a ContainerActivity for
	 * the cast to hold.
	 */
	private Runnable open(final URFragment fragment) {
		return new Runnable() {
			@Override
			public void run() {
				((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
			}
		};
	}

	private URFragment about() {
		URFragment fragment = new AboutSettingsFragment();
		Bundle args = new Bundle();
		// App infos are read when the settings list is built, not when About is opened.
		args.putSerializable("appInfo", AppInfosUtils.getApplicationInfos(getActivity()));
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Deletes the customer once confirmed, then signs out.
	 */
	private void confirmDelete() {
		ScreenUtils.displayConfirm(getActivity(), getString(R.string.settings_delete_account),
				getString(R.string.settings_delete_account_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Progress is shown before the request and hidden in both callbacks, so it
						// never stays up after an answer.
						GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
						showProgress();
						// The request identifies the account by the current user's customer id and
						// authenticates with the session token and secret.
						new URAPIManager(getActivity(), ContainerActivity.getCurrentUser().getCustomerId(),
								gigyaManager.getSessionToken(), gigyaManager.getSessionSecret())
								.deleteUser(new DataAndErrorCallback<User>() {
									@Override
									public void dataLoaded(User user) {
										hideProgress();
										// Sign-out happens only after the server confirms the
										// deletion; on failure the user stays signed in and sees
										// an alert.
										logout();
									}

									@Override
									public void dataLoadingFailed(boolean isInternetConnected, String errorMessage) {
										hideProgress();
										ScreenUtils.displayAlert(getActivity(), getString(R.string.label_error),
												getString(R.string.settings_delete_account_error));
									}
								});
					}
				}, null);
	}

	/**
	 * Ends the session and returns to the timeline as a guest.
	 */
	private void logout() {
		ContainerActivity activity = (ContainerActivity) getActivity();
		// The session ends before the header refresh, so the header already shows the guest state;
		// the app then opens <scheme>://menu?target=timeline.
		GigyaManager.getInstance(activity).logout();
		activity.updateMenuHeader();
		activity.goToURL(getString(R.string.app_scheme) + "://menu?target=timeline", false);
	}
}
