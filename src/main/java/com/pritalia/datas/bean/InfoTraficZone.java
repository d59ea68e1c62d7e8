/*
 * Holds a traffic zone's name, map image URL and zone key, and orders zones by comparing their
 * zone keys as text.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A zone of the info-traffic feed and its map image. Sorted by zone.
 */
public class InfoTraficZone implements Serializable, Comparable<InfoTraficZone> {

	private String name;
	private String imageURL;
	private String zone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	@Override
	public int compareTo(InfoTraficZone o) {
		// String.valueOf turns a null zone into "null" instead of throwing. The order is by
		// characters, so "10" sorts before "9".
		return String.valueOf(zone).compareTo(String.valueOf(o.zone));
	}
}
