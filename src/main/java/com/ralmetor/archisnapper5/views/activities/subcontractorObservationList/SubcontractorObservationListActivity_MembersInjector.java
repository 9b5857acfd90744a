/*
 * Fills a SubcontractorObservationListActivity's ToastUtils field under Dagger's MembersInjector
 * contract. It delegates to the base MVP activity's injector, because that field is set through
 * the base type's setter.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList;

import com.ralmetor.archisnapper5.base.BaseMvpViewActivity_MembersInjector;
import com.ralmetor.archisnapper5.utils.ToastUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorObservationListActivity_MembersInjector implements MembersInjector<SubcontractorObservationListActivity> {
  private final Provider<ToastUtils> toastUtilsProvider;

  public SubcontractorObservationListActivity_MembersInjector(
      Provider<ToastUtils> toastUtilsProvider) {
    this.toastUtilsProvider = toastUtilsProvider;
  }

  public static MembersInjector<SubcontractorObservationListActivity> create(
      Provider<ToastUtils> toastUtilsProvider) {
    // The one provider is kept and asked for a fresh value on every injectMembers call.
    return new SubcontractorObservationListActivity_MembersInjector(toastUtilsProvider);
  }

  @Override
  public void injectMembers(SubcontractorObservationListActivity instance) {
    // Only ToastUtils is injected here, so any other dependency of this activity is not set by
    // this injector.
    BaseMvpViewActivity_MembersInjector.injectToastUtils(instance, toastUtilsProvider.get());
  }
}
