/*
 * Marked deprecated, this service holds an eagerly created singleton reached through getInstance
 * and adds no requests of its own to what ServiceBase gives.
 */
package com.pritalia.webservice.service;

/**
 * Http requests for CenterInfos Room Activity
 */
@Deprecated
public class ServiceCenterInfo extends ServiceBase {

    // ==========================================================
    // Singleton
    // ==========================================================

    private static final ServiceCenterInfo instance = new ServiceCenterInfo();

    private ServiceCenterInfo() {

    }

    public static ServiceCenterInfo getInstance() {
        return instance;
    }

}
