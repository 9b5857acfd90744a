/*
 * Writes the innerContext field of a BaseFeedbackloopObservationDetailsPresenter, for any view
 * type T, from a Context provider. The constructor and create only keep the provider.
 * injectMembers fetches a value from it on every call, so whether presenters share one Context
 * depends on the provider's scope. The static injectInnerContext sets the field without going
 * through a provider at all.
 */
package com.ralmetor.archisnapper5.base.feedback_loop_details;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFeedbackloopObservationDetailsPresenter_MembersInjector<T extends FeedbackLoopObservationDetailsView>
    implements MembersInjector<BaseFeedbackloopObservationDetailsPresenter<T>> {
  private final Provider<Context> innerContextProvider;

  public BaseFeedbackloopObservationDetailsPresenter_MembersInjector(final Provider<Context> innerContextProvider) {
    this.innerContextProvider = innerContextProvider;
  }

  public static <T extends FeedbackLoopObservationDetailsView> MembersInjector<BaseFeedbackloopObservationDetailsPresenter<T>> create(
      final Provider<Context> innerContextProvider) {
    return new BaseFeedbackloopObservationDetailsPresenter_MembersInjector<T>(innerContextProvider);
  }

  @Override
  public void injectMembers(final BaseFeedbackloopObservationDetailsPresenter<T> instance) {
    injectInnerContext(instance, innerContextProvider.get());
  }

  public static <T extends FeedbackLoopObservationDetailsView> void injectInnerContext(
      final BaseFeedbackloopObservationDetailsPresenter<T> instance, final Context innerContext) {
    instance.innerContext = innerContext;
  }
}
