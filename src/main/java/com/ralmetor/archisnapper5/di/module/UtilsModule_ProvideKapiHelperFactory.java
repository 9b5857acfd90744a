/*
 * Supplies a KapiHelper by fetching a Client from clientProvider and passing it to
 * UtilsModule.provideKapiHelper, so it sits one step above the Client factory, which itself needs
 * a ServiceGenerator.
 */
package com.ralmetor.archisnapper5.di.module;

import com.ralmetor.archisnapper5.data.network.Client;
import com.ralmetor.archisnapper5.data.network.KapiHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideKapiHelperFactory implements Factory<KapiHelper> {
  private final UtilsModule module;

  private final Provider<Client> clientProvider;

  public UtilsModule_ProvideKapiHelperFactory(UtilsModule module, Provider<Client> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  // No instance is kept here; each call asks for a Client and calls the module again, and a null
  // result throws NullPointerException.
  @Override
  public KapiHelper get() {
    return Preconditions.checkNotNull(
        module.provideKapiHelper(clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KapiHelper> create(UtilsModule module, Provider<Client> clientProvider) {
    return new UtilsModule_ProvideKapiHelperFactory(module, clientProvider);
  }
}
