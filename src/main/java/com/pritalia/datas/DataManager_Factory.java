/*
 * Builds DataManager objects for Dagger from five providers: a Context, three web-service clients
 * and an offer preferences helper. The static create method and the constructor only store the
 * providers, and nothing is resolved until get. get asks each provider for its current value in
 * the constructor's argument order and passes the values to a new DataManager.
 */
package com.pritalia.datas;

import android.content.Context;

import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.webservice.HeadooAPIService;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ProxyApiService> proxyApiServiceProvider;

  private final Provider<OrchestratorAPIService> orchestratorAPIServiceProvider;

  private final Provider<HeadooAPIService> headooAPIServiceProvider;

  private final Provider<OfferPreferencesHelper> offerPreferencesHelperProvider;

  public DataManager_Factory(
      Provider<Context> contextProvider,
      Provider<ProxyApiService> proxyApiServiceProvider,
      Provider<OrchestratorAPIService> orchestratorAPIServiceProvider,
      Provider<HeadooAPIService> headooAPIServiceProvider,
      Provider<OfferPreferencesHelper> offerPreferencesHelperProvider) {
    // These null checks are Java assertions and run only when assertions are enabled. With them
    // off, a null provider is first noticed when get dereferences it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert proxyApiServiceProvider != null;
    this.proxyApiServiceProvider = proxyApiServiceProvider;
    assert orchestratorAPIServiceProvider != null;
    this.orchestratorAPIServiceProvider = orchestratorAPIServiceProvider;
    assert headooAPIServiceProvider != null;
    this.headooAPIServiceProvider = headooAPIServiceProvider;
    assert offerPreferencesHelperProvider != null;
    this.offerPreferencesHelperProvider = offerPreferencesHelperProvider;
  }

  @Override
  public DataManager get() {
    // Each call builds a new DataManager; whether its five arguments are shared between calls
    // depends on the providers, not on this factory.
    return new DataManager(
        contextProvider.get(),
        proxyApiServiceProvider.get(),
        orchestratorAPIServiceProvider.get(),
        headooAPIServiceProvider.get(),
        offerPreferencesHelperProvider.get());
  }

  /**
   * Does the same as the constructor but returns the result typed as the Factory interface.
   */
  public static Factory<DataManager> create(
      Provider<Context> contextProvider,
      Provider<ProxyApiService> proxyApiServiceProvider,
      Provider<OrchestratorAPIService> orchestratorAPIServiceProvider,
      Provider<HeadooAPIService> headooAPIServiceProvider,
      Provider<OfferPreferencesHelper> offerPreferencesHelperProvider) {
    return new DataManager_Factory(
        contextProvider,
        proxyApiServiceProvider,
        orchestratorAPIServiceProvider,
        headooAPIServiceProvider,
        offerPreferencesHelperProvider);
  }
}
