/*
 * Event holding an exception and a list of Couponing values, passed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Couponing;

import java.util.List;

public class EventListCouponing extends EventBase<List<Couponing>> {

	public EventListCouponing(Exception ex, List<Couponing> value) {
		super(ex, value);
	}
}
