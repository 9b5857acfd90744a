/*
 * Builds `DataManagerImpl` instances for Dagger. `get()` pulls one `KapiHelper`, one
 * `KpreferencesHelper` and one `KdbHelper` from the three stored providers and passes them to the
 * constructor in that order. Each `get()` call constructs a new `DataManagerImpl`; whether the
 * helpers are shared between instances depends on what the providers return. `create()` is a
 * static shortcut for the constructor that returns the `Factory` interface type.
 */
package com.ralmetor.archisnapper5.data;

import com.ralmetor.archisnapper5.data.db.KdbHelper;
import com.ralmetor.archisnapper5.data.network.KapiHelper;
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManagerImpl_Factory implements Factory<DataManagerImpl> {
  private final Provider<KapiHelper> kapiHelperProvider;

  private final Provider<KpreferencesHelper> kpreferencesHelperProvider;

  private final Provider<KdbHelper> kdbHelperProvider;

  public DataManagerImpl_Factory(
      Provider<KapiHelper> kapiHelperProvider,
      Provider<KpreferencesHelper> kpreferencesHelperProvider,
      Provider<KdbHelper> kdbHelperProvider) {
    this.kapiHelperProvider = kapiHelperProvider;
    this.kpreferencesHelperProvider = kpreferencesHelperProvider;
    this.kdbHelperProvider = kdbHelperProvider;
  }

  @Override
  public DataManagerImpl get() {
    return new DataManagerImpl(
        kapiHelperProvider.get(), kpreferencesHelperProvider.get(), kdbHelperProvider.get());
  }

  public static Factory<DataManagerImpl> create(
      Provider<KapiHelper> kapiHelperProvider,
      Provider<KpreferencesHelper> kpreferencesHelperProvider,
      Provider<KdbHelper> kdbHelperProvider) {
    return new DataManagerImpl_Factory(kapiHelperProvider, kpreferencesHelperProvider, kdbHelperProvider);
  }
}
