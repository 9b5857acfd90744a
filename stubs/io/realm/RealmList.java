/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * A list of model objects. Made with new, it is a plain list; the lists of stored objects are managed:
 * objects added to them are brought into the store (upserted by primary key), and changing them needs
 * a write transaction.
 */
public class RealmList<E> extends ArrayList<E> {

    /** The store of a managed list; null for a plain one. */
    transient RealmStore store;

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    @SuppressWarnings("unchecked")
    private E bringIn(E object) {
        store.checkWrite();
        return object instanceof RealmModel ? (E) store.copyOrUpdate(object, true, new IdentityHashMap<Object, Object>()) : object;
    }

    private List<E> bringInAll(Collection<? extends E> objects) {
        List<E> items = new ArrayList<>();
        for (E object : new ArrayList<>(objects)) {
            items.add(bringIn(object));
        }
        return items;
    }

    @Override
    public boolean add(E object) {
        if (store == null) {
            return super.add(object);
        }
        boolean added = super.add(bringIn(object));
        store.changed();
        return added;
    }

    @Override
    public void add(int location, E object) {
        if (store == null) {
            super.add(location, object);
            return;
        }
        super.add(location, bringIn(object));
        store.changed();
    }

    @Override
    public E set(int location, E object) {
        if (store == null) {
            return super.set(location, object);
        }
        E old = super.set(location, bringIn(object));
        store.changed();
        return old;
    }

    @Override
    public boolean addAll(Collection<? extends E> objects) {
        if (store == null) {
            return super.addAll(objects);
        }
        boolean added = super.addAll(bringInAll(objects));
        store.changed();
        return added;
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> objects) {
        if (store == null) {
            return super.addAll(location, objects);
        }
        boolean added = super.addAll(location, bringInAll(objects));
        store.changed();
        return added;
    }

    @Override
    public E remove(int location) {
        if (store == null) {
            return super.remove(location);
        }
        store.checkWrite();
        E removed = super.remove(location);
        store.changed();
        return removed;
    }

    @Override
    public boolean remove(Object object) {
        if (store == null) {
            return super.remove(object);
        }
        store.checkWrite();
        boolean removed = super.remove(object);
        store.changed();
        return removed;
    }

    @Override
    public void clear() {
        if (store != null) {
            store.checkWrite();
            super.clear();
            store.changed();
            return;
        }
        super.clear();
    }

    /**
     * A managed list is walked over the elements it had when the walk began, so deleting objects on
     * the way (which drops them from this list) does not break the loop.
     */
    @Override
    public java.util.Iterator<E> iterator() {
        if (store == null) {
            return super.iterator();
        }
        final java.util.Iterator<E> snapshot = new ArrayList<>(this).iterator();
        return new java.util.Iterator<E>() {
            private E last;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public E next() {
                last = snapshot.next();
                return last;
            }

            @Override
            public void remove() {
                RealmList.this.remove(last);
            }
        };
    }

    @Override
    public void forEach(java.util.function.Consumer<? super E> action) {
        if (store == null) {
            super.forEach(action);
            return;
        }
        for (E object : new ArrayList<>(this)) {
            action.accept(object);
        }
    }

    /** Used by the store, which holds the write transaction already. */
    void replaceRaw(List<E> items) {
        super.clear();
        super.addAll(items);
    }

    void removeRaw(Set<Object> gone) {
        super.removeIf(gone::contains);
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    /** A query over the list's current elements (a plain list is queried as it stands). */
    public RealmQuery<E> where() {
        return new RealmQuery<>(store, null, new RealmQuery.Source<E>() {
            @Override
            public List<E> rows() {
                return new ArrayList<>(RealmList.this);
            }
        });
    }

    public RealmResults<E> sort(String fieldName) {
        return where().findAllSorted(fieldName);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().findAllSorted(fieldName, sortOrder);
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().findAllSorted(fieldNames, sortOrders);
    }

    /** Deletes the list's objects from the store (and so from the list). */
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode");
        }
        store.checkWrite();
        if (isEmpty()) {
            return false;
        }
        store.delete(new ArrayList<>(this));
        super.clear();
        return true;
    }

}
