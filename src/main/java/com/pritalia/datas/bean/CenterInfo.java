/*
 * Holds a center's contact details, coordinates, opening schedules and web links. Gson fills it,
 * with each field bound to a JSON key by its SerializedName annotation. The getters return the
 * stored values, except the coordinate getters, which unbox them.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CenterInfo extends WSBean {
	
	/**
	 * Gson binds JSON keys to these prefixed fields through the annotations, so renaming a field
	 * does not change the JSON key it reads.
	 */
	@SerializedName("address")
	private String mAddress;
	@SerializedName("email")
	private String mEmail;
	@SerializedName("phone")
	private String mPhone;
	/**
	 * Boxed so that a missing key leaves it null rather than zero.
	 */
	@SerializedName("longitude")
	private Double mLongitude;
	@SerializedName("latitude")
	private Double mLatitude;
	@SerializedName("titledSchedules")
	private List<Schedule> mTitledSchedules;
	@SerializedName("unusualSchedules")
	private List<UnusualSchedule> mUnusualSchedules;
	@SerializedName("urlParking")
	private String mUrlParking;
	@SerializedName("urlPrivacyPolicy")
	private String mUrlPrivacyPolicy;
	@SerializedName("urlTermsOfUse")
	private String mUrlTermsOfUse;
	@SerializedName("urlTermsOfUseSpecificScreen1")
	private String mUrlTermsOfUseSpecificScreen1;
	@SerializedName("urlTermsOfUseSpecificScreen2")
	private String mUrlTermsOfUseSpecificScreen2;
	/**
	 * These flags stay false when the JSON omits their key.
	 */
	@SerializedName("hasSpecificTermsOfUseScreen1")
	private boolean mHasSpecificTermsOfUseScreen1;
	@SerializedName("hasSpecificTermsOfUseScreen2")
	private boolean mHasSpecificTermsOfUseScreen2;
	@SerializedName("urlTransport")
	private String mUrlTransport;
	@SerializedName("urlWebsite")
	private String mUrlWebsite;

	public String getAddress() {
		return mAddress;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getPhone() {
		return mPhone;
	}

	/**
	 * Unboxing throws a NullPointerException when the JSON had no longitude.
	 */
	public double getLongitude(){
		return mLongitude;
	}

	/**
	 * Unboxing throws a NullPointerException when the JSON had no latitude.
	 */
	public double getLatitude(){
		return mLatitude;
	}

	public String getUrlParking() {
		return mUrlParking;
	}

	public String getUrlPrivacyPolicy() {
		return mUrlPrivacyPolicy;
	}

	public String getUrlTermsOfUse() {
		return mUrlTermsOfUse;
	}

	public String getUrlTransport() {
		return mUrlTransport;
	}

	public String getUrlWebsite() {
		return mUrlWebsite;
	}

	public boolean hasSpecificTermsOfUseScreen1() {
		return mHasSpecificTermsOfUseScreen1;
	}

	public boolean hasSpecificTermsOfUseScreen2() {
		return mHasSpecificTermsOfUseScreen2;
	}

	public String getUrlTermsOfUseSpecificScreen1() {
		return mUrlTermsOfUseSpecificScreen1;
	}

	public String getUrlTermsOfUseSpecificScreen2() {
		return mUrlTermsOfUseSpecificScreen2;
	}

	public List<Schedule> getTitledSchedules() {
		return mTitledSchedules;
	}

	public List<UnusualSchedule> getUnusualSchedules() {
		return mUnusualSchedules;
	}
	
}
