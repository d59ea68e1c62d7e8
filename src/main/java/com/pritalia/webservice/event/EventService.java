/*
 * Event holding an exception and one Service for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Service;

public class EventService extends EventBase<Service> {

    public EventService(Exception ex, Service value) {
        super(ex, value);
    }
}
