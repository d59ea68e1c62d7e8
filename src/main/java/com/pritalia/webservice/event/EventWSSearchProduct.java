/*
 * Event holding an exception and a list of SearchStoresResult values, passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchStoresResult;

import java.util.List;

public class EventWSSearchProduct extends EventBase<List<SearchStoresResult>> {

	public EventWSSearchProduct(Exception e, List<SearchStoresResult> value) {
		super(e, value);
	}
}
