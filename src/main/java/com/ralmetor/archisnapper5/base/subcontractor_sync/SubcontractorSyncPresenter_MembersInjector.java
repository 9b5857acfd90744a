/*
 * Fills the `innerDataManager` and `innerContext` fields of an existing
 * `SubcontractorSyncPresenter` for Dagger. The two providers are kept from construction, and each
 * `injectMembers` call asks each provider for one value and assigns it directly to the presenter's
 * fields, data manager before context. The static `inject` methods set one field apiece and can be
 * used on their own. Whatever a provider returns is stored, null included.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorSyncPresenter_MembersInjector implements MembersInjector<SubcontractorSyncPresenter> {
  private final Provider<DataManager> innerDataManagerProvider;

  private final Provider<Context> innerContextProvider;

  public SubcontractorSyncPresenter_MembersInjector(Provider<DataManager> innerDataManagerProvider,
      Provider<Context> innerContextProvider) {
    this.innerDataManagerProvider = innerDataManagerProvider;
    this.innerContextProvider = innerContextProvider;
  }

  public static MembersInjector<SubcontractorSyncPresenter> create(
      Provider<DataManager> innerDataManagerProvider, Provider<Context> innerContextProvider) {
    return new SubcontractorSyncPresenter_MembersInjector(innerDataManagerProvider, innerContextProvider);
  }

  @Override
  public void injectMembers(SubcontractorSyncPresenter instance) {
    injectInnerDataManager(instance, innerDataManagerProvider.get());
    injectInnerContext(instance, innerContextProvider.get());
  }

  public static void injectInnerDataManager(SubcontractorSyncPresenter instance,
      DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }

  public static void injectInnerContext(SubcontractorSyncPresenter instance,
      Context innerContext) {
    instance.innerContext = innerContext;
  }
}
