/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
