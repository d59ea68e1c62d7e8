/*
 * Reads user preference flags from a JSON object into Preferences. When "error" is present, only
 * its text is stored and no flags are read. Otherwise each flag is copied if its key exists, and a
 * "message" is stored as the error message unless it is "ok" or "unchanged".
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesParser extends Parser<Preferences> {

	@Override
	public Preferences parse(Object o) throws JSONException {
		JSONObject object = (JSONObject) o;
		Preferences preferences = new Preferences();

		if (object.has("error")) {
			String errorMessage = object.getString("error");
			preferences.setErrorMessage(errorMessage);
		} else {

			if (object.has("mmDisclaimerAccepted")) {
				preferences.setMmDisclaimerAccepted(object.getBoolean("mmDisclaimerAccepted"));
			}

			if (object.has("mmLocalisationAccepted")) {
				preferences.setMmLocalisationAccepted(object.getBoolean("mmLocalisationAccepted"));
			}

			if (object.has("mmVisibilityAuto")) {
				preferences.setMmVisibilityAuto(object.getBoolean("mmVisibilityAuto"));
			}

			if (object.has("message")) {
				String message = object.getString("message");
				// "ok" and "unchanged" both count as success, so neither sets an error message.
				if (!message.equals("ok") && !message.equals("unchanged")) {
					preferences.setErrorMessage(message);
				}
			}
		}
		return preferences;
	}

}
