/*
 * Event holding a Throwable and a ListWithCategoryResult of Store, both passed unchanged to
 * EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Store;

public class EventListStoreWithCategory extends EventBase<ListWithCategoryResult<Store>> {

	public EventListStoreWithCategory(Throwable e, ListWithCategoryResult<Store> value) {
		super(e, value);
	}
}
