/*
 * Adds a list of map location ids to WSBean and passes the id constructor through to it. The list
 * is stored and returned by reference, not copied.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * A bean that stands on the map: its map place ids (locations).
 */
public class WSVisioBean extends WSBean {

	protected List<String> locations;

	public WSVisioBean() {
	}

	public WSVisioBean(String id) {
		super(id);
	}

	public List<String> getLocations() {
		return locations;
	}

	public void setLocations(List<String> locations) {
		this.locations = locations;
	}
}
