/*
 * Event holding an exception and a list of Restaurant values for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Restaurant;

import java.util.Collections;
import java.util.List;

public class EventListRestaurant extends EventBase<List<Restaurant>> {

    public EventListRestaurant(Exception ex, List<Restaurant> value) {
        super(ex, value);
        // A null list is left alone; otherwise the caller's list is sorted in place by
        // Restaurant's natural order.
        if (value != null)
            Collections.sort(value);
    }
}
