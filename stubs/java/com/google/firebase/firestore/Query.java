// Stand-in for the Firestore SDK, which no registry here serves. A query over one collection of the
// backend stand-in: equality filters, ordering (documents without an ordered field are left out,
// ties go by document id), a startAfter cursor and a limit, as Firestore applies them.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend;

public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private DocumentSnapshot after;
    private long limit = Long.MAX_VALUE;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.after = after;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, value});
        return query;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Object[]{field, direction});
        return query;
    }

    /**
     * Accepts a snapshot that does not exist, whose fields then all read as null; Firestore throws
     * IllegalArgumentException for one.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.after = snapshot;
        return query;
    }

    /**
     * Any value is kept here, and zero or a negative limit yields an empty page; Firestore throws
     * IllegalArgumentException unless the limit is positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : Backend.collection(path).entrySet()) {
            if (matches(doc.getValue())) {
                found.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = order();
        found.sort(order);
        List<QueryDocumentSnapshot> page = new ArrayList<>();
        for (QueryDocumentSnapshot doc : found) {
            if (page.size() < limit && (after == null || order.compare(doc, after) > 0)) {
                page.add(doc);
            }
        }
        return Tasks.forResult(new QuerySnapshot(page));
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            if (!data.containsKey(filter[0]) || compareValues(data.get(filter[0]), filter[1]) != 0) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey(order[0])) {
                return false;
            }
        }
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        Comparator<DocumentSnapshot> comparator = (a, b) -> 0;
        Direction last = Direction.ASCENDING;
        for (Object[] order : orders) {
            String field = (String) order[0];
            last = (Direction) order[1];
            Comparator<DocumentSnapshot> byField = (a, b) -> compareValues(a.get(field), b.get(field));
            comparator = comparator.thenComparing(last == Direction.ASCENDING ? byField : byField.reversed());
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        return comparator.thenComparing(last == Direction.ASCENDING ? byId : byId.reversed());
    }

    /**
     * Firestore's value order: null, booleans, numbers, timestamps, strings.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0 || a == null) {
            return byType;
        }
        if (a instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            boolean whole = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
            return whole ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        // Arrays, maps and any other type share the string rank here, so comparing them casts to
        // Comparable and can throw ClassCastException; Firestore gives them ranks of their own
        // after strings.
        return 4;
    }
}
