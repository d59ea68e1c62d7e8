/*
 * Dagger module that hands out the one Activity passed to its constructor wherever a component
 * that installs it needs an Activity.
 */
package com.pritalia.injection.module;

import android.app.Activity;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the activity that an ActivityComponent is built for.
 */
@Module
public class ActivityModule {
    private final Activity mActivity;

    public ActivityModule(Activity activity) {
        mActivity = activity;
    }

    @Provides
    Activity provideActivity() {
        return mActivity;
    }
}
