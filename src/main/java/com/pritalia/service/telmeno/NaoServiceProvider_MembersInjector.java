/*
 * Dagger members injector for NaoServiceProvider. It keeps a DataManager provider and, on each
 * injection, assigns a value from that provider to the package-visible mDataManager field.
 */
package com.pritalia.service.telmeno;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NaoServiceProvider_MembersInjector implements MembersInjector<NaoServiceProvider>{

  private final Provider<DataManager> mDataManagerProvider;

  public NaoServiceProvider_MembersInjector(Provider<DataManager> mDataManagerProvider) {
    assert mDataManagerProvider != null;
    this.mDataManagerProvider = mDataManagerProvider;
  }

  public static MembersInjector<NaoServiceProvider> create(Provider<DataManager> mDataManagerProvider) {
    return new NaoServiceProvider_MembersInjector(mDataManagerProvider);
  }

  @Override
  public void injectMembers(NaoServiceProvider instance) {
    // A null instance throws NullPointerException; the static injectMDataManager below has no such
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDataManager = mDataManagerProvider.get();
  }

  public static void injectMDataManager(NaoServiceProvider instance, Provider<DataManager> mDataManagerProvider) {
    instance.mDataManager = mDataManagerProvider.get();
  }
}
