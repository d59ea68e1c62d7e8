/*
 * Event holding an exception and a ListMoviesWithCinemaInfo result, both passed unchanged to
 * EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;

public class EventListMovieWithCinemaInfos extends EventBase<ListMoviesWithCinemaInfo> {

	public EventListMovieWithCinemaInfos(Exception ex, ListMoviesWithCinemaInfo value) {
		super(ex, value);
	}

}
