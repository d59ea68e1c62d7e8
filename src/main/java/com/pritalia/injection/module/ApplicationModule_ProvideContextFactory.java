/*
 * Dagger factory behind the qualified Context binding. Each get asks the module again, with no
 * caching of its own, and a null result becomes a NullPointerException with the message shown.
 */
package com.pritalia.injection.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that returns the module's @ApplicationContext Context on every get call.
 */
public final class ApplicationModule_ProvideContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideContextFactory(ApplicationModule module) {
    // Only checked when the runtime has Java assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return
        Preconditions.checkNotNull(
            module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry used by generated components; each call builds a new factory over the given
   * module.
   */
  public static Factory<Context> create(ApplicationModule module) {
    return new ApplicationModule_ProvideContextFactory(module);
  }
}
