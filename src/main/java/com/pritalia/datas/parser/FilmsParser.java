/*
 * Builds a list of Film beans from a JSON array and turns each film's "schedule" entries into a
 * sorted list of dates. An entry is skipped when an equal film is already in the list. Text fields
 * use optString, so missing keys become empty strings instead of errors. A null input returns
 * null.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Film;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FilmsParser extends Parser<List<Film>> {

	/**
	 * Parses the "hour" value joined directly to the "date" value: for example "0930" followed by
	 * a "dd/MM/yyyy" day string gives 09:30 on that day.
	 */
	private SimpleDateFormat _dateFormat = new SimpleDateFormat("HHmmdd/MM/yyyy");

	/**
	 * Orders dates ascending through Date.compareTo; a null date would throw NullPointerException.
	 */
	public static class DateComparator implements Comparator<Date> {
		@Override
		public int compare(Date date1, Date date2) {
			return date1.compareTo(date2);
		}
	}

	@Override
	public List<Film> parse(Object obj) throws JSONException {

		ArrayList<Film> films = new ArrayList<Film>();

		if (obj == null) {
			films = null;
		} else {
			JSONArray array = (JSONArray) obj;

			for (int i = 0; i < array.length(); i++) {
				Film f = new Film();

				JSONObject obj2 = array.getJSONObject(i);

				f.setFilmId(obj2.optString("filmId"));
				f.setVersion(obj2.optString("version"));

				// The duplicate check runs when only filmId and version have been set, before the
				// remaining fields are filled.
				if (films.contains(f)) {
					continue;
				}
				f.setTitle(obj2.optString("title"));
				f.setSummary(obj2.optString("summary"));
				f.setDirector(obj2.optString("director"));
				f.setActors(obj2.optString("actors"));
				f.setDuration(obj2.optString("duration"));
				f.setCategory(obj2.optString("category"));

				// Unlike the optional text fields, getJSONArray throws when "schedule" is missing,
				// which fails the whole parse.
				JSONArray schedules = obj2.getJSONArray("schedule");
				List<Date> dates = new ArrayList<Date>();
				for (int j = 0; j < schedules.length(); j++) {
					// A schedule entry whose text does not match the pattern is printed and
					// dropped, so the film keeps its other showtimes.
					try {
						dates.add(
								_dateFormat.parse(
										((JSONObject )schedules.get(j)).optString("hour") +
										((JSONObject )schedules.get(j)).optString("date")
										)
								);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Ascending order puts the earliest showtime first.
				Collections.sort(dates, new DateComparator());
				f.setScheduleList(dates);
				f.setVisual(obj2.optString("visual"));
				f.setVideo(obj2.optString("video"));
				f.setReleaseDate(obj2.optString("releaseDate"));
				f.setReleaseYear(obj2.optString("releaseYear"));
				f.setProductionCountry(obj2.optString("productionCountry"));

				// noteVote arrives as text; when it is missing, optString yields "" and parseFloat
				// throws, so the note is left unset, and the same happens for non-numeric text.
				try {
					f.setNoteVote(Float.parseFloat(obj2.optString("noteVote")));
				} catch(Exception e) {}

				f.setVoted(obj2.optBoolean("voted"));

				films.add(f);
			}

		}
		return films;

	}

}
