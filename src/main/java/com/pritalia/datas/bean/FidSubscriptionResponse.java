/*
 * Write-only holder of a subscription's error, identifier, centre, contact, identity and
 * card-state flags; its setters store values as given, with no checks.
 */
package com.pritalia.datas.bean;

/**
 * A loyalty subscription as the orchestrator returns it.
 */
public class FidSubscriptionResponse {

	private String error;
	private String identifiant;
	private String centerID;
	private String email;
	private String firstName;
	private String lastName;
	private String gender;
	/**
	 * Kept as raw text; no date parsing happens here.
	 */
	private String birthDate;
	/**
	 * The three card flags are primitives, so each reads false until set.
	 */
	private boolean activated;
	private boolean printed;
	private boolean synchronizedCard;

	public void setError(String error) {
		this.error = error;
	}

	public void setIdentifiant(String identifiant) {
		this.identifiant = identifiant;
	}

	public void setCenterID(String centerID) {
		this.centerID = centerID;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	/**
	 * The setter is named setSynchronized, but the field is synchronizedCard, because synchronized
	 * is a reserved word in Java and cannot name a field.
	 */
	public void setSynchronized(boolean synchronizedCard) {
		this.synchronizedCard = synchronizedCard;
	}
}
