/*
 * Holds a centre service's location, contact, media, category, prices and titled opening hours.
 * Services sort by the name field inherited from WSVisioBean.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A service of the centre (toilets, information desk, ...). Sorted by name.
 */
public class Service extends WSVisioBean implements Comparable<Service> {

	private String areaLevel;
	private String content;
	private String phone;
	private String videoUrl;
	private String visual;
	private String visualOn;
	private String visualOff;
	private Category category;
	/**
	 * An int that reads 0 when unset; nothing here interprets it.
	 */
	private int eligibility;
	private List<String> prices;
	private List<Schedule> titledSchedules;

	public String getAreaLevel() {
		return areaLevel;
	}

	public String getContent() {
		return content;
	}

	public String getPhone() {
		return phone;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVisual() {
		return visual;
	}

	public String getVisualOn() {
		return visualOn;
	}

	public String getVisualOff() {
		return visualOff;
	}

	public Category getCategory() {
		return category;
	}

	public int getEligibility() {
		return eligibility;
	}

	public List<String> getPrices() {
		return prices;
	}

	public List<Schedule> getTitledSchedules() {
		return titledSchedules;
	}

	@Override
	public int compareTo(Service o) {
		// A null name is treated as "", so unnamed services sort first.
		String a = name != null ? name : "";
		String b = o.name != null ? o.name : "";
		// Ignores case, so "atm" and "ATM" compare as equal (0).
		return a.compareToIgnoreCase(b);
	}
}
