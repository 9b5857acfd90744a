/*
 * Fills a SubcontractorObservationChatPresenter's DataManager and Context fields under Dagger's
 * MembersInjector contract. The providers are fixed at construction. injectMembers pulls one value
 * from each and passes it to a static setter that assigns the presenter's field directly,
 * DataManager first and then Context. The fields must therefore stay reachable from this package.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorObservationChatPresenter_MembersInjector implements MembersInjector<SubcontractorObservationChatPresenter> {
  private final Provider<DataManager> innerDataManagerProvider;

  private final Provider<Context> innerContextProvider;

  public SubcontractorObservationChatPresenter_MembersInjector(
      Provider<DataManager> innerDataManagerProvider, Provider<Context> innerContextProvider) {
    this.innerDataManagerProvider = innerDataManagerProvider;
    this.innerContextProvider = innerContextProvider;
  }

  /**
   * The providers are passed DataManager first, the reverse of some sibling injectors, so callers
   * must keep this argument order.
   */
  public static MembersInjector<SubcontractorObservationChatPresenter> create(
      Provider<DataManager> innerDataManagerProvider, Provider<Context> innerContextProvider) {
    return new SubcontractorObservationChatPresenter_MembersInjector(innerDataManagerProvider, innerContextProvider);
  }

  @Override
  public void injectMembers(SubcontractorObservationChatPresenter instance) {
    // Each call asks the providers again, so sharing across presenters depends on the providers'
    // own scoping.
    injectInnerDataManager(instance, innerDataManagerProvider.get());
    injectInnerContext(instance, innerContextProvider.get());
  }

  /**
   * The static setters let a single field be written without an injector instance.
   */
  public static void injectInnerDataManager(SubcontractorObservationChatPresenter instance,
      DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }

  public static void injectInnerContext(SubcontractorObservationChatPresenter instance,
      Context innerContext) {
    instance.innerContext = innerContext;
  }
}
