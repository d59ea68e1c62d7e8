/*
 * Event holding a Throwable and a ServicesSpace value for EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.ServicesSpace;

public class EventServicesSpace extends EventBase<ServicesSpace> {

	public EventServicesSpace(Throwable e, ServicesSpace data) {
		super(e, data);
	}
}
