/*
 * Hands out the API service by calling the module's provider method on each get(). No instance is
 * cached here, and a null result is rejected with a NullPointerException.
 */
package com.pritalia.injection.module;

import com.pritalia.webservice.HeadooAPIService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideHeadooAPIServiceFactory
    implements Factory<HeadooAPIService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideHeadooAPIServiceFactory(ApplicationModule module) {
    // The assert only checks when assertions are enabled; otherwise a null module shows up at the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public HeadooAPIService get() {
    return
        Preconditions.checkNotNull(
            module.provideHeadooAPIService(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HeadooAPIService> create(ApplicationModule module) {
    return new ApplicationModule_ProvideHeadooAPIServiceFactory(module);
  }
}
