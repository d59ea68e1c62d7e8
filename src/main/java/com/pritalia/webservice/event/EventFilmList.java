/*
 * Event holding an exception and a list of Film values, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Film;

import java.util.List;

public class EventFilmList extends EventBase<List<Film>> {

    public EventFilmList(Exception ex, List<Film> value) {
        super(ex, value);
    }

}
