/*
 * Supplies ToastUtils by fetching an Android Context from contextProvider and passing it to
 * UtilsModule.provideToastUtils; get throws NullPointerException instead of returning null.
 */
package com.ralmetor.archisnapper5.di.module;

import android.content.Context;

import com.ralmetor.archisnapper5.utils.ToastUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideToastUtilsFactory implements Factory<ToastUtils> {
  private final UtilsModule module;

  private final Provider<Context> contextProvider;

  public UtilsModule_ProvideToastUtilsFactory(UtilsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // The Context is taken from the provider on each call, so every ToastUtils is built with
  // whichever Context the provider yields at that moment.
  @Override
  public ToastUtils get() {
    return Preconditions.checkNotNull(
        module.provideToastUtils(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ToastUtils> create(UtilsModule module, Provider<Context> contextProvider) {
    return new UtilsModule_ProvideToastUtilsFactory(module, contextProvider);
  }
}
