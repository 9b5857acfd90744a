/*
 * On each get(), pulls a Context from contextProvider and then asks the module to build
 * SharedPreferences from it. Nothing is cached here, so any reuse of one instance has to come from
 * the component that wraps this factory. A null result from the module fails at once with a
 * NullPointerException carrying the message below.
 */
package com.ralmetor.archisnapper5.di.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the default SharedPreferences from the injected Context.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProviderSharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final UtilsModule module;

  private final Provider<Context> contextProvider;

  public UtilsModule_ProviderSharedPreferencesFactory(
      UtilsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.providerSharedPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      UtilsModule module, Provider<Context> contextProvider) {
    return new UtilsModule_ProviderSharedPreferencesFactory(module, contextProvider);
  }
}
