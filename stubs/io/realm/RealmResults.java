/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Live results: the query runs again whenever the store changed since it last ran, so results read
 * after later writes (committed, or structural writes inside the transaction) see them. Iterators
 * walk the rows as they were when the iteration began.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery.Selection<E> selection;
    private List<E> rows;
    private long rowsVersion = -1;

    RealmResults(RealmQuery.Selection<E> selection) {
        this.selection = selection;
    }

    private List<E> rows() {
        long version = selection.version();
        if (rows == null || version != rowsVersion) {
            rows = selection.run();
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(selection.store, selection.clazz, new RealmQuery.Source<E>() {
            @Override
            public List<E> rows() {
                return new ArrayList<>(RealmResults.this.rows());
            }
        });
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return new RealmResults<>(selection.sorted(fieldNames, sortOrders));
    }

    /** Deletes every object in the results; false when there were none. */
    public boolean deleteAllFromRealm() {
        selection.store.checkWrite();
        List<E> current = new ArrayList<>(rows());
        if (current.isEmpty()) {
            return false;
        }
        selection.store.delete(current);
        return true;
    }

    public void deleteFromRealm(int location) {
        selection.store.checkWrite();
        selection.store.delete(Collections.singletonList(rows().get(location)));
    }

}
