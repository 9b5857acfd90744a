/*
 * Fills the three injected fields of a PictureManagerPresenter, context, uriUtils and toastUtils,
 * from their providers. The constructor and create only store the providers, and nothing is
 * fetched until injectMembers runs. It takes one value from each provider and passes it to the
 * matching static setter. Each setter writes its field directly, so a single field can also be set
 * on its own.
 */
package com.ralmetor.archisnapper5.base.presenter;

import android.content.Context;

import com.ralmetor.archisnapper5.utils.ToastUtils;
import com.ralmetor.archisnapper5.utils.UriUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PictureManagerPresenter_MembersInjector implements MembersInjector<PictureManagerPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<UriUtils> uriUtilsProvider;

  private final Provider<ToastUtils> toastUtilsProvider;

  public PictureManagerPresenter_MembersInjector(final Provider<Context> contextProvider,
      final Provider<UriUtils> uriUtilsProvider, final Provider<ToastUtils> toastUtilsProvider) {
    this.contextProvider = contextProvider;
    this.uriUtilsProvider = uriUtilsProvider;
    this.toastUtilsProvider = toastUtilsProvider;
  }

  public static MembersInjector<PictureManagerPresenter> create(final Provider<Context> contextProvider,
      final Provider<UriUtils> uriUtilsProvider, final Provider<ToastUtils> toastUtilsProvider) {
    return new PictureManagerPresenter_MembersInjector(contextProvider, uriUtilsProvider, toastUtilsProvider);
  }

  @Override
  public void injectMembers(final PictureManagerPresenter instance) {
    // Each provider is called once per injected presenter. The three setters do not depend on one
    // another, so their order does not change the result.
    injectContext(instance, contextProvider.get());
    injectUriUtils(instance, uriUtilsProvider.get());
    injectToastUtils(instance, toastUtilsProvider.get());
  }

  public static void injectContext(final PictureManagerPresenter instance, final Context context) {
    instance.context = context;
  }

  public static void injectUriUtils(final PictureManagerPresenter instance, final UriUtils uriUtils) {
    instance.uriUtils = uriUtils;
  }

  public static void injectToastUtils(final PictureManagerPresenter instance, final ToastUtils toastUtils) {
    instance.toastUtils = toastUtils;
  }
}
