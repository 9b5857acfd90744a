/*
 * Supplies the DataManager: get pulls a KapiHelper, a KpreferencesHelper and a KdbHelper from
 * their three providers, passes them to UtilsModule.provideDataManager and throws
 * NullPointerException if that returns null. The providers are stored rather than their values, so
 * each get resolves the helpers again through whatever those providers do.
 */
package com.ralmetor.archisnapper5.di.module;

import com.ralmetor.archisnapper5.data.DataManager;
import com.ralmetor.archisnapper5.data.db.KdbHelper;
import com.ralmetor.archisnapper5.data.network.KapiHelper;
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideDataManagerFactory implements Factory<DataManager> {
  private final UtilsModule module;

  private final Provider<KapiHelper> kapiHelperProvider;

  private final Provider<KpreferencesHelper> kpreferencesHelperProvider;

  private final Provider<KdbHelper> kdbHelperProvider;

  public UtilsModule_ProvideDataManagerFactory(UtilsModule module,
      Provider<KapiHelper> kapiHelperProvider,
      Provider<KpreferencesHelper> kpreferencesHelperProvider,
      Provider<KdbHelper> kdbHelperProvider) {
    this.module = module;
    this.kapiHelperProvider = kapiHelperProvider;
    this.kpreferencesHelperProvider = kpreferencesHelperProvider;
    this.kdbHelperProvider = kdbHelperProvider;
  }

  // The providers are called in argument order (API helper, preferences helper, database helper),
  // and each may set off its own chain, as KapiHelper needs a Client, which needs a
  // ServiceGenerator.
  @Override
  public DataManager get() {
    return Preconditions.checkNotNull(
        module.provideDataManager(
            kapiHelperProvider.get(), kpreferencesHelperProvider.get(), kdbHelperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataManager> create(UtilsModule module,
      Provider<KapiHelper> kapiHelperProvider,
      Provider<KpreferencesHelper> kpreferencesHelperProvider,
      Provider<KdbHelper> kdbHelperProvider) {
    return new UtilsModule_ProvideDataManagerFactory(
        module, kapiHelperProvider, kpreferencesHelperProvider, kdbHelperProvider);
  }
}
