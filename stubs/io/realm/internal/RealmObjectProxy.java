/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm.internal;

/** Realm's generated proxies implement this; the stand-in keeps models as plain objects and has none. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
