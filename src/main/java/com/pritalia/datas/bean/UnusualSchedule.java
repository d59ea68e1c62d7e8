/*
 * Holds one exceptional day's title, its hours as text and its closed flag. All three are only
 * read here, and nothing in this class sets them.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * An exceptional date: its title, its hours, and whether the centre is closed that day.
 */
public class UnusualSchedule implements Serializable {

	private String title;
	private String schedule;
	private boolean closing;

	public String getTitle() {
		return title;
	}

	public String getSchedule() {
		return schedule;
	}

	public boolean isClosing() {
		return closing;
	}
}
