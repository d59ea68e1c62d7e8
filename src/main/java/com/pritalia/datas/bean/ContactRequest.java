/*
 * Holds one pending contact request: when it was sent, the requesting customer's id and nickname,
 * and their profile picture. Requests sort newest first, and equality and hashing depend on the
 * time and customer id.
 */
package com.pritalia.datas.bean;

//{"since": 1419258359772, "customerId": "18", "nickname": "...", "profilePicture": {"status": "A", "type": "Selfie", "id": 18, "picturePathOriginal": "/pictures/50/0e/9a/be/17-800x600.jpg", "picturePathThumbnail": "/pictures/50/0e/9a/be/17-96x96.jpg", "picturePathAvatar": "/pictures/50/0e/9a/be/17-400x400.jpg", "profilId": 16}}
public class ContactRequest implements Comparable<ContactRequest> {
	private long since;
	private String customerId;
	private String nickname;
	private Picture profilePicture;

	public long getSince() {
		return since;
	}

	public void setSince(long since) {
		this.since = since;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Picture getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(Picture profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * Sorts by descending since. If this.since is 100 and other.since is 200, the positive
	 * difference gives 1, so the older request sorts later. Equal times compare as 0 even for
	 * different customers.
	 */
	@Override
	public int compareTo(ContactRequest otherRequest) {
		int result = 0;
		if (this != otherRequest) {
			if (otherRequest.since - since < 0)
				result = -1;
			else if (otherRequest.since - since > 0)
				result = 1;
		}
		return result;
	}

	/**
	 * A null customerId equals only another null customerId. Nickname and picture are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ContactRequest that = (ContactRequest) o;

		if (since != that.since) return false;
		if (customerId != null ? !customerId.equals(that.customerId) : that.customerId != null) return false;

		return true;
	}

	/**
	 * Folds since into an int, then adds the customerId hash, or 0 when null, with multiplier 31.
	 */
	@Override
	public int hashCode() {
		int result = (int) (since ^ (since >>> 32));
		result = 31 * result + (customerId != null ? customerId.hashCode() : 0);
		return result;
	}
}
