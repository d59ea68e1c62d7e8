/*
 * Dagger module built around one Application. It binds that object both as Application and, under
 * the @ApplicationContext qualifier, as Context. It also builds each web-service client from it
 * through that client's Factory. The client bindings are @Singleton, so within a component of that
 * scope each createService call runs once and its result is reused.
 */
package com.pritalia.injection.module;

import android.app.Application;
import android.content.Context;

import com.pritalia.injection.ApplicationContext;
import com.pritalia.webservice.HeadooAPIService;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application and the web-service clients, one of each for the whole application.
 */
@Module
public class ApplicationModule {
    protected final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    /**
     * Same object as provideApplication; the qualifier lets injection sites ask for the
     * application's context rather than an activity's.
     */
    @Provides
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    ProxyApiService provideSitecoreProxyAPIService() {
        return ProxyApiService.Factory.createService(mApplication);
    }

    @Provides
    @Singleton
    OrchestratorAPIService provideOrchestratorAPIService() {
        return OrchestratorAPIService.Factory.createService(mApplication);
    }

    @Provides
    @Singleton
    HeadooAPIService provideHeadooAPIService() {
        return HeadooAPIService.Factory.createService(mApplication);
    }
}
