/*
 * Event holding a Throwable and a list of Movie values, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Movie;

import java.util.List;

public class EventListMovie extends EventBase<List<Movie>> {

    public EventListMovie(Throwable e, List<Movie> value) {
        super(e, value);
    }
}
