/*
 * Holds the session start times of one film as a list of dates, which is only read here.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The sessions of a film found by the search.
 */
public class Times implements Serializable {

	private List<Date> dateTimes;

	public List<Date> getDateTimes() {
		return dateTimes;
	}
}
