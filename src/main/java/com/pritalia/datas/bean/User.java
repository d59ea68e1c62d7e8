/*
 * Holds a customer's profile as exchanged in JSON, plus runtime state such as position, floor and
 * contact flags. That runtime state is marked transient, so serialization skips it. Equality and
 * hashing use customerId alone, and sorting uses nickname alone. The other members only read and
 * write their own field.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A customer of the centre, as the orchestrator and the prefs hold it (Gson keys are the JSON keys).
 * Two users are the same customer when their customerId is. Sorted by nickname.
 */
public class User implements Serializable, Comparable<User> {
	/**
	 * The numeric id plays no part in equals or hashCode. Two users with the same id but different
	 * customerIds are different users.
	 */
	private int id;
	/**
	 * This is the only key of equality and hashing. A user whose customerId is null equals only
	 * itself.
	 */
	private String customerId;
	// the full profile spells it centerID, the position-style one centerId: one value
	@SerializedName(value = "centerId", alternate = {"centerID"})
	private int centerId;
	private String gigyaId;
	private String snsId;
	private String barCode;
	private String cardUID;
	private String email;
	private String firstName;
	private String lastName;
	private String nickname;
	private String city;
	private String street;
	private String cityCode;
	/**
	 * Kept as the raw JSON string; nothing here parses it as a date.
	 */
	private String birthDate;
	private String gender;
	private String phone;
	private String companyName;
	private String registrationNumber;
	private String createdFrom;
	private String createdAt;
	private int createdBy;
	private String lastModified;
	private String countryCode;
	private String pushId;
	private String password;
	private String error;
	private String tag;
	private int count;
	/**
	 * The JSON keys of this and the following flags carry an is prefix that the field names drop.
	 * SerializedName maps each key to its field when reading and writing.
	 */
	@SerializedName("isVIP")
	private boolean VIP;
	private boolean optinEmail;
	private boolean optinSMS;
	private boolean hasOtherCompany;
	@SerializedName("isActivated")
	private boolean activated;
	private boolean hasDigitalCard;
	@SerializedName("isPrinted")
	private boolean printed;
	@SerializedName("isSynchronized")
	private boolean synchronized_;
	@SerializedName("isSubscribedTo")
	private boolean subscribedTo;
	@SerializedName("isSubscribedBy")
	private boolean subscribedBy;
	@SerializedName("isContact")
	private boolean contact;
	@SerializedName("isPendingContactRequest")
	private boolean pendingContactRequest;
	@SerializedName("isPositionAvailable")
	private boolean positionAvailable;
	private Picture originalPicture;
	private Picture profilePicture;
	/**
	 * Starts as an empty map for a User made with new. setBookmarks can still store null here.
	 */
	private HashMap<String, Bookmark> bookmarks = new HashMap<>();
	/**
	 * Unlike bookmarks, the two favourite collections start as null until they are set.
	 */
	private List<Integer> favoriteRetailers;
	private Map<Integer, List<Integer>> favoriteProducts;
	/**
	 * Transient fields are skipped by Java serialization and by Gson by default. After a round
	 * trip they are back at false, 0 or null, so the position, floor and contact state here must
	 * be set again.
	 */
	private transient boolean active;
	private transient double x;
	private transient double y;
	private transient double z;
	private transient long lastSeen;
	/**
	 * The current floor, the floor before it and whether the two differ are three separate fields.
	 * Setting etage changes neither oldFloor nor changedFloor, so callers must keep them in step.
	 */
	private transient String etage;
	private transient String oldFloor;
	private transient boolean changedFloor;
	private transient boolean contactOfCurrentUser;

	public User() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public int getCenterId() {
		return centerId;
	}

	public void setCenterId(int centerId) {
		this.centerId = centerId;
	}

	/**
	 * An alias of getCenterId that reads the same field.
	 */
	public int getCenterID() {
		return centerId;
	}

	/**
	 * An alias of setCenterId that writes the same field.
	 */
	public void setCenterID(int centerID) {
		this.centerId = centerID;
	}

	public String getGigyaId() {
		return gigyaId;
	}

	public void setGigyaId(String gigyaId) {
		this.gigyaId = gigyaId;
	}

	public String getSnsId() {
		return snsId;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getCardUID() {
		return cardUID;
	}

	public void setCardUID(String cardUID) {
		this.cardUID = cardUID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getCreatedFrom() {
		return createdFrom;
	}

	public void setCreatedFrom(String createdFrom) {
		this.createdFrom = createdFrom;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isVIP() {
		return VIP;
	}

	public void setVIP(boolean VIP) {
		this.VIP = VIP;
	}

	public boolean isOptinEmail() {
		return optinEmail;
	}

	public void setOptinEmail(boolean optinEmail) {
		this.optinEmail = optinEmail;
	}

	public boolean isOptinSMS() {
		return optinSMS;
	}

	public void setOptinSMS(boolean optinSMS) {
		this.optinSMS = optinSMS;
	}

	public boolean isHasOtherCompany() {
		return hasOtherCompany;
	}

	public void setHasOtherCompany(boolean hasOtherCompany) {
		this.hasOtherCompany = hasOtherCompany;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isHasDigitalCard() {
		return hasDigitalCard;
	}

	public void setHasDigitalCard(boolean hasDigitalCard) {
		this.hasDigitalCard = hasDigitalCard;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public boolean isSynchronized() {
		return synchronized_;
	}

	/**
	 * Writes synchronized_, the field behind the isSynchronized JSON key.
	 */
	public void setSynchronized(boolean isSynchronized) {
		this.synchronized_ = isSynchronized;
	}

	public boolean isSubscribedTo() {
		return subscribedTo;
	}

	public void setSubscribedTo(boolean subscribedTo) {
		this.subscribedTo = subscribedTo;
	}

	public boolean isSubscribedBy() {
		return subscribedBy;
	}

	public void setSubscribedBy(boolean subscribedBy) {
		this.subscribedBy = subscribedBy;
	}

	public boolean isContact() {
		return contact;
	}

	public void setContact(boolean contact) {
		this.contact = contact;
	}

	public boolean isPendingContactRequest() {
		return pendingContactRequest;
	}

	public void setPendingContactRequest(boolean pendingContactRequest) {
		this.pendingContactRequest = pendingContactRequest;
	}

	public boolean isPositionAvailable() {
		return positionAvailable;
	}

	public void setPositionAvailable(boolean positionAvailable) {
		this.positionAvailable = positionAvailable;
	}

	public Picture getOriginalPicture() {
		return originalPicture;
	}

	public void setOriginalPicture(Picture originalPicture) {
		this.originalPicture = originalPicture;
	}

	public Picture getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(Picture profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * Returns the map itself, not a copy, so changes the caller makes show in this user.
	 */
	public HashMap<String, Bookmark> getBookmarks() {
		return bookmarks;
	}

	/**
	 * Keeps the caller's map by reference; later changes to it show here.
	 */
	public void setBookmarks(HashMap<String, Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	/**
	 * Like the favourite products map, the list is returned and stored by reference.
	 */
	public List<Integer> getFavoriteRetailers() {
		return favoriteRetailers;
	}

	public void setFavoriteRetailers(List<Integer> favoriteRetailers) {
		this.favoriteRetailers = favoriteRetailers;
	}

	public Map<Integer, List<Integer>> getFavoriteProducts() {
		return favoriteProducts;
	}

	public void setFavoriteProducts(Map<Integer, List<Integer>> favoriteProducts) {
		this.favoriteProducts = favoriteProducts;
	}

	/**
	 * Not the same as isActivated: active is transient runtime state, while activated comes from
	 * the isActivated JSON key.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public String getEtage() {
		return etage;
	}

	public void setEtage(String etage) {
		this.etage = etage;
	}

	public String getOldFloor() {
		return oldFloor;
	}

	public void setOldFloor(String oldFloor) {
		this.oldFloor = oldFloor;
	}

	public boolean isChangedFloor() {
		return changedFloor;
	}

	public void setChangedFloor(boolean changedFloor) {
		this.changedFloor = changedFloor;
	}

	/**
	 * Separate from isContact: contact comes from the isContact JSON key, while this transient
	 * flag is only ever set by callers.
	 */
	public boolean isContactOfCurrentUser() {
		return contactOfCurrentUser;
	}

	public void setContactOfCurrentUser(boolean contactOfCurrentUser) {
		this.contactOfCurrentUser = contactOfCurrentUser;
	}

	/**
	 * A missing part becomes an empty string, but the space always stays. "Ana" with a null last
	 * name gives "Ana ", and both null give " ". The result is never null.
	 */
	public String getFullName() {
		return (firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The instanceof test lets a subclass instance equal a plain User that has the same
		// customerId.
		if (!(o instanceof User)) return false;
		// A null customerId matches nothing, not even another user whose customerId is also null.
		return customerId != null && customerId.equals(((User) o).customerId);
	}

	@Override
	public int hashCode() {
		// Matches equals: every user with a null customerId hashes to 0, yet none of them equal
		// each other.
		return customerId != null ? customerId.hashCode() : 0;
	}

	@Override
	public int compareTo(User o) {
		// A null nickname counts as empty and sorts first, and case is ignored. customerId plays
		// no part in the order.
		String a = nickname != null ? nickname : "";
		String b = o.nickname != null ? o.nickname : "";
		return a.compareToIgnoreCase(b);
	}
}
