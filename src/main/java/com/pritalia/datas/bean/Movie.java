/*
 * Read-only holder of a film's credits, texts, media links, category, duration, session dates and
 * a new flag.
 */
package com.pritalia.datas.bean;

import java.util.Date;
import java.util.List;

/**
 * A film shown at the centre's cinema; schedules are its sessions.
 */
public class Movie extends WSBean {

	private String actors;
	private String directors;
	private String content;
	private String productionCountry;
	private String releaseDate;
	private String releaseYear;
	private String version;
	private String video;
	private String visual;
	private String category;
	/**
	 * A primitive, so 0 when the data gives none.
	 */
	private int duration;
	/**
	 * Returned as stored; nothing here sorts or filters the dates.
	 */
	private List<Date> schedules;
	/**
	 * False unless set; the getter shares the field's name, isNew.
	 */
	private boolean isNew;

	public String getActors() {
		return actors;
	}

	public String getDirectors() {
		return directors;
	}

	public String getContent() {
		return content;
	}

	public String getProductionCountry() {
		return productionCountry;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getReleaseYear() {
		return releaseYear;
	}

	public String getVersion() {
		return version;
	}

	public String getVideo() {
		return video;
	}

	public String getVisual() {
		return visual;
	}

	public String getCategory() {
		return category;
	}

	/** In minutes. */
	public int getDuration() {
		return duration;
	}

	public List<Date> getSchedules() {
		return schedules;
	}

	public boolean isNew() {
		return isNew;
	}
}
