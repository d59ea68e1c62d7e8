/*
 * Read-only header of the services space. It carries a category id, picture, texts, style, phone,
 * place id, the ids of the services it lists and its action bar entries, each entry an action id
 * with an enable flag.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The head of the services space: its stores' category, picture, texts, the services it lists (by
 * id) and the actions of its action bar.
 */
public class ServicesSpaceArea implements Serializable {

	/**
	 * Known action id strings, as the actionId of an action entry may hold them.
	 */
	public static final String ACTION_CALL = "call";
	public static final String ACTION_FENVENEX = "fenvenex";
	public static final String ACTION_MEETME = "meetMe";

	private String categoryId;
	private String picture;
	private String subtitle;
	private String style;
	private String phoneNumber;
	private String placeId;
	/**
	 * Integer ids of the listed services, meant to match ServicesSpaceService.getServiceId.
	 */
	private List<Integer> services;
	private List<ServicesSpaceActions> actions;

	public static class ServicesSpaceActions implements Serializable {
		private String actionId;
		/**
		 * A primitive, so an action reads as disabled unless the data sets it.
		 */
		private boolean enable;

		public String getActionId() {
			return actionId;
		}

		public boolean isEnable() {
			return enable;
		}
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getPicture() {
		return picture;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getStyle() {
		return style;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPlaceId() {
		return placeId;
	}

	public List<Integer> getServices() {
		return services;
	}

	public List<ServicesSpaceActions> getActions() {
		return actions;
	}
}
