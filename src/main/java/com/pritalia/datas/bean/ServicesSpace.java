/*
 * Read-only pairing of the service list with its header area; both are returned as stored and may
 * be null.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The services space page: its services and the area that presents them.
 */
public class ServicesSpace implements Serializable {

	private List<ServicesSpaceService> services;
	private ServicesSpaceArea servicesArea;

	public List<ServicesSpaceService> getServices() {
		return services;
	}

	public ServicesSpaceArea getServicesArea() {
		return servicesArea;
	}
}
