/*
 * Deprecated service whose single eagerly created instance is returned by getInstance; it declares
 * no requests or state of its own.
 */
package com.pritalia.webservice.service;

/**
 * Http request for Language view
 */
@Deprecated
public class ServiceLanguage extends ServiceBase {

    // ==========================================================
    // Singleton
    // ==========================================================

    private static final ServiceLanguage instance = new ServiceLanguage();

    public static ServiceLanguage getInstance() {
        return instance;
    }

}
