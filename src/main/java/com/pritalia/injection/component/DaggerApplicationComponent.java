/*
 * Wires the application-wide graph from one ApplicationModule. initialize builds, in dependency
 * order, the providers for context, application, the three API services, OfferPreferencesHelper
 * and DataManager, and then the injectors for URApplication and NaoServiceProvider. The public
 * accessors, which DaggerActivityComponent relies on for dataManager(), each call get on their
 * provider.
 */
package com.pritalia.injection.component;

import android.app.Application;
import android.content.Context;

import com.pritalia.URApplication;
import com.pritalia.URApplication_MembersInjector;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.DataManager_Factory;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.datas.preferences.OfferPreferencesHelper_Factory;
import com.pritalia.injection.module.ApplicationModule;
import com.pritalia.injection.module.ApplicationModule_ProvideApplicationFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideContextFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideHeadooAPIServiceFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideOrchestratorAPIServiceFactory;
import com.pritalia.injection.module.ApplicationModule_ProvideSitecoreProxyAPIServiceFactory;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.service.telmeno.NaoServiceProvider_MembersInjector;
import com.pritalia.webservice.HeadooAPIService;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The application graph, written by hand as Dagger would generate it for ApplicationComponent.
 * The web-service clients are singletons; DataManager and OfferPreferencesHelper are built anew
 * for each request.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideContextProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<ProxyApiService> provideSitecoreProxyAPIServiceProvider;

  private Provider<OrchestratorAPIService> provideOrchestratorAPIServiceProvider;

  private Provider<HeadooAPIService> provideHeadooAPIServiceProvider;

  private Provider<OfferPreferencesHelper> offerPreferencesHelperProvider;

  private Provider<DataManager> dataManagerProvider;

  private MembersInjector<URApplication> uRApplicationMembersInjector;

  private MembersInjector<NaoServiceProvider> naoServiceProviderMembersInjector;

  private DaggerApplicationComponent(Builder builder) {
    // The assert runs only when assertions are enabled; build always passes its own non-null
    // builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Context and Application are not wrapped in DoubleCheck, so each get calls the module again.
    this.provideContextProvider =
        ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideApplicationProvider =
        ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);

    // DoubleCheck runs the module method once, on the first get and under a lock, then returns
    // that same client every time after.
    this.provideSitecoreProxyAPIServiceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideSitecoreProxyAPIServiceFactory.create(builder.applicationModule));

    this.provideOrchestratorAPIServiceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideOrchestratorAPIServiceFactory.create(builder.applicationModule));

    this.provideHeadooAPIServiceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideHeadooAPIServiceFactory.create(builder.applicationModule));

    // Fields are assigned in dependency order: each create call reads providers already set above
    // it. Moving a line upward would pass null.
    this.offerPreferencesHelperProvider =
        OfferPreferencesHelper_Factory.create(provideContextProvider);

    // Each DataManager gets the same three API clients but its own OfferPreferencesHelper and
    // whatever context the module returns.
    this.dataManagerProvider =
        DataManager_Factory.create(
            provideContextProvider,
            provideSitecoreProxyAPIServiceProvider,
            provideOrchestratorAPIServiceProvider,
            provideHeadooAPIServiceProvider,
            offerPreferencesHelperProvider);

    // URApplication and NaoServiceProvider each receive their own DataManager instance when
    // injected.
    this.uRApplicationMembersInjector = URApplication_MembersInjector.create(dataManagerProvider);

    this.naoServiceProviderMembersInjector =
        NaoServiceProvider_MembersInjector.create(dataManagerProvider);
  }

  @Override
  public void inject(URApplication urApplication) {
    uRApplicationMembersInjector.injectMembers(urApplication);
  }

  @Override
  public void inject(NaoServiceProvider naoServiceProvider) {
    naoServiceProviderMembersInjector.injectMembers(naoServiceProvider);
  }

  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public DataManager dataManager() {
    // Returns a new DataManager on every call, and DaggerActivityComponent calls this once per
    // injection.
    return dataManagerProvider.get();
  }

  @Override
  public OfferPreferencesHelper preferencesHelper() {
    // Returns a new helper on every call.
    return offerPreferencesHelperProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // build requires the module, because every provider above is created from it.
      if (applicationModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // checkNotNull throws on null, so a null module cannot reach build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
