/*
 * Event holding an exception and a CenterInfo value, both handed to EventBase.
 */
package com.pritalia.webservice.event;

import com.pritalia.datas.bean.CenterInfo;

public class EventCenterInfo extends EventBase<CenterInfo> {

	public EventCenterInfo(Exception ex, CenterInfo centerInfo) {
		super(ex, centerInfo);
	}
}
