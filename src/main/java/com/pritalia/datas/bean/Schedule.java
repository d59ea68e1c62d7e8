/*
 * Read-only holder of a schedule title and its text lines; the list is returned as stored.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of opening hours ("Shops": ["Mon-Sat 9:00-20:00", ...]).
 */
public class Schedule implements Serializable {

	private String title;
	private List<String> scheduleDetails;

	public String getTitle() {
		return title;
	}

	public List<String> getScheduleDetails() {
		return scheduleDetails;
	}
}
