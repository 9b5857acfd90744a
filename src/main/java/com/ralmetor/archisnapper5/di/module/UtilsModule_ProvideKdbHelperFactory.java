/*
 * Supplies a KdbHelper straight from UtilsModule.provideKdbHelper, which takes no injected
 * arguments, and turns a null result into a NullPointerException.
 */
package com.ralmetor.archisnapper5.di.module;

import com.ralmetor.archisnapper5.data.db.KdbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideKdbHelperFactory implements Factory<KdbHelper> {
  private final UtilsModule module;

  public UtilsModule_ProvideKdbHelperFactory(UtilsModule module) {
    this.module = module;
  }

  // Runs provideKdbHelper on every call, since the factory stores only the module.
  @Override
  public KdbHelper get() {
    return Preconditions.checkNotNull(
        module.provideKdbHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KdbHelper> create(UtilsModule module) {
    return new UtilsModule_ProvideKdbHelperFactory(module);
  }
}
