/*
 * A Dagger members injector for URActivity's one injected field. injectMembers rejects a null
 * activity, while the static helper assigns the field with no such check.
 */
package com.pritalia.ui.activity.common;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected mDataManager field, calling the provider's get on every injection.
 */
public final class URActivity_MembersInjector implements MembersInjector<URActivity> {
  private final Provider<DataManager> mDataManagerProvider;

  public URActivity_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    // The assert runs only with assertions enabled; otherwise a null provider fails at the first
    // injection.
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<URActivity> create(Provider<DataManager> mDataManagerProvider) {
    return new URActivity_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(URActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether get gives a shared or a new DataManager depends on the provider's binding.
    instance.mDataManager = mDataManagerProvider.get();
  }

  /**
   * Because there is no null check here, a null instance fails when the field is assigned, after
   * get has already run.
   */
  public static void injectMDataManager(URActivity instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
