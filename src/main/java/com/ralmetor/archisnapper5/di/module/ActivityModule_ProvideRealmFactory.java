package com.ralmetor.archisnapper5.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.Realm;

/**
 * Opens a Realm through the module on every get(); the component's DoubleCheck keeps the first.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ActivityModule_ProvideRealmFactory implements Factory<Realm> {
  private final ActivityModule module;

  public ActivityModule_ProvideRealmFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Realm get() {
    return Preconditions.checkNotNull(
        module.provideRealm(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Realm> create(ActivityModule module) {
    return new ActivityModule_ProvideRealmFactory(module);
  }
}
