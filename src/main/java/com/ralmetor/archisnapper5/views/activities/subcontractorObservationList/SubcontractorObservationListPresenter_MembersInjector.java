/*
 * Fills a SubcontractorObservationListPresenter's Context and DataManager fields under Dagger's
 * MembersInjector contract. The providers are fixed at construction. injectMembers takes one value
 * from each, Context first, and passes it to a static setter that assigns the presenter's field
 * directly. The fields must therefore stay reachable from this package.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorObservationListPresenter_MembersInjector implements MembersInjector<SubcontractorObservationListPresenter> {
  private final Provider<Context> innerContextProvider;

  private final Provider<DataManager> innerDataManagerProvider;

  public SubcontractorObservationListPresenter_MembersInjector(
      Provider<Context> innerContextProvider, Provider<DataManager> innerDataManagerProvider) {
    this.innerContextProvider = innerContextProvider;
    this.innerDataManagerProvider = innerDataManagerProvider;
  }

  /**
   * The argument order is Context then DataManager, matching the constructor.
   */
  public static MembersInjector<SubcontractorObservationListPresenter> create(
      Provider<Context> innerContextProvider, Provider<DataManager> innerDataManagerProvider) {
    return new SubcontractorObservationListPresenter_MembersInjector(innerContextProvider, innerDataManagerProvider);
  }

  @Override
  public void injectMembers(SubcontractorObservationListPresenter instance) {
    // Each call asks the providers again, so whether presenters share instances depends on the
    // providers' scoping.
    injectInnerContext(instance, innerContextProvider.get());
    injectInnerDataManager(instance, innerDataManagerProvider.get());
  }

  /**
   * The static setters can fill a single field without an injector instance.
   */
  public static void injectInnerContext(SubcontractorObservationListPresenter instance,
      Context innerContext) {
    instance.innerContext = innerContext;
  }

  public static void injectInnerDataManager(SubcontractorObservationListPresenter instance,
      DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }
}
