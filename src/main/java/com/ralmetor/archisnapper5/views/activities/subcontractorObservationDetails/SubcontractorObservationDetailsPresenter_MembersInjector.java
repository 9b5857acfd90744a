/*
 * Fills a SubcontractorObservationDetailsPresenter's Context and DataManager fields under Dagger's
 * MembersInjector contract. The Context goes through the base feedback-loop details presenter's
 * injector, which accepts this presenter in place of its own type. Only the DataManager has a
 * setter in this class. Both values are taken from the providers held since construction, Context
 * first.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails;

import android.content.Context;

import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackloopObservationDetailsPresenter_MembersInjector;
import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorObservationDetailsPresenter_MembersInjector implements MembersInjector<SubcontractorObservationDetailsPresenter> {
  private final Provider<Context> innerContextProvider;

  private final Provider<DataManager> innerDataManagerProvider;

  public SubcontractorObservationDetailsPresenter_MembersInjector(
      Provider<Context> innerContextProvider, Provider<DataManager> innerDataManagerProvider) {
    this.innerContextProvider = innerContextProvider;
    this.innerDataManagerProvider = innerDataManagerProvider;
  }

  public static MembersInjector<SubcontractorObservationDetailsPresenter> create(
      Provider<Context> innerContextProvider, Provider<DataManager> innerDataManagerProvider) {
    return new SubcontractorObservationDetailsPresenter_MembersInjector(innerContextProvider, innerDataManagerProvider);
  }

  @Override
  public void injectMembers(SubcontractorObservationDetailsPresenter instance) {
    // The Context setter belongs to the base presenter's injector, so renaming or moving that
    // field there breaks this call too.
    BaseFeedbackloopObservationDetailsPresenter_MembersInjector.injectInnerContext(instance, innerContextProvider.get());
    injectInnerDataManager(instance, innerDataManagerProvider.get());
  }

  /**
   * Assigns the presenter's package-visible field directly, with no null check.
   */
  public static void injectInnerDataManager(SubcontractorObservationDetailsPresenter instance,
      DataManager innerDataManager) {
    instance.innerDataManager = innerDataManager;
  }
}
