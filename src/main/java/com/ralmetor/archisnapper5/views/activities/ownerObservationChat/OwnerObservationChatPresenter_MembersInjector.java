/*
 * Fills the injected fields of an OwnerObservationChatPresenter. It keeps one provider each for
 * the DataManager and the Context, and on each injectMembers call it takes a value from each
 * provider and assigns it to the presenter's innerDataManager and innerContext fields, in that
 * order. The static inject methods set a single field directly, and create builds the injector
 * from the two providers.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationChat;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OwnerObservationChatPresenter_MembersInjector implements MembersInjector<OwnerObservationChatPresenter> {
  private final Provider<DataManager> innerDataManagerProvider;

  private final Provider<Context> innerContextProvider;

  public OwnerObservationChatPresenter_MembersInjector(final Provider<DataManager> innerDataManagerProvider, final Provider<Context> innerContextProvider) {
    this.innerDataManagerProvider = innerDataManagerProvider;
    this.innerContextProvider = innerContextProvider;
  }

  public static MembersInjector<OwnerObservationChatPresenter> create(
      final Provider<DataManager> innerDataManagerProvider,
      final Provider<Context> innerContextProvider) {
    return new OwnerObservationChatPresenter_MembersInjector(innerDataManagerProvider, innerContextProvider);
  }

  @Override
  public void injectMembers(final OwnerObservationChatPresenter instance) {
    injectInnerDataManager(instance, innerDataManagerProvider.get());
    injectInnerContext(instance, innerContextProvider.get());
  }

  public static void injectInnerDataManager(final OwnerObservationChatPresenter instance,
      final DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }

  public static void injectInnerContext(final OwnerObservationChatPresenter instance,
      final Context innerContext) {
    instance.innerContext = innerContext;
  }
}
