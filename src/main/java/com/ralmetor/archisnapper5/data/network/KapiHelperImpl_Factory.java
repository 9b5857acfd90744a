/*
 * Dagger factory that builds a new KapiHelperImpl on each get() with the Client the provider gives
 * at that moment; create() wraps a provider in this factory.
 */
package com.ralmetor.archisnapper5.data.network;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KapiHelperImpl_Factory implements Factory<KapiHelperImpl> {
  private final Provider<Client> clientProvider;

  public KapiHelperImpl_Factory(Provider<Client> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public KapiHelperImpl get() {
    return new KapiHelperImpl(clientProvider.get());
  }

  public static Factory<KapiHelperImpl> create(Provider<Client> clientProvider) {
    return new KapiHelperImpl_Factory(clientProvider);
  }
}
