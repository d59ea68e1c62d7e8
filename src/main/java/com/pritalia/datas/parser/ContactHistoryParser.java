/*
 * Turns a JSON page of contact events into ContactHistory entries sorted by that class's own
 * ordering. Sender and receiver ids are normalised so that receiverId holds the logged-in user
 * whenever that user sent the request. A missing objects array yields an empty list.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.ContactHistory;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactHistoryParser extends Parser<List<ContactHistory>> {

	@Override
	public List<ContactHistory> parse(Object json) throws JSONException {

		JSONObject object = (JSONObject) json;

		List<ContactHistory> contactHistoryList = new ArrayList<ContactHistory>();

		if (object.has("objects")) {
			JSONArray contactRequestArray = object.getJSONArray("objects");
			for (int i = 0; i < contactRequestArray.length(); i++) {
				JSONObject contactRequest = (JSONObject) contactRequestArray.get(i);
				ContactHistory h = new ContactHistory();
				// optLong yields 0 for a missing or non-numeric value instead of throwing.
				h.setCreated(contactRequest.optLong("created"));
				long receiverId = contactRequest.optLong("receiverId");
				long senderId = contactRequest.optLong("senderId");

				// on s'assure que le customerId du user actuellement connecté
				// est rempli dans receiverId et le customerId du contact dans
				// senderId
				User user = ContainerActivity.getCurrentUser();
				// Example: senderId 42 with current customerId "42" stores receiverId 42 and the
				// other id as senderId; with no current user the ids are kept as received.
				if (user != null && String.valueOf(senderId).equals(user.getCustomerId())) {
					h.setReceiverId(senderId);
					h.setSenderId(receiverId);
				} else {
					h.setReceiverId(receiverId);
					h.setSenderId(senderId);
				}

				JSONObject content = contactRequest.optJSONObject("content");

				if (content != null) {
					// optString gives an empty string when nickname is absent.
					h.setNickname(content.optString("nickname"));
					JSONObject avatar = content.optJSONObject("avatar");
					if (avatar != null) {
						Picture picture = Picture.fromJson(avatar);
						h.setPicture(picture);
					}
				}

				// Type is read for every entry, even when content is missing.
				h.setType(contactRequest.optString("type"));
				contactHistoryList.add(h);
			}
		}

		Collections.sort(contactHistoryList);

		return contactHistoryList;
	}

}
