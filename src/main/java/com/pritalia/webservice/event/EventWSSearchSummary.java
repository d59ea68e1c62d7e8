/*
 * Event holding an exception and a list of SearchTypeResult values, passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchTypeResult;

import java.util.List;

public class EventWSSearchSummary extends EventBase<List<SearchTypeResult>> {

	public EventWSSearchSummary(Exception ex, List<SearchTypeResult> value) {
		super(ex, value);
	}
}
