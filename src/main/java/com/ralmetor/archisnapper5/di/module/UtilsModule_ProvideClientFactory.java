/*
 * Supplies a Client for dependency injection: get asks serviceGeneratorProvider for a
 * ServiceGenerator, hands it to UtilsModule.provideClient and rejects a null result with Dagger's
 * Preconditions.checkNotNull.
 */
package com.ralmetor.archisnapper5.di.module;

import com.ralmetor.archisnapper5.data.network.Client;
import com.ralmetor.archisnapper5.data.network.ServiceGenerator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideClientFactory implements Factory<Client> {
  private final UtilsModule module;

  private final Provider<ServiceGenerator> serviceGeneratorProvider;

  public UtilsModule_ProvideClientFactory(UtilsModule module,
      Provider<ServiceGenerator> serviceGeneratorProvider) {
    this.module = module;
    this.serviceGeneratorProvider = serviceGeneratorProvider;
  }

  // This class keeps no instance, so each call to get runs provideClient again; a null from the
  // module throws NullPointerException carrying the given message.
  @Override
  public Client get() {
    return Preconditions.checkNotNull(
        module.provideClient(serviceGeneratorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Client> create(UtilsModule module,
      Provider<ServiceGenerator> serviceGeneratorProvider) {
    return new UtilsModule_ProvideClientFactory(module, serviceGeneratorProvider);
  }
}
