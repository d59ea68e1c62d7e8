/*
 * Shows a settings list of on/off switches for location sharing and visibility and, on DEV, PO and
 * RECETTE build types only, two simulation switches, and keeps them in step with the
 * "appPreferences" shared preferences and the server. On setup each server-backed switch takes its
 * state from the cached preference key or, if that key is absent, from a user-preferences request
 * whose answer is then cached. When the user flips one of those switches, the new value is sent to
 * the server and cached only if the server accepts it; otherwise the switch is flipped back. The
 * simulation switches only write local preferences.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.bean.Preferences;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.helper.Logger;
import com.pritalia.service.GeolocationService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.utils.URAPIManager;

import java.util.ArrayList;
import java.util.List;

public class LocalisationSettingsFragment extends URContainerFragment {

	private static final Logger logger = Logger.getLogger(LocalisationSettingsFragment.class);
	
	private AccountSettingsAdapter adapter;
	private GigyaManager manager;
	@BindView(R.id.settingsList)
	ListView listView;
	/**
	 * Kept in fields so the callbacks can detach a listener and reattach the same one around a
	 * programmatic state change.
	 */
	private CompoundButton.OnCheckedChangeListener localisationListener ,visibilityListener,emulationListener,enterParkListener;
	/**
	 * Built in code rather than inflated, then handed to row beans for the adapter, so the
	 * fragment keeps direct references for setting and reverting their state.
	 */
	private CompoundButton toggleLocation,toggleMeetmeVisibility,toggleEmulation,toggleEnterPark;
	/**
	 * Caches the four boolean keys "mmLocalisationAccepted", "mmVisibilityAuto",
	 * "locationEmulation" and "smartParkEmulation".
	 */
	private SharedPreferences settings;

	@Override
	protected String getAnalyticsName() {
		return "My_Account/Settings/Location";
	}
	
	@Override
	protected void afterSetContentView() {
		View view = getMainLayout();
		// Binding must happen before listView is used when the adapter is set.
		ButterKnife.bind(this, view);

		// Must be assigned before initToggles, which reads it straight away.
		settings = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
		manager = GigyaManager.getInstance(getActivity());
		toggleLocation = new Switch(getActivity());
		((Switch) toggleLocation).setTextOn(getString(R.string.label_yes));
		((Switch) toggleLocation).setTextOff(getString(R.string.label_no));
		toggleLocation.setId(R.id.toggle_location);
		toggleMeetmeVisibility = new Switch(getActivity());
		((Switch) toggleMeetmeVisibility).setTextOn(getString(R.string.label_yes));
		((Switch) toggleMeetmeVisibility).setTextOff(getString(R.string.label_no));
		toggleMeetmeVisibility.setId(R.id.toggle_meetme_visibility_auto);
		toggleEmulation = new Switch(getActivity());
		((Switch) toggleEmulation).setTextOn(getString(R.string.label_yes));
		((Switch) toggleEmulation).setTextOff(getString(R.string.label_no));
		toggleEmulation.setId(R.id.toggle_emulation);
		toggleEnterPark = new Switch(getActivity());
		((Switch) toggleEnterPark).setTextOn(getString(R.string.label_yes));
		((Switch) toggleEnterPark).setTextOff(getString(R.string.label_no));
		toggleEnterPark.setId(R.id.toggle_enter_park);

		// The header row comes first, then one content row per switch. On other build types the
		// two simulation switches are still created and initialised but never added to the list.
		List<AccountSettingsRowBean> list = new ArrayList<AccountSettingsRowBean>();
		list.add(new AccountSettingsRowBean(Const.SETTINGS_HEADER,
				getString(R.string.localization_options)));
		list.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT,
				getString(R.string.meetmyfriends_i_accept_localization), toggleLocation ));
		list.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT,
				getString(R.string.meetmyfriends_i_want_to_be_visible), toggleMeetmeVisibility));
		// Simulation switches are only offered on non-production build types
		if (Const.BuildType.DEV.toString().equals(BuildConfig.BUILD_TYPE) || Const.BuildType.PO.toString().equals(BuildConfig.BUILD_TYPE)
				|| Const.BuildType.RECETTE.toString().equals(BuildConfig.BUILD_TYPE)) {
			list.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT,
					getString(R.string.meetmyfriends_simulate_localization), toggleEmulation));
			list.add(new AccountSettingsRowBean(Const.SETTINGS_CONTENT,
					getString(R.string.smartpark_simulate), toggleEnterPark));
		}
		adapter = new AccountSettingsAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		// Runs before any listener is attached, so the setChecked calls made from cached values do
		// not trigger the change methods and send the stored values back to the server.
		initToggles();
		localisationListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeMeetmeLocalisation(isChecked);
			}
		};
		toggleLocation.setOnCheckedChangeListener(localisationListener);

		visibilityListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeMeetmeVisibility(isChecked);
			}
		};
		toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);

		emulationListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				changeEmulation(isChecked);
			}
		};
		toggleEmulation.setOnCheckedChangeListener(emulationListener);

		enterParkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				changeEnterParkEmulation(isChecked);
			}
		};
		toggleEnterPark.setOnCheckedChangeListener(enterParkListener);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_localisation_settings;
	}

	@Override
	public String getTitle(Context ctx) {
		return getString(R.string.location);
	}
	
	private void initToggles(){
		// A cached value wins. The server is asked only when the key is absent, for example on the
		// first visit. The answer is cached, so later visits make no request.
		if(settings.contains("mmLocalisationAccepted")){
			toggleLocation.setChecked(settings.getBoolean("mmLocalisationAccepted", false));
		}else{
			// The request is identified by the current user's customer id and the session token
			// and secret held by manager.
			URAPIManager apiManager = new URAPIManager(getActivity(),
					ContainerActivity.getCurrentUser().getCustomerId(),
					manager.getSessionToken(), manager.getSessionSecret());
			apiManager.getUserPreferences(new DataAndErrorCallback<Preferences>() {

				@Override
				public void dataLoadingFailed(boolean isInternetConnected,
						String errorMessage) {
					if(isAdded()){
						// A failed load is only logged. The switch keeps its default unchecked
						// state and nothing is cached, so the next visit asks again.
						logger.e(getString(R.string.label_error)+errorMessage);
					}
				}

				@Override
				public void dataLoaded(Preferences data) {
					SharedPreferences.Editor editor = settings.edit();
					// The listener is removed around setChecked so restoring the fetched value
					// never sends it back to the server, whenever the response arrives.
					toggleLocation.setOnCheckedChangeListener(null);
					toggleLocation.setChecked(data.isMmLocalisationAccepted());
					toggleLocation.setOnCheckedChangeListener(localisationListener);
					editor.putBoolean("mmLocalisationAccepted",data.isMmLocalisationAccepted()).commit();
				}
			});
		}

		// Same pattern for the visibility key, using a separate, independent request.
		if(settings.contains("mmVisibilityAuto")){
			toggleMeetmeVisibility.setChecked(settings.getBoolean("mmVisibilityAuto", false));
		}else{
			URAPIManager apiManager = new URAPIManager(getActivity(),
					ContainerActivity.getCurrentUser().getCustomerId(),
					manager.getSessionToken(), manager.getSessionSecret());
			apiManager.getUserPreferences(new DataAndErrorCallback<Preferences>() {
				@Override
				public void dataLoadingFailed(boolean isInternetConnected,
						String errorMessage) {
					if(isAdded()){
						logger.e(getString(R.string.label_error) + errorMessage);
					}
				}

				@Override
				public void dataLoaded(Preferences data) {
					// Skips all work if the fragment was detached before the response arrived.
					if(isAdded()){
						SharedPreferences.Editor editor = settings.edit();
						toggleMeetmeVisibility.setOnCheckedChangeListener(null);
						toggleMeetmeVisibility.setChecked(data.isMmVisibilityAuto());
						toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);
						editor.putBoolean("mmVisibilityAuto", data.isMmVisibilityAuto()).commit();
					}
				}
			});
		}

		// The simulation flags are purely local and default to false when absent.
		toggleEmulation.setChecked(settings.getBoolean("locationEmulation", false));
		toggleEnterPark.setChecked(settings.getBoolean("smartParkEmulation", false));
	}

	/** Change localisation pref with API manager*/
	private void changeMeetmeLocalisation(boolean meetmeLocalisation){
		// Both the web socket and the service are disconnected before the request is made, whether
		// the user is turning sharing on or off and whatever the server answers.
		GeolocationService.getInstance().disconnectWebSocket();
		GeolocationService.getInstance().disconnectService();

		URAPIManager apiManager = new URAPIManager(getActivity(),
				ContainerActivity.getCurrentUser().getCustomerId(),
				manager.getSessionToken(), manager.getSessionSecret());
		// The server's answer decides the outcome. Acceptance persists the requested value, and
		// rejection reverts the switch, so the cached key only ever holds values the server
		// accepted.
		apiManager.changeUserLocalisationPreferences(meetmeLocalisation, new DataAndErrorCallback<Preferences>() {

			@Override
			public void dataLoadingFailed(boolean isInternetConnected,
					String errorMessage) {
				// toggle() flips the switch back to its state before the user's change, with the
				// listener detached so the revert does not fire another request. Example: the user
				// turns sharing on, the request fails, and the switch returns to off while the
				// cached key keeps its previous value.
				if(isAdded()){
					logger.e(getString(R.string.label_error) + errorMessage);
					Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
					toggleLocation.setOnCheckedChangeListener(null);
					toggleLocation.toggle();
					toggleLocation.setOnCheckedChangeListener(localisationListener);
				}
			}

			@Override
			public void dataLoaded(Preferences data) {
				if (isAdded()) {
					// A response that arrives normally but carries a non-empty error message is
					// treated like a failed call.
					if (StringUtils.isEmpty(data.getErrorMessage())) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("mmLocalisationAccepted", meetmeLocalisation).commit();
					} else {
						logger.e(getString(R.string.label_error) + data.getErrorMessage());
						Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
						toggleLocation.setOnCheckedChangeListener(null);
						toggleLocation.toggle();
						toggleLocation.setOnCheckedChangeListener(localisationListener);
					}
				}
			}
		});
	}

	/** Change visibility pref with API manager*/
	private void changeMeetmeVisibility(boolean meetmeVisibility){
		// Unlike the localisation change, this does not disconnect the geolocation service first.
		URAPIManager apiManager = new URAPIManager(getActivity(),
				ContainerActivity.getCurrentUser().getCustomerId(),
				manager.getSessionToken(), manager.getSessionSecret());
		apiManager.changeUserVisibilityPreferences(meetmeVisibility, new DataAndErrorCallback<Preferences>() {
			@Override
			public void dataLoadingFailed(boolean isInternetConnected,
										  String errorMessage) {
				if(isAdded()){
					logger.e(getString(R.string.label_error)+errorMessage);
					Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
					toggleMeetmeVisibility.setOnCheckedChangeListener(null);
					toggleMeetmeVisibility.toggle();
					toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);
				}
			}

			@Override
			public void dataLoaded(Preferences data) {

				// The preference write uses only the settings field, so it runs without checking
				// isAdded. Only the error branch, which shows a toast and touches the switch,
				// requires the fragment to be attached.
				if(StringUtils.isEmpty(data.getErrorMessage())){
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("mmVisibilityAuto", meetmeVisibility).commit();
				}else if(isAdded()){
					logger.e(getString(R.string.label_error)+data.getErrorMessage());
					Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
					toggleMeetmeVisibility.setOnCheckedChangeListener(null);
					toggleMeetmeVisibility.toggle();
					toggleMeetmeVisibility.setOnCheckedChangeListener(visibilityListener);
				}

			}
		});
	}

	/** Change emulation pref */
	private void changeEmulation(boolean emulation){
		// apply() writes asynchronously, whereas the server-backed keys are written with commit().
		// Nothing else happens, so the value takes effect wherever "locationEmulation" is read.
		settings.edit().putBoolean("locationEmulation", emulation).apply();
	}

	/**
	 * Same as changeEmulation, but for the "smartParkEmulation" key behind the park-entry
	 * simulation switch.
	 */
	private void changeEnterParkEmulation(boolean emulation){
		settings.edit().putBoolean("smartParkEmulation", emulation).apply();
	}

}
