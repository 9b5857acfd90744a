/*
 * Supplies a KpreferencesHelper: get fetches the Android SharedPreferences from
 * sharedPreferencesProvider and hands them to UtilsModule.provideKpreferencesHelper, rejecting a
 * null result with Preconditions.checkNotNull. Its output is one of the three inputs the
 * DataManager factory needs.
 */
package com.ralmetor.archisnapper5.di.module;

import android.content.SharedPreferences;

import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilsModule_ProvideKpreferencesHelperFactory
    implements Factory<KpreferencesHelper> {
  private final UtilsModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public UtilsModule_ProvideKpreferencesHelperFactory(UtilsModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  // The SharedPreferences are requested only when get runs, not in the constructor, so building
  // this factory does not touch preference storage.
  @Override
  public KpreferencesHelper get() {
    return Preconditions.checkNotNull(
        module.provideKpreferencesHelper(sharedPreferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KpreferencesHelper> create(UtilsModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new UtilsModule_ProvideKpreferencesHelperFactory(module, sharedPreferencesProvider);
  }
}
