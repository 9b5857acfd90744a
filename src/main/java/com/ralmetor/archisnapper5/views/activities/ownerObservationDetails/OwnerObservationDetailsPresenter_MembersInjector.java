/*
 * Fills the injected fields of an OwnerObservationDetailsPresenter. It holds providers for the
 * Context and the DataManager. injectMembers first sets the Context through the static helper of
 * BaseFeedbackloopObservationDetailsPresenter_MembersInjector, so the field on the shared base
 * presenter is set by that class's code. It then sets this presenter's innerDataManager from its
 * provider. The static method sets only the data manager and does not touch the context.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails;

import android.content.Context;

import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackloopObservationDetailsPresenter_MembersInjector;
import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OwnerObservationDetailsPresenter_MembersInjector implements MembersInjector<OwnerObservationDetailsPresenter> {
  private final Provider<Context> innerContextProvider;

  private final Provider<DataManager> innerDataManagerProvider;

  public OwnerObservationDetailsPresenter_MembersInjector(final Provider<Context> innerContextProvider, final Provider<DataManager> innerDataManagerProvider) {
    this.innerContextProvider = innerContextProvider;
    this.innerDataManagerProvider = innerDataManagerProvider;
  }

  public static MembersInjector<OwnerObservationDetailsPresenter> create(
      final Provider<Context> innerContextProvider,
      final Provider<DataManager> innerDataManagerProvider) {
    return new OwnerObservationDetailsPresenter_MembersInjector(innerContextProvider, innerDataManagerProvider);
  }

  @Override
  public void injectMembers(final OwnerObservationDetailsPresenter instance) {
    BaseFeedbackloopObservationDetailsPresenter_MembersInjector.injectInnerContext(instance, innerContextProvider.get());
    injectInnerDataManager(instance, innerDataManagerProvider.get());
  }

  public static void injectInnerDataManager(final OwnerObservationDetailsPresenter instance,
      final DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }
}
