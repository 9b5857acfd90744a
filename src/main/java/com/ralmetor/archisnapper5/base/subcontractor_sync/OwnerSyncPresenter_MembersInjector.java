/*
 * Fills the `innerDataManager` and `innerContext` fields of an existing `OwnerSyncPresenter` for
 * Dagger. `injectMembers` asks each of the two stored providers for one value per call and writes
 * them straight into the presenter, data manager first and context second. The static `inject`
 * methods each set a single field, so a caller that already holds a value can skip the providers.
 * Values are stored without any null check.
 */
package com.ralmetor.archisnapper5.base.subcontractor_sync;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OwnerSyncPresenter_MembersInjector implements MembersInjector<OwnerSyncPresenter> {
  private final Provider<DataManager> innerDataManagerProvider;

  private final Provider<Context> innerContextProvider;

  public OwnerSyncPresenter_MembersInjector(Provider<DataManager> innerDataManagerProvider,
      Provider<Context> innerContextProvider) {
    this.innerDataManagerProvider = innerDataManagerProvider;
    this.innerContextProvider = innerContextProvider;
  }

  public static MembersInjector<OwnerSyncPresenter> create(
      Provider<DataManager> innerDataManagerProvider, Provider<Context> innerContextProvider) {
    return new OwnerSyncPresenter_MembersInjector(innerDataManagerProvider, innerContextProvider);
  }

  @Override
  public void injectMembers(OwnerSyncPresenter instance) {
    injectInnerDataManager(instance, innerDataManagerProvider.get());
    injectInnerContext(instance, innerContextProvider.get());
  }

  public static void injectInnerDataManager(OwnerSyncPresenter instance,
      DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }

  public static void injectInnerContext(OwnerSyncPresenter instance, Context innerContext) {
    instance.innerContext = innerContext;
  }
}
