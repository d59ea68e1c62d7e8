/*
 * A Dagger members injector that sets SplashActivity's injected DataManager. The instance method
 * refuses a null target, and the static helper sets the same field without that check.
 */
package com.pritalia.ui.activity.splash;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected mDataManager field, calling the provider's get on every injection.
 */
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DataManager> mDataManagerProvider;

  public SplashActivity_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    // The assert has effect only with assertions enabled; otherwise a null provider goes unnoticed
    // until injection.
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<DataManager> mDataManagerProvider) {
    return new SplashActivity_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The binding behind the provider decides whether this DataManager is shared or newly made.
    instance.mDataManager = mDataManagerProvider.get();
  }

  /**
   * The static path skips the null guard, so a null activity fails on the field assignment after
   * get.
   */
  public static void injectMDataManager(SplashActivity instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
