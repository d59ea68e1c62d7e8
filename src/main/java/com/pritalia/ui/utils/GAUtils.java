/*
 * Sends Google Analytics screen views and events to every tracker in a list, and builds screen
 * names by joining a base name and parameters with "/".
 */
package com.pritalia.ui.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pritalia.helper.Utils;

import java.util.List;

public class GAUtils {

	/**
	 * Any old tracker first gets its own hit under oldName; the listed trackers are then sent only
	 * if Utils.isNotEmptyList accepts the list and name is not empty.
	 */
	@Deprecated
	public static void sendView(List<Tracker> trackerList, String name, Tracker oldTracker, String oldName) {
		if (oldTracker!=null) {
			oldTracker.setScreenName(oldName);
			oldTracker.send(new HitBuilders.AppViewBuilder().build());
		}

		// Set screen name.
		if (Utils.isNotEmptyList(trackerList) && StringUtils.isNotEmpty(name)) {
			// Send a screen view.
			for(Tracker tracker: trackerList) {
				tracker.setScreenName(name);
				tracker.send(new HitBuilders.AppViewBuilder().build());
			}
		}
	}
	
	public static void sendView(List<Tracker> trackerList, String name) {
		sendView(trackerList, name, null, null);
	}

	/**
	 * Example: ("Home", "42") gives "Home/42"; ("", "42") first gives "/42", and the leading slash
	 * is then stripped to leave "42".
	 */
	public static String getAnalyticsNameWithParams(String oldName, String param) {
		String name = oldName;
		if (StringUtils.isNotEmpty(param)) {
			name+="/"+param;
		}
		if (StringUtils.isEmpty(oldName) && StringUtils.isNotEmpty(name)) {
			// delete the first char "/" be cause oldName is empty
			name=name.substring(1);
		}
		return name;
	}

	/**
	 * Each non-empty parameter is appended in list order and empty ones are skipped, so ("", ["a",
	 * "", "b"]) gives "a/b".
	 */
	public static String getAnalyticsNameWithParams(String oldName, List<String> params) {
		String name = oldName;
		if (Utils.isNotEmptyList(params)) {
			for (String param : params) {
				if (StringUtils.isNotEmpty(param)) {
					name+="/"+param;
				}
			}
		}
		if (StringUtils.isEmpty(oldName) && StringUtils.isNotEmpty(name)) {
			// delete the first char "/" be cause oldName is empty
			name=name.substring(1);
		}
		return name;
	}

	/**
	 * Nothing is sent unless Utils.isNotEmptyList accepts the list; each tracker gets its own
	 * event hit.
	 */
	public static void sendEvent(List<Tracker> trackerList, String category, String action, String label) {
		if (Utils.isNotEmptyList(trackerList)) {
			for (Tracker tracker : trackerList) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.setLabel(label)
						.build());
			}
		}
	}

	/**
	 * Works like the overload above, but also attaches the numeric value to each event hit.
	 */
	public static void sendEvent(List<Tracker> trackerList, String category, String action, String label, long value) {
		if (Utils.isNotEmptyList(trackerList)) {
			for (Tracker tracker : trackerList) {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(action)
						.setLabel(label)
						.setValue(value)
						.build());
			}
		}
	}

}
