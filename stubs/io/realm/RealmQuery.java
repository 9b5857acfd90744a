/*
 * Stand-in for Realm Java 4.x, written for this project: Realm's storage engine is a native Android
 * library that cannot load on the JVM where this app is built and tested. A small working replacement
 * of the members the app calls; see RealmStore for how the data is kept.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Conditions are joined by AND; or() joins what stands before it in the group with what follows
 * (AND binds first); not() negates the next condition or group. A field path goes through links
 * ("site.uuid"); through a list it holds when any element matches ("checklistItemFeedbacks.uploaded").
 */
public class RealmQuery<E> {

    /** The rows a query reads: a class's stored objects, or a list's or a result's current rows. */
    interface Source<E> {
        List<E> rows();
    }

    interface Condition {
        boolean test(Object row);
    }

    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();
        final boolean negated;
        boolean orPending;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean test(Object row) {
            boolean result = false;
            for (List<Condition> all : alternatives) {
                boolean match = true;
                for (Condition c : all) {
                    if (!c.test(row)) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    result = true;
                    break;
                }
            }
            return negated != result;
        }
    }

    /** What a RealmResults re-runs to stay current: source, filter, order, distinct field. */
    static final class Selection<E> {
        final RealmStore store;
        final Class<E> clazz;
        final Source<E> source;
        final Condition filter;
        final String[] sortFields;
        final Sort[] sortOrders;
        final String distinctField;
        /** Set when the query asks for one primary key of a class's stored objects. */
        boolean keyed;
        Object key;

        Selection(RealmStore store, Class<E> clazz, Source<E> source, Condition filter, String[] sortFields, Sort[] sortOrders, String distinctField) {
            this.store = store;
            this.clazz = clazz;
            this.source = source;
            this.filter = filter;
            this.sortFields = sortFields;
            this.sortOrders = sortOrders;
            this.distinctField = distinctField;
        }

        long version() {
            return store == null ? 0 : store.version;
        }

        Selection<E> sorted(String[] fields, Sort[] orders) {
            checkSort(clazz, fields, orders);
            Selection<E> sorted = new Selection<>(store, clazz, source, filter, fields, orders, distinctField);
            sorted.keyed = keyed;
            sorted.key = key;
            return sorted;
        }

        /**
         * Every run walks the source's rows in Java and tests each one by reflection, with no
         * index except the single-primary-key read. Real Realm evaluates queries in its native
         * core. Here the cost of findAll, findFirst and count grows with the number of rows, and a
         * RealmResults pays it again each time it re-runs.
         */
        List<E> run() {
            List<E> rows = new ArrayList<>();
            for (E row : keyed ? store.withKey(clazz, key) : source.rows()) {
                if (filter == null || filter.test(row)) {
                    rows.add(row);
                }
            }
            if (distinctField != null) {
                List<E> distinct = new ArrayList<>();
                List<Object> seen = new ArrayList<>();
                for (E row : rows) {
                    Object value = first(values(row, distinctField));
                    boolean known = false;
                    for (Object s : seen) {
                        if (same(s, value)) {
                            known = true;
                            break;
                        }
                    }
                    if (!known) {
                        seen.add(value);
                        distinct.add(row);
                    }
                }
                rows = distinct;
            }
            if (sortFields != null) {
                Collections.sort(rows, comparator(sortFields, sortOrders));
            }
            return rows;
        }
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final Source<E> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    /** A whole-class query whose conditions include primaryKey == key reads that one object. */
    private final boolean wholeClass;
    private boolean keyed;
    private Object key;

    RealmQuery(final RealmStore store, final Class<E> clazz, Source<E> source) {
        this.store = store;
        this.clazz = clazz;
        this.wholeClass = source == null;
        this.source = source != null ? source : new Source<E>() {
            @Override
            public List<E> rows() {
                return store.all(clazz);
            }
        };
        groups.push(new Group(false));
    }

    // ---------------------------------------------------------------------------------------------
    // Building

    private RealmQuery<E> add(Condition condition) {
        if (negateNext) {
            final Condition inner = condition;
            condition = new Condition() {
                @Override
                public boolean test(Object row) {
                    return !inner.test(row);
                }
            };
            negateNext = false;
        }
        Group group = groups.peek();
        if (group.orPending) {
            group.alternatives.add(new ArrayList<Condition>());
            group.orPending = false;
        }
        group.alternatives.get(group.alternatives.size() - 1).add(condition);
        return this;
    }

    private interface ValueTest {
        boolean test(Object value);
    }

    /** True when any value the path reaches passes the test. */
    private RealmQuery<E> path(final String fieldName, Class<?> argumentType, final ValueTest test) {
        checkField(fieldName, argumentType);
        final String[] names = fieldName.split("\\.");
        return add(new Condition() {
            @Override
            public boolean test(Object row) {
                return anyMatch(row, names, 0, test);
            }
        });
    }

    private static boolean anyMatch(Object object, String[] names, int index, ValueTest test) {
        Field f = RealmStore.info(object.getClass()).byName.get(names[index]);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + names[index] + "' of class " + object.getClass().getSimpleName());
        }
        Object value = RealmStore.get(f, object);
        if (index == names.length - 1) {
            return test.test(value);
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item != null && anyMatch(item, names, index + 1, test)) {
                    return true;
                }
            }
            return false;
        }
        return value != null && anyMatch(value, names, index + 1, test);
    }

    private void checkField(String fieldName, Class<?> argumentType) {
        // A query from a list is built with a null clazz, so here no field name or argument type
        // is checked when the condition is added. Real Realm rejects an unknown field name or a
        // wrong argument type with IllegalArgumentException at that point. In this stub a bad name
        // throws only later, from anyMatch, when a row is tested, and never if the list is empty.
        // A type mismatch never throws at all: the condition just fails to match.
        if (clazz == null) {
            return;
        }
        Field[] fields = RealmStore.resolvePath(clazz, fieldName);
        Class<?> type = fields[fields.length - 1].getType();
        if (argumentType != null && !kind(type).equals(kind(argumentType))) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + kind(argumentType) + ", expected " + kind(type) + ".");
        }
    }

    private static String kind(Class<?> type) {
        if (type == String.class) {
            return "STRING";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class) {
            return "INTEGER";
        }
        if (type == boolean.class || type == Boolean.class) {
            return "BOOLEAN";
        }
        if (type == float.class || type == Float.class) {
            return "FLOAT";
        }
        if (type == double.class || type == Double.class) {
            return "DOUBLE";
        }
        if (Date.class.isAssignableFrom(type)) {
            return "DATE";
        }
        return type.getSimpleName();
    }

    private RealmQuery<E> equal(String fieldName, Class<?> type, final Object value) {
        java.lang.reflect.Field primaryKey = clazz == null ? null : RealmStore.info(clazz).primaryKey;
        Group group = groups.peek();
        if (wholeClass && !keyed && primaryKey != null && primaryKey.getName().equals(fieldName) && !negateNext
                && groups.size() == 1 && !group.orPending && group.alternatives.size() == 1) {
            keyed = true;
            key = value;
        }
        return path(fieldName, type, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return same(v, value);
            }
        });
    }

    private RealmQuery<E> notEqual(String fieldName, Class<?> type, final Object value) {
        return path(fieldName, type, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return !same(v, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, String.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, Integer.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, Long.class, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, Boolean.class, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqual(fieldName, String.class, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqual(fieldName, Integer.class, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return notEqual(fieldName, Boolean.class, value);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, String.class, values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, Integer.class, values);
    }

    private RealmQuery<E> in(String fieldName, Class<?> type, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return path(fieldName, type, new ValueTest() {
            @Override
            public boolean test(Object v) {
                for (Object value : values) {
                    if (same(v, value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return path(fieldName, null, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return v == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return path(fieldName, null, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return v != null;
            }
        });
    }

    /** A list with elements, or a non-empty string. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return path(fieldName, null, new ValueTest() {
            @Override
            public boolean test(Object v) {
                return v instanceof Collection ? !((Collection<?>) v).isEmpty()
                        : v instanceof String ? !((String) v).isEmpty()
                        : v instanceof byte[] && ((byte[]) v).length > 0;
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        return path(fieldName, String.class, new ValueTest() {
            @Override
            public boolean test(Object v) {
                if (!(v instanceof String) || value == null) {
                    return false;
                }
                // Case.INSENSITIVE lowercases the whole string with Locale.ROOT, so letters
                // outside Latin-1 also match regardless of case. Real Realm's case-insensitive
                // matching covers only Latin-1 characters. A query that finds rows here may find
                // none on a device.
                if (casing == Case.INSENSITIVE) {
                    return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return ((String) v).contains(value);
            }
        });
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> or() {
        Group group = groups.peek();
        if (group.alternatives.get(group.alternatives.size() - 1).isEmpty() || group.orPending) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        group.orPending = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subgroups are not balanced");
        }
        Group group = groups.pop();
        if (group.orPending) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        Group parent = groups.peek();
        if (parent.orPending) {
            parent.alternatives.add(new ArrayList<Condition>());
            parent.orPending = false;
        }
        parent.alternatives.get(parent.alternatives.size() - 1).add(group);
        return this;
    }

    // ---------------------------------------------------------------------------------------------
    // Running

    private Selection<E> selection(String[] sortFields, Sort[] sortOrders, String distinctField) {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Subgroups are not balanced");
        }
        Group root = groups.peek();
        if (root.orPending) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        // The conditions so far are frozen into a new group, so later calls on this query don't
        // change results already made from it.
        Group frozen = new Group(false);
        frozen.alternatives.clear();
        for (List<Condition> all : root.alternatives) {
            frozen.alternatives.add(new ArrayList<>(all));
        }
        checkSort(clazz, sortFields, sortOrders);
        Selection<E> selection = new Selection<>(store, clazz, source, frozen, sortFields, sortOrders, distinctField);
        selection.keyed = keyed && root.alternatives.size() == 1;
        selection.key = key;
        return selection;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(selection(null, null, null));
    }

    public E findFirst() {
        List<E> rows = selection(null, null, null).run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return selection(null, null, null).run().size();
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        return new RealmResults<>(selection(fieldNames, sortOrders, null));
    }

    /** The first row for each value of the field, in query order. */
    public RealmResults<E> distinct(String fieldName) {
        checkField(fieldName, null);
        return new RealmResults<>(selection(null, null, fieldName));
    }

    // ---------------------------------------------------------------------------------------------
    // Values and order

    /** The values a dotted path reaches from a row; lists on the way are fanned out. */
    static List<Object> values(Object row, String path) {
        String[] names = path.split("\\.");
        List<Object> current = Collections.singletonList(row);
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Field f = RealmStore.info(o.getClass()).byName.get(names[i]);
                if (f == null) {
                    throw new IllegalArgumentException("Invalid field name: '" + names[i] + "' in '" + path + "' of class " + o.getClass().getSimpleName());
                }
                Object value = RealmStore.get(f, o);
                if (i == names.length - 1) {
                    next.add(value);
                } else if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        if (item != null) {
                            next.add(item);
                        }
                    }
                } else if (value != null) {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static boolean integral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }

    /**
     * Nulls first; strings alphabetically with case only breaking ties; numbers, booleans (false
     * first) and dates by value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof String && b instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    static Comparator<Object> comparator(final String[] fields, final Sort[] orders) {
        return new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                for (int i = 0; i < fields.length; i++) {
                    int c = RealmQuery.compare(first(values(a, fields[i])), first(values(b, fields[i])));
                    if (orders[i] == Sort.DESCENDING) {
                        c = -c;
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        };
    }

    static void checkSort(Class<?> clazz, String[] fields, Sort[] orders) {
        if (fields == null) {
            return;
        }
        if (orders == null || fields.length != orders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        if (clazz != null) {
            for (String field : fields) {
                Field[] path = RealmStore.resolvePath(clazz, field);
                for (Field f : path) {
                    if (java.util.List.class.isAssignableFrom(f.getType())) {
                        throw new IllegalArgumentException("Sorting is not supported on list field '" + field + "'.");
                    }
                }
            }
        }
    }
}
