/*
 * Event holding a Throwable and one Movie for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Movie;

public class EventMovie extends EventBase<Movie> {

    public EventMovie(Throwable e, Movie value) {
        super(e, value);
    }
}
