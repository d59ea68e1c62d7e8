/*
 * Deprecated service that only exposes an eagerly built shared instance through getInstance.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceMovie extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceMovie instance = new ServiceMovie();

	public static ServiceMovie getInstance() {
		return instance;
	}

}
