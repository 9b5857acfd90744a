/*
 * Fills an OwnerObservationListPresenter's Context and DataManager fields under Dagger's
 * MembersInjector contract. The two providers are fixed at construction. injectMembers takes one
 * value from each and passes it to a static setter that writes the presenter's field directly, so
 * those fields must stay reachable from this package. The Context is set before the DataManager.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationList;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state beyond the two providers, so one instance can inject any number of presenters.
 */
public final class OwnerObservationListPresenter_MembersInjector implements MembersInjector<OwnerObservationListPresenter> {
  private final Provider<Context> innerContextProvider;

  private final Provider<DataManager> innerDataManagerProvider;

  public OwnerObservationListPresenter_MembersInjector(Provider<Context> innerContextProvider,
      Provider<DataManager> innerDataManagerProvider) {
    this.innerContextProvider = innerContextProvider;
    this.innerDataManagerProvider = innerDataManagerProvider;
  }

  public static MembersInjector<OwnerObservationListPresenter> create(
      Provider<Context> innerContextProvider, Provider<DataManager> innerDataManagerProvider) {
    return new OwnerObservationListPresenter_MembersInjector(innerContextProvider, innerDataManagerProvider);
  }

  @Override
  public void injectMembers(OwnerObservationListPresenter instance) {
    // Each call asks the providers again, so whether presenters share one Context or DataManager
    // depends on how those providers are scoped.
    injectInnerContext(instance, innerContextProvider.get());
    injectInnerDataManager(instance, innerDataManagerProvider.get());
  }

  /**
   * The static setters need no injector instance, so other code can set a single field on its own.
   */
  public static void injectInnerContext(OwnerObservationListPresenter instance,
      Context innerContext) {
    instance.innerContext = innerContext;
  }

  public static void injectInnerDataManager(OwnerObservationListPresenter instance,
      DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }
}
