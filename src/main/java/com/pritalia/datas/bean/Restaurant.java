/*
 * Extends Store with a budget level, an order page URL and menu pages; both constructors defer to
 * Store's.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A restaurant: a store with a budget (1 cheap, 2 average, 3 expensive), an order page and menus.
 */
public class Restaurant extends Store {

	/**
	 * An int, so it reads 0 when unset, which is below the documented 1 to 3 scale.
	 */
	private int budget;
	private String clickAndEatUrl;
	private List<MenuCategory> menuCategories;

	public Restaurant() {
	}

	public Restaurant(String id) {
		super(id);
	}

	public int getBudget() {
		return budget;
	}

	public String getClickAndEatUrl() {
		return clickAndEatUrl;
	}

	public List<MenuCategory> getMenuCategories() {
		return menuCategories;
	}
}
