/*
 * Deprecated service that only exposes an eagerly built shared instance through getInstance.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceNews extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceNews instance = new ServiceNews();

	public static ServiceNews getInstance() {
		return instance;
	}

}
