/*
 * Dagger factory behind the Application binding. Each get asks the module again, with no caching
 * of its own, and a null result becomes a NullPointerException with the message shown.
 */
package com.pritalia.injection.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that returns the module's Application on every get call.
 */
public final class ApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationFactory(ApplicationModule module) {
    // Only checked when the runtime has Java assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    return
        Preconditions.checkNotNull(
            module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry used by generated components; each call builds a new factory over the given
   * module.
   */
  public static Factory<Application> create(ApplicationModule module) {
    return new ApplicationModule_ProvideApplicationFactory(module);
  }
}
