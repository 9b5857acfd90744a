/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A thread's handle on a store. getInstance on a thread that already holds an open instance of the
 * same file returns it and counts one more reference; close() gives one back, and the instance is
 * closed when none is left. Writes need a write transaction, which one thread at a time holds.
 */
public class Realm implements Closeable {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private int references;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        RealmStore store = RealmStore.open(configuration);
        synchronized (store) {
            Realm realm = store.local.get();
            if (realm == null || realm.references == 0) {
                realm = new Realm(store);
                store.local.set(realm);
            }
            realm.references++;
            store.globalCount++;
            store.writeIfMissing();
            return realm;
        }
    }

    /** Open references to this file on all threads. */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        RealmStore store = RealmStore.existing(configuration);
        if (store == null) {
            return 0;
        }
        synchronized (store) {
            return store.globalCount;
        }
    }

    /** Open references to this file on the calling thread. */
    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        RealmStore store = RealmStore.existing(configuration);
        if (store == null) {
            return 0;
        }
        Realm realm = store.local.get();
        return realm == null ? 0 : realm.references;
    }

    /**
     * Rewrites the file from the store. As in Realm, it is refused (false) while any instance of the
     * file is open.
     */
    public static boolean compactRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.open(configuration);
        synchronized (store) {
            if (store.globalCount > 0) {
                return false;
            }
            store.writeTo(new File(store.path));
            return true;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public boolean isClosed() {
        return references == 0;
    }

    @Override
    public void close() {
        synchronized (store) {
            if (references == 0) {
                return;
            }
            references--;
            store.globalCount--;
            if (references == 0) {
                if (inTransaction) {
                    inTransaction = false;
                    store.writeLock.unlock();
                }
                if (store.local.get() == this) {
                    store.local.remove();
                }
            }
        }
    }

    /** The file the stored data is written to; it holds the data as of the last commit. */
    public String getPath() {
        checkOpen();
        store.writeIfChanged();
        return store.path;
    }

    /** Writes the stored data to a new file; an existing file there is an error, as in Realm. */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        if (destination.exists()) {
            throw new io.realm.exceptions.RealmException("File already exists: " + destination.getAbsolutePath());
        }
        store.writeTo(destination);
    }

    // ---------------------------------------------------------------------------------------------
    // Transactions

    public boolean isInTransaction() {
        checkOpen();
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.path);
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.bringInAssigned();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    /** Ends the write transaction without committing; the stand-in has no rollback, so changes stay. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.writeLock.unlock();
    }

    /**
     * Runs the transaction and commits it. When it throws, the transaction ends and the exception is
     * passed on; the stand-in has no rollback, so changes made before the throw stay.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                inTransaction = false;
                store.writeLock.unlock();
            }
            throw e;
        }
        commitTransaction();
    }

    // ---------------------------------------------------------------------------------------------
    // Reads

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        store.register(clazz);
        return new RealmQuery<>(store, clazz, null);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(realmObject, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        checkOpen();
        checkManaged(realmObject);
        return (E) RealmStore.detachedCopy(realmObject, 0, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        return copyFromRealm(realmObjects, Integer.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects, int maxDepth) {
        checkOpen();
        if (realmObjects == null) {
            return new ArrayList<>(0);
        }
        if (maxDepth < 0) {
            throw new IllegalArgumentException("maxDepth must be > 0. It was: " + maxDepth);
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            checkManaged(object);
            copies.add((E) RealmStore.detachedCopy(object, 0, maxDepth, done));
        }
        return copies;
    }

    private void checkManaged(Object object) {
        if (object == null || !store.contains(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Writes

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        checkNotNull(object);
        return (E) store.copyOrUpdate(object, false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkNotNull(object);
        checkHasPrimaryKey(object.getClass());
        return (E) store.copyOrUpdate(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkNotNull(object);
            checkHasPrimaryKey(object.getClass());
            stored.add((E) store.copyOrUpdate(object, true, done));
        }
        return stored;
    }

    public void insert(RealmModel object) {
        checkInTransaction();
        checkNotNull(object);
        store.copyOrUpdate(object, false, new IdentityHashMap<>());
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        checkNotNull(object);
        store.copyOrUpdate(object, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        if (objects == null) {
            return;
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            checkNotNull(object);
            store.copyOrUpdate(object, true, done);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteClass(clazz);
    }

    public void deleteAll() {
        checkInTransaction();
        store.clearAll();
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmStore.info(clazz).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
        }
    }
}
