/*
 * Dagger members injector that sets URFragment's mdataManager from a Provider. injectMembers
 * throws NullPointerException for a null fragment and then assigns a fresh provider value;
 * injectMdataManager does the same assignment without that check.
 */
package com.pritalia.ui.fragment.common;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class URFragment_MembersInjector implements MembersInjector<URFragment> {
  private final Provider<DataManager> mdataManagerProvider;

  public URFragment_MembersInjector(Provider<DataManager> mdataManagerProvider) {  
    // The assert is checked only when assertions are enabled; otherwise a null provider fails
    // later at get().
    assert mdataManagerProvider != null;
    this.mdataManagerProvider = mdataManagerProvider;
  }

  public static MembersInjector<URFragment> create(Provider<DataManager> mdataManagerProvider) {  
      return new URFragment_MembersInjector(mdataManagerProvider);
  }

  @Override
  public void injectMembers(URFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mdataManager = mdataManagerProvider.get();
  }

  public static void injectMdataManager(URFragment instance, Provider<DataManager> mdataManagerProvider) {
    instance.mdataManager = mdataManagerProvider.get();
  }
}
