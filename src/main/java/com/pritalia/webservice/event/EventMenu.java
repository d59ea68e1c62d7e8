/*
 * Event holding an exception and a list of MenuItem values for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.MenuItem;

import java.util.List;

public class EventMenu extends EventBase<List<MenuItem>> {

	public EventMenu(Exception ex, List<MenuItem> value) {
		super(ex, value);
	}
}
