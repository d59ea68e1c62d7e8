/*
 * Event holding an exception and one Restaurant value for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Restaurant;

public class EventRestaurant extends EventBase<Restaurant> {

    public EventRestaurant(Exception ex, Restaurant value) {
        super(ex, value);
    }
}
