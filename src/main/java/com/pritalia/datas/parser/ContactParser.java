/*
 * Builds the contact list of one customer from JSON pairs made of a customer and a target, picking
 * whichever side is not that customer. The customer id is fixed at construction, either given or
 * taken from the current user. Required keys are read with get methods, so a missing one throws
 * JSONException to the caller.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.ContainerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactParser extends Parser<List<User>> {

	/**
	 * Stays null when the default constructor finds no current user; then every target side is
	 * taken and nothing is filtered out.
	 */
	private String customerId;
	
	public ContactParser() {
		if (ContainerActivity.getCurrentUser() != null) {
			customerId = ContainerActivity.getCurrentUser().getCustomerId();
		}
	}
	
	public ContactParser(String customerId) {
		this.customerId = customerId;
	}
	
	@Override
	public List<User> parse(Object json) throws JSONException {

		JSONObject object = (JSONObject) json;

		List<User> listContacts = new ArrayList<User>();

		if (object.has("objects")) {
			JSONArray contactArray = object.getJSONArray("objects");
			for (int i = 0; i < contactArray.length(); i++) {
				JSONObject usersPair = (JSONObject) contactArray.get(i);
				JSONObject target = usersPair.getJSONObject("target");
				// This local shadows the field; the comparison below uses this.customerId for the
				// owner.
				String customerId = target.getString("customerId");
				User contact = null;
				// When the target is the owner, the other party is the customer side of the pair.
				if (customerId.equals(this.customerId)) {
					JSONObject customer = usersPair.getJSONObject("customer");
					contact = parseUser(customer);
					// Skips a pair whose chosen side is still the owner.
					if (!contact.getCustomerId().equals(this.customerId)) {
						listContacts.add(contact);
					}
				} else {
					contact = parseUser(target);
					if (!contact.getCustomerId().equals(this.customerId)) {
						listContacts.add(contact);
					}
				}
			}
		}

		return listContacts;
	}

	/**
	 * customerId and nickname are required; the picture and each of its url, width and height are
	 * optional and left unset when absent.
	 */
	private User parseUser(JSONObject json) throws JSONException {
		User user = new User();
		user.setCustomerId(json.getString("customerId"));
		user.setNickname(json.getString("nickname"));
		if (json.has("profilePicture")) {
			JSONObject pictureJson = json.getJSONObject("profilePicture");
			Picture picture = new Picture();
			if (pictureJson.has("url")) {
				picture.setUrl(pictureJson.getString("url"));
			}
			if (pictureJson.has("width")) {
				picture.setWidth(pictureJson.getInt("width"));
			}
			if (pictureJson.has("height")) {
				picture.setHeight(pictureJson.getInt("height"));
			}
			user.setProfilePicture(picture);
		}
		return user;
	}
}
