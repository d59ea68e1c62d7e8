/*
 * Dependency injection for URApplication. It stores a DataManager provider and assigns a value
 * from it to the application's field on each injection.
 */
package com.pritalia;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected mDataManager field, calling the provider's get on every injection.
 */
public final class URApplication_MembersInjector implements MembersInjector<URApplication> {
  private final Provider<DataManager> mDataManagerProvider;

  public URApplication_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    // The assert is checked only when assertions are enabled.
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<URApplication> create(Provider<DataManager> mDataManagerProvider) {
    return new URApplication_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(URApplication instance) {
    // A null instance fails with a message rather than a bare dereference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDataManager = mDataManagerProvider.get();
  }

  /**
   * Static form of the same assignment, for one instance and one provider.
   */
  public static void injectMDataManager(URApplication instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
