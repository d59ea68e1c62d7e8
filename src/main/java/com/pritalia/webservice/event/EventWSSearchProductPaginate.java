/*
 * Event holding an exception and a SearchProductPaginateResult, both passed unchanged to
 * EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.SearchProductPaginateResult;

public class EventWSSearchProductPaginate extends EventBase<SearchProductPaginateResult> {

	public EventWSSearchProductPaginate(Exception ex, SearchProductPaginateResult value) {
		super(ex, value);
	}

}
