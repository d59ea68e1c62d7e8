/*
 * Deprecated service with a private constructor and one eagerly built instance returned by
 * getInstance; it defines no requests of its own.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceCompanies extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceCompanies instance = new ServiceCompanies();

	private ServiceCompanies() {

	}

	public static ServiceCompanies getInstance() {
		return instance;
	}

}
