/*
 * Sets the toastUtils field of a BaseMvpViewActivity from a Provider. create and the constructor
 * only keep the provider. injectMembers asks it for a ToastUtils each time it runs and passes that
 * to the static injectToastUtils, which writes the field directly, so the field has to be visible
 * from this package.
 */
package com.ralmetor.archisnapper5.base;

import com.ralmetor.archisnapper5.utils.ToastUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMvpViewActivity_MembersInjector implements MembersInjector<BaseMvpViewActivity> {
  private final Provider<ToastUtils> toastUtilsProvider;

  public BaseMvpViewActivity_MembersInjector(final Provider<ToastUtils> toastUtilsProvider) {
    this.toastUtilsProvider = toastUtilsProvider;
  }

  public static MembersInjector<BaseMvpViewActivity> create(final Provider<ToastUtils> toastUtilsProvider) {
    return new BaseMvpViewActivity_MembersInjector(toastUtilsProvider);
  }

  @Override
  public void injectMembers(final BaseMvpViewActivity instance) {
    injectToastUtils(instance, toastUtilsProvider.get());
  }

  public static void injectToastUtils(final BaseMvpViewActivity instance, final ToastUtils toastUtils) {
    instance.toastUtils = toastUtils;
  }
}
