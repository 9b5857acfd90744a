/*
 * Fills a SubcontractorProjectListActivity's ToastUtils field under Dagger's MembersInjector
 * contract. It delegates to the base MVP activity's injector, which owns the setter for that
 * field.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList;

import com.ralmetor.archisnapper5.base.BaseMvpViewActivity_MembersInjector;
import com.ralmetor.archisnapper5.utils.ToastUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorProjectListActivity_MembersInjector implements MembersInjector<SubcontractorProjectListActivity> {
  private final Provider<ToastUtils> toastUtilsProvider;

  public SubcontractorProjectListActivity_MembersInjector(
      Provider<ToastUtils> toastUtilsProvider) {
    this.toastUtilsProvider = toastUtilsProvider;
  }

  public static MembersInjector<SubcontractorProjectListActivity> create(
      Provider<ToastUtils> toastUtilsProvider) {
    // The provider is kept and queried again on every injectMembers call.
    return new SubcontractorProjectListActivity_MembersInjector(toastUtilsProvider);
  }

  @Override
  public void injectMembers(SubcontractorProjectListActivity instance) {
    // ToastUtils is the only member this injector sets on the activity.
    BaseMvpViewActivity_MembersInjector.injectToastUtils(instance, toastUtilsProvider.get());
  }
}
