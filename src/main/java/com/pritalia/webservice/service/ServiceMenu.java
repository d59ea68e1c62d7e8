/*
 * Deprecated service holding one eager instance behind a private constructor, returned by
 * getInstance, with no members of its own.
 */
package com.pritalia.webservice.service;

@Deprecated
public class ServiceMenu extends ServiceBase {

    // ==========================================================
    // Singleton
    // ==========================================================

    private static final ServiceMenu instance = new ServiceMenu();

    private ServiceMenu() {

    }

    public static ServiceMenu getInstance() {
        return instance;
    }

}
