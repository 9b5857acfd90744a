/*
 * Returns what module.getContext() gives on every get(), without caching it. If that is null, it
 * throws a NullPointerException with the message below. create is a static shortcut for the
 * constructor.
 */
package com.ralmetor.archisnapper5.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the module's App as the Context.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_GetContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_GetContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new AppModule_GetContextFactory(module);
  }
}
