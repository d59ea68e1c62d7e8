/*
 * Event holding an exception and a ListWithCategoryResult of Service, both passed unchanged to
 * EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Service;

public class EventListServiceWithCategory extends EventBase<ListWithCategoryResult<Service>> {

	public EventListServiceWithCategory(Exception ex, ListWithCategoryResult<Service> value) {
		super(ex, value);
	}
}
