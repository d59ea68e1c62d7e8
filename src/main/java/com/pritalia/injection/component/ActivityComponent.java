/*
 * Declares the per-activity injection graph. It builds on the bindings that ApplicationComponent
 * exposes, adds those from ActivityModule, and fills the fields of the listed activities, fragment
 * and adapter.
 */
package com.pritalia.injection.component;

import com.pritalia.injection.PerActivity;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.activity.splash.SplashActivity;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.fragment.common.URFragment;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(URActivity urActivity);
    void inject(SplashActivity splashActivity);

    void inject(URFragment urFragment);
    void inject(OfferAdapter offerAdapter);
}
