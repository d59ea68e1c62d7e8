/*
 * Dagger factory that builds a new OfferPreferencesHelper on each get() using the Context from the
 * supplied provider; create is the static entry point, and the constructor's null assert runs only
 * when assertions are enabled.
 */
package com.pritalia.datas.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfferPreferencesHelper_Factory implements Factory<OfferPreferencesHelper> {
  private final Provider<Context> contextProvider;

  public OfferPreferencesHelper_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public OfferPreferencesHelper get() {
    return new OfferPreferencesHelper(contextProvider.get());
  }

  public static Factory<OfferPreferencesHelper> create(Provider<Context> contextProvider) {
    return new OfferPreferencesHelper_Factory(contextProvider);
  }
}
