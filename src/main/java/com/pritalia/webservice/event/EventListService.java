/*
 * Event holding an exception and a list of Service values, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Service;

import java.util.List;

public class EventListService extends EventBase<List<Service>> {

    public EventListService(Exception ex, List<Service> value) {
        super(ex, value);
    }

}
