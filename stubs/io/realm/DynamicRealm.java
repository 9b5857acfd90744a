/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

/** The view of a store a migration works on: its schema by class name. */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
