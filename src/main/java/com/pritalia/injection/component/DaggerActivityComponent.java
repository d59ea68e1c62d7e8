/*
 * Builds the per-activity injector. initialize wraps the application component's dataManager() in
 * a Provider, and the MembersInjectors for URActivity, SplashActivity, URFragment and OfferAdapter
 * all draw from it. Each inject method delegates to its injector. The builder needs an application
 * component before build.
 */
package com.pritalia.injection.component;

import com.pritalia.datas.DataManager;
import com.pritalia.injection.module.ActivityModule;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.activity.common.URActivity_MembersInjector;
import com.pritalia.ui.activity.splash.SplashActivity;
import com.pritalia.ui.activity.splash.SplashActivity_MembersInjector;
import com.pritalia.ui.adapter.OfferAdapter;
import com.pritalia.ui.adapter.OfferAdapter_MembersInjector;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.common.URFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The activity graph, written by hand as Dagger would generate it for ActivityComponent. Its
 * DataManager comes from the application component, so each injection gets a new one.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Asks the application component on every get and adds no caching of its own.
   */
  private Provider<DataManager> dataManagerProvider;

  private MembersInjector<URActivity> uRActivityMembersInjector;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<URFragment> uRFragmentMembersInjector;

  private MembersInjector<OfferAdapter> offerAdapterMembersInjector;

  private DaggerActivityComponent(Builder builder) {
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

    this.dataManagerProvider =
        new Factory<DataManager>() {
          // Captures the application component when initialize runs, so later changes to the
          // builder don't reach this component.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public DataManager get() {
            // If the application component returns null, this throws a NullPointerException with
            // this message at injection time, instead of failing later.
            return Preconditions.checkNotNull(
                applicationComponent.dataManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // All four injectors share this provider, and each injection asks it for a DataManager.
    this.uRActivityMembersInjector = URActivity_MembersInjector.create(dataManagerProvider);

    this.splashActivityMembersInjector = SplashActivity_MembersInjector.create(dataManagerProvider);

    this.uRFragmentMembersInjector = URFragment_MembersInjector.create(dataManagerProvider);

    this.offerAdapterMembersInjector = OfferAdapter_MembersInjector.create(dataManagerProvider);
  }

  @Override
  public void inject(URActivity urActivity) {
    uRActivityMembersInjector.injectMembers(urActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  @Override
  public void inject(URFragment urFragment) {
    uRFragmentMembersInjector.injectMembers(urFragment);
  }

  @Override
  public void inject(OfferAdapter offerAdapter) {
    offerAdapterMembersInjector.injectMembers(offerAdapter);
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public ActivityComponent build() {
      // build refuses to continue without the application component, because the DataManager
      // provider needs it. A missing activity module is accepted.
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * Kept for the callers: no binding of ActivityModule is used by this component.
     */
    public Builder activityModule(ActivityModule activityModule) {
      // checkNotNull throws on a null argument.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // Rejecting null here means build's own check cannot be bypassed by passing null.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
