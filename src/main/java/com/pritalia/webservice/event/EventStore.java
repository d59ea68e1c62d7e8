/*
 * Event holding a Throwable and one Store for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Store;

public class EventStore extends EventBase<Store> {

	public EventStore(Throwable e, Store value) {
		super(e, value);
	}
}
