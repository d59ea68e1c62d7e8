/*
 * Event holding an exception and a list of Product values, both passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Product;

import java.util.List;

public class EventListProduct extends EventBase<List<Product>> {

	public EventListProduct(Exception ex, List<Product> value) {
		super(ex, value);
	}
}
