/*
 * Event holding a Throwable and a list of Store values for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Store;

import java.util.List;

public class EventListStore extends EventBase<List<Store>> {

	public EventListStore(Throwable e, List<Store> value) {
		super(e, value);
	}
}
