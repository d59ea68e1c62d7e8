/*
 * Event holding an exception and a ListWithCategoryResult of Restaurant, both passed unchanged to
 * EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.Restaurant;

public class EventListRestaurantWithCategory extends EventBase<ListWithCategoryResult<Restaurant>> {

	public EventListRestaurantWithCategory(Exception ex, ListWithCategoryResult<Restaurant> value) {
		super(ex, value);
	}
}
