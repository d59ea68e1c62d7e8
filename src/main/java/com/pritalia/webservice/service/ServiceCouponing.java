/*
 * Deprecated service singleton, built eagerly behind a private constructor. It declares a private
 * list of Couponing beans that nothing in the class assigns, so the list stays null.
 */
package com.pritalia.webservice.service;

import com.pritalia.datas.bean.Couponing;

import java.util.List;

@Deprecated
public class ServiceCouponing extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceCouponing instance = new ServiceCouponing();

	private ServiceCouponing() {

	}

	public static ServiceCouponing getInstance() {
		return instance;
	}

	// ==========================================================
	// Members
	// ==========================================================

	private List<Couponing> couponingsList;

}
