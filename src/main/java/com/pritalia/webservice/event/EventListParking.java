/*
 * Deprecated event holding an exception and a list of Parking values for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.Parking;

import java.util.List;

@Deprecated
public class EventListParking extends EventBase<List<Parking>> {

	public EventListParking(Exception ex, List<Parking> value) {
		super(ex, value);
	}
}
