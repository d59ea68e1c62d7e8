/*
 * A Dagger members injector for OfferAdapter's single DataManager field. The instance method
 * throws on a null adapter, and the static injectMdataManager sets the same field without
 * checking.
 */
package com.pritalia.ui.adapter;

import com.pritalia.datas.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the single injected field of OfferAdapter from a provider. A new instance is fetched from
 * the provider on every injection.
 */
public final class OfferAdapter_MembersInjector implements MembersInjector<OfferAdapter> {
  private final Provider<DataManager> mdataManagerProvider;

  public OfferAdapter_MembersInjector(Provider<DataManager> mdataManagerProvider) {
    // Effective only when assertions are enabled; otherwise a null provider surfaces at injection
    // time.
    assert mdataManagerProvider != null;
    this.mdataManagerProvider = mdataManagerProvider;
  }

  public static MembersInjector<OfferAdapter> create(Provider<DataManager> mdataManagerProvider) {
      return new OfferAdapter_MembersInjector(mdataManagerProvider);
  }

  @Override
  public void injectMembers(OfferAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider's binding determines whether the adapter gets a shared DataManager.
    instance.mdataManager = mdataManagerProvider.get();
  }

  /**
   * With no null guard, a null adapter fails at the assignment, after the provider has been
   * called.
   */
  public static void injectMdataManager(OfferAdapter instance, Provider<DataManager> mdataManagerProvider) {
    instance.mdataManager = mdataManagerProvider.get();
  }
}
