/*
 * Event holding a Throwable and a ListWithCategoryResult of News, both passed unchanged to
 * EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;

public class EventListNewsWithCategory extends EventBase<ListWithCategoryResult<News>> {

	public EventListNewsWithCategory(Throwable e, ListWithCategoryResult<News> value) {
		super(e, value);
	}

}
