/*
 * Holds a film's details, set through write-only setters. The one derived value is the time of the
 * next session, found by scanning scheduleList against the current clock.
 */
package com.pritalia.datas.bean;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A film of the cinema feed with its sessions (scheduleList, in chronological order).
 */
public class Film {

	private String filmId;
	private String title;
	private String summary;
	private String director;
	private String actors;
	private String duration;
	private String category;
	private String visual;
	private String video;
	private String releaseDate;
	private String releaseYear;
	private String productionCountry;
	private String version;
	/**
	 * A float rating, 0 until set.
	 */
	private float noteVote;
	private boolean voted;
	private List<Date> scheduleList;

	/** The time of the next session still to come ("20:30"), or "" when there is none. */
	public String getNextScheduleTxt(Context context) {
		// A null list gives "", the same as a list with no session still to come.
		if (scheduleList != null) {
			Date now = new Date();
			// Returns the first qualifying entry in list order, so the result is the next session
			// only if the list is sorted.
			for (Date date : scheduleList) {
				// Null entries are skipped, and a session at exactly now still counts, since it is
				// not before now.
				if (date != null && !date.before(now)) {
					// 24-hour hours and minutes in the default locale and time zone, e.g. a 20:30
					// session gives "20:30".
					return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
				}
			}
		}
		return "";
	}

	public void setFilmId(String filmId) {
		this.filmId = filmId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setReleaseYear(String releaseYear) {
		this.releaseYear = releaseYear;
	}

	public void setProductionCountry(String productionCountry) {
		this.productionCountry = productionCountry;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNoteVote(float noteVote) {
		this.noteVote = noteVote;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

	public void setScheduleList(List<Date> scheduleList) {
		this.scheduleList = scheduleList;
	}
}
