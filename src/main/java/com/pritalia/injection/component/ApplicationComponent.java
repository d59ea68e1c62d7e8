/*
 * Declares the singleton-scoped application graph built from ApplicationModule. It injects the
 * application and the service provider, and it exposes the context, application, data manager and
 * preferences helper so that dependent components such as ActivityComponent can use them.
 */
package com.pritalia.injection.component;

import android.app.Application;
import android.content.Context;

import com.pritalia.URApplication;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.injection.ApplicationContext;
import com.pritalia.injection.module.ApplicationModule;
import com.pritalia.service.telmeno.NaoServiceProvider;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(URApplication urApplication);


    void inject(NaoServiceProvider naoServiceProvider);

    @ApplicationContext Context context();
    Application application();

    DataManager dataManager();
    OfferPreferencesHelper preferencesHelper();



}
