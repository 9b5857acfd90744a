/*
 * Supplies UriUtils the same way ToastUtils is supplied: get takes a Context from contextProvider,
 * calls UtilsModule.provideUriUtils with it and rejects a null result.
 */
package com.ralmetor.archisnapper5.di.module;

import android.content.Context;

import com.ralmetor.archisnapper5.utils.UriUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideUriUtilsFactory implements Factory<UriUtils> {
  private final UtilsModule module;

  private final Provider<Context> contextProvider;

  public UtilsModule_ProvideUriUtilsFactory(UtilsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // Nothing is cached, so every call reads the provider and calls the module again; the message
  // given to checkNotNull becomes the NullPointerException text.
  @Override
  public UriUtils get() {
    return Preconditions.checkNotNull(
        module.provideUriUtils(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UriUtils> create(UtilsModule module, Provider<Context> contextProvider) {
    return new UtilsModule_ProvideUriUtilsFactory(module, contextProvider);
  }
}
