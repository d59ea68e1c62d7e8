/*
 * Deprecated service with a private constructor and one eagerly built instance returned by
 * getInstance; it declares nothing else.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceSmartArt extends ServiceBase {

	// ==========================================================
	// Singleton
	// ==========================================================

	private static final ServiceSmartArt instance = new ServiceSmartArt();

	private ServiceSmartArt() {

	}

	public static ServiceSmartArt getInstance() {
		return instance;
	}

}
