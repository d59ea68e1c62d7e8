/*
 * Deprecated service singleton with a private constructor and an eagerly built instance returned
 * by getInstance; it adds no requests or state to ServiceBase.
 */
package com.pritalia.webservice.service;

/**
 * Http requests for Parking module
 */
@Deprecated
public class ServiceParking extends ServiceBase {

    // ==========================================================
    // Singleton
    // ==========================================================

    private static final ServiceParking instance = new ServiceParking();

    private ServiceParking() {

    }

    public static ServiceParking getInstance() {
        return instance;
    }

}
