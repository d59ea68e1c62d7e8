/*
 * Groups menu items under a page name; the list is returned as stored, so callers share it.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a restaurant's menu.
 */
public class MenuCategory implements Serializable {

	private String name;
	private List<Menu> menus;

	public String getName() {
		return name;
	}

	public List<Menu> getMenus() {
		return menus;
	}
}
