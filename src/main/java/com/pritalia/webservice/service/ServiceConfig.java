/*
 * Deprecated service exposing a shared, eagerly built instance through getInstance; it adds
 * nothing to ServiceBase.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceConfig extends ServiceBase {

    // ==========================================================
    // Singleton
    // ==========================================================

    private static final ServiceConfig sInstance = new ServiceConfig();

    public static ServiceConfig getInstance() {
        return sInstance;
    }

}
