/*
 * Dagger members injector for CommentKActivity: injectMembers asks the Realm provider for an
 * instance and assigns it to the activity's globalRealm field. The provider is queried on every
 * injection, so whether activities share a Realm depends on how it is bound.
 */
package com.ralmetor.archisnapper5.views.activities;

import dagger.MembersInjector;

import io.realm.Realm;

import javax.inject.Provider;

public final class CommentKActivity_MembersInjector implements MembersInjector<CommentKActivity> {
  private final Provider<Realm> globalRealmProvider;

  public CommentKActivity_MembersInjector(Provider<Realm> globalRealmProvider) {
    this.globalRealmProvider = globalRealmProvider;
  }

  public static MembersInjector<CommentKActivity> create(Provider<Realm> globalRealmProvider) {
    return new CommentKActivity_MembersInjector(globalRealmProvider);
  }

  @Override
  public void injectMembers(CommentKActivity instance) {
    injectGlobalRealm(instance, globalRealmProvider.get());
  }

  public static void injectGlobalRealm(CommentKActivity instance, Realm globalRealm) {
    instance.globalRealm = globalRealm;
  }
}
