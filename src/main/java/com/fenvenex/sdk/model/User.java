package com.fenvenex.sdk.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat user's metadata and profile picture, synced to the server by FenvenexAccountManager.
 * equals compares the metadata only; the picture is compared by its hash there.
 */
public class User {

	/**
	 * Stored by ordinal: keep the order.
	 */
	public enum SyncStatus {
		NOT_SET, NOT_SYNCED, SYNCED
	}

	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private Map<String, String> additionalFields = new HashMap<String, String>();
	private Bitmap profilePicture;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Map<String, String> getAdditionalFields() {
		return additionalFields;
	}

	public void setAdditionalFields(Map<String, String> additionalFields) {
		this.additionalFields = additionalFields;
	}

	public Bitmap getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(Bitmap profilePicture) {
		this.profilePicture = profilePicture;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof User)) {
			return false;
		}
		User u = (User) o;
		return same(firstName, u.firstName) && same(lastName, u.lastName) && same(email, u.email)
				&& same(phone, u.phone) && same(additionalFields, u.additionalFields);
	}

	@Override
	public int hashCode() {
		return (firstName + "|" + lastName + "|" + email + "|" + phone).hashCode();
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
