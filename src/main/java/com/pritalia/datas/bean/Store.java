/*
 * Holds one store's data on top of the id and map locations it inherits from WSVisioBean. Only
 * areaLevel, logo and the offer flag have setters; the other fields are only read here. Stores
 * order by name without regard to case.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A store (or establishment) of the centre. Equal by id (WSBean); sorted by name.
 */
public class Store extends WSVisioBean implements Comparable<Store> {

	protected String areaLevel;
	protected String content;
	protected String logo;
	protected String phone;
	protected String templateId;
	protected List<Category> categories;
	protected List<String> schedules;
	protected List<String> visuals;
	protected boolean hasOffer;
	protected List<Store> relatedStores;

	public Store() {
	}

	public Store(String id) {
		super(id);
	}

	public String getAreaLevel() {
		return areaLevel;
	}

	public void setAreaLevel(String areaLevel) {
		this.areaLevel = areaLevel;
	}

	public String getContent() {
		return content;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPhone() {
		return phone;
	}

	public String getTemplateId() {
		return templateId;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public List<String> getSchedules() {
		return schedules;
	}

	public List<String> getVisuals() {
		return visuals;
	}

	public boolean hasOffer() {
		return hasOffer;
	}

	public void setHasOffer(boolean hasOffer) {
		this.hasOffer = hasOffer;
	}

	public List<Store> getRelatedStores() {
		return relatedStores;
	}

	@Override
	public int compareTo(Store o) {
		// A null name on either side counts as the empty string, so unnamed stores sort first and
		// a null name never throws. For example, "zara" against "Apple" gives a positive value.
		// The argument itself must not be null.
		String a = name != null ? name : "";
		String b = o.name != null ? o.name : "";
		return a.compareToIgnoreCase(b);
	}
}
