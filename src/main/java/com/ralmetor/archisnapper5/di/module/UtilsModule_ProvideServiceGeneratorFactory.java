/*
 * Supplies the ServiceGenerator from UtilsModule.provideServiceGenerator with no injected inputs;
 * it is the root of the chain that the Client factory, then the KapiHelper factory, build on.
 */
package com.ralmetor.archisnapper5.di.module;

import com.ralmetor.archisnapper5.data.network.ServiceGenerator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideServiceGeneratorFactory
    implements Factory<ServiceGenerator> {
  private final UtilsModule module;

  public UtilsModule_ProvideServiceGeneratorFactory(UtilsModule module) {
    this.module = module;
  }

  // A null from the module throws NullPointerException here rather than reaching callers.
  @Override
  public ServiceGenerator get() {
    return Preconditions.checkNotNull(
        module.provideServiceGenerator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ServiceGenerator> create(UtilsModule module) {
    return new UtilsModule_ProvideServiceGeneratorFactory(module);
  }
}
