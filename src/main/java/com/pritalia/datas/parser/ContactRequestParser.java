/*
 * Maps a JSON objects array into ContactRequest entries and sorts them by that class's natural
 * ordering. Values are read with opt methods, so missing fields become 0, empty strings or no
 * picture instead of errors.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.ContactRequest;
import com.pritalia.datas.bean.Picture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRequestParser extends Parser<List<ContactRequest>> {

	@Override
	public List<ContactRequest> parse(Object json) throws JSONException {

		JSONObject object = (JSONObject) json;

		List<ContactRequest> contactRequestList = new ArrayList<ContactRequest>();

		if (object.has("objects")) {
			JSONArray contactRequestArray = object.getJSONArray("objects");
			for (int i = 0; i < contactRequestArray.length(); i++) {

				JSONObject contactRequest = (JSONObject) contactRequestArray.get(i);
				ContactRequest r = new ContactRequest();

				// optLong falls back to 0 when since is missing.
				r.setSince(contactRequest.optLong("since"));
				r.setCustomerId(contactRequest.optString("customerId"));
				r.setNickname(contactRequest.optString("nickname"));

				// No profilePicture key leaves the request without a picture.
				JSONObject profilePicture = contactRequest.optJSONObject("profilePicture");

				if (profilePicture != null) {
					Picture picture = Picture.fromJson(profilePicture);
					r.setProfilePicture(picture);
				}

				contactRequestList.add(r);
			}
		}

		// An absent objects array gives an empty, still-sorted list.
		Collections.sort(contactRequestList);

		return contactRequestList;
	}

}
