/*
 * Reuses the map screen, adds the OK and cancel buttons, and on either one settles the suggested
 * parking place kept in shared preferences and then leaves the screen. Confirming moves the
 * suggestion into the saved slot, and cancelling discards it.
 */
package com.pritalia.ui.fragment.smartpark;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.pritalia.ui.fragment.plan.PlanFragment;

/**
 * The map opened on the parked car: it shows the saved parking place, or the one that the parking
 * notification suggests, which the user confirms or dismisses with the OK and cancel buttons.
 */
public class SmartParkFragment extends PlanFragment {

	@Override
	protected void afterSetContentView() {
		super.afterSetContentView();
		btnOk.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
	}

	private SharedPreferences getSmartParkPreferences() {
		// MODE_MULTI_PROCESS makes Android reload the file when another process has written to it,
		// so a suggestion stored from elsewhere is seen here.
		return getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	/**
	 * The suggested place becomes the saved place of the car ("unknown": the service found none).
	 */
	public void confirmPlace() {
		SharedPreferences prefs = getSmartParkPreferences();
		String suggested = prefs.getString("smartparkSuggestedPosition", null);
		// With no suggestion, or with "unknown", neither key changes, and an "unknown" suggestion
		// is left in place.
		if (suggested != null && !"unknown".equals(suggested)) {
			prefs.edit().putString("smartparkSavedPosition", suggested).remove("smartparkSuggestedPosition").apply();
		}
		// The screen is left whether or not a place was saved.
		getActivity().onBackPressed();
	}

	public void cancelPlace() {
		// Only the suggestion is removed, so any saved place stays.
		getSmartParkPreferences().edit().remove("smartparkSuggestedPosition").apply();
		getActivity().onBackPressed();
	}
}
