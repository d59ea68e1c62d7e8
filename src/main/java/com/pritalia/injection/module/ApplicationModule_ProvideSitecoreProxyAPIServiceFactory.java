/*
 * Gives the proxy API service by delegating every get() to the module's provider method. It never
 * caches, and it stops a null return with a NullPointerException.
 */
package com.pritalia.injection.module;

import com.pritalia.webservice.ProxyApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideSitecoreProxyAPIServiceFactory
    implements Factory<ProxyApiService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideSitecoreProxyAPIServiceFactory(ApplicationModule module) {
    // Checked only when the JVM runs with assertions on.
    assert module != null;
    this.module = module;
  }

  @Override
  public ProxyApiService get() {
    return
        Preconditions.checkNotNull(
            module.provideSitecoreProxyAPIService(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProxyApiService> create(ApplicationModule module) {
    return new ApplicationModule_ProvideSitecoreProxyAPIServiceFactory(module);
  }
}
