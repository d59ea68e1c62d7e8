/*
 * Wraps ApplicationModule's provider method for the orchestrator service. Each get() calls the
 * module again, so any reuse depends on the module or an outer scope, and a null return raises a
 * NullPointerException with the message below.
 */
package com.pritalia.injection.module;

import com.pritalia.webservice.OrchestratorAPIService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideOrchestratorAPIServiceFactory
    implements Factory<OrchestratorAPIService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideOrchestratorAPIServiceFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OrchestratorAPIService get() {
    return
        Preconditions.checkNotNull(
            module.provideOrchestratorAPIService(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static Factory<OrchestratorAPIService> create(ApplicationModule module) {
    return new ApplicationModule_ProvideOrchestratorAPIServiceFactory(module);
  }
}
