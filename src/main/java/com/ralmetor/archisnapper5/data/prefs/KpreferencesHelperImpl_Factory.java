/*
 * Builds KpreferencesHelperImpl objects on demand from a held SharedPreferences provider. create()
 * wraps a provider in this factory, and each later get() call asks that provider for preferences.
 */
package com.ralmetor.archisnapper5.data.prefs;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KpreferencesHelperImpl_Factory implements Factory<KpreferencesHelperImpl> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public KpreferencesHelperImpl_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public KpreferencesHelperImpl get() {
    // Each call makes a new helper and asks the provider again; nothing is cached at this level.
    return new KpreferencesHelperImpl(sharedPreferencesProvider.get());
  }

  public static Factory<KpreferencesHelperImpl> create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new KpreferencesHelperImpl_Factory(sharedPreferencesProvider);
  }
}
