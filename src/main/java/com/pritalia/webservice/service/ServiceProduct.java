/*
 * Deprecated service that only hands out its eagerly created shared instance through getInstance.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceProduct extends ServiceBase {

    // ==========================================================
    // Singleton
    // ==========================================================

    private static final ServiceProduct instance = new ServiceProduct();

    public static ServiceProduct getInstance() {
        return instance;
    }

}
