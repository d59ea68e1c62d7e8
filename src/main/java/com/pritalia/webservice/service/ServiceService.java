/*
 * Deprecated service singleton, built eagerly behind a private constructor. Its isFiltered flag
 * starts as true. It also declares lists of services and categories that nothing in the class
 * assigns.
 */
package com.pritalia.webservice.service;

import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Service;

import java.util.List;

@Deprecated
public class ServiceService extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceService instance = new ServiceService();

	private ServiceService() {

	}

	public static ServiceService getInstance() {
		return instance;
	}

	// ==========================================================
	// Members
	// ==========================================================

	private boolean isFiltered = true;
	private List<Service> services;
	private List<Category> categories;

}
