/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

/**
 * The classes of a store by name: the model classes it holds (their fields are their schema), and the
 * classes and fields migrations created or added.
 */
public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public boolean contains(String className) {
        return get(className) != null;
    }

    public RealmObjectSchema create(String className) {
        if (contains(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className, null);
        synchronized (store) {
            store.dynamicSchemas.put(className, schema);
        }
        return schema;
    }

    public RealmObjectSchema get(String className) {
        synchronized (store) {
            RealmObjectSchema schema = store.dynamicSchemas.get(className);
            if (schema != null) {
                return schema;
            }
            for (Class<?> modelClass : store.classes()) {
                if (modelClass.getSimpleName().equals(className)) {
                    schema = new RealmObjectSchema(className, modelClass);
                    store.dynamicSchemas.put(className, schema);
                    return schema;
                }
            }
            return null;
        }
    }
}
