/*
 * Read-only holder of a car park zone and its free places, which read 0 when unset.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A car park zone and its free places.
 */
public class Parking implements Serializable {

	private String zone;
	private int availablePlaces;

	public String getZone() {
		return zone;
	}

	public int getAvailablePlaces() {
		return availablePlaces;
	}
}
