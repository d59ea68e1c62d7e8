/*
 * Plain holder of a card holder's VIP flag, gender and first and last names; each setter stores
 * its value unchanged.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * The holder of a loyalty card, as the card check returns it.
 */
public class FidCardInfoResponse implements Serializable {

	/**
	 * A primitive, so an unset flag reads as false rather than null.
	 */
	private boolean vip;
	private String gender;
	private String firstName;
	private String lastName;

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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
}
