/* Stand-in for the Firebase Realtime Database Query: a path with an optional
   orderByChild / startAt / limitToFirst selection, read from the in-memory tree. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final List<String> orderBy;
    private final Object startAt;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy, Object startAt, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.startAt = startAt;
        this.limit = limit;
    }

    /**
     * A second orderByChild replaces the first here; Firebase throws IllegalArgumentException for
     * combined orderBy calls.
     */
    public Query orderByChild(String childPath) {
        return new Query(db, path, FirebaseDatabase.split(childPath), startAt, limit);
    }

    /**
     * Only a string start exists here; Firebase also takes numbers and booleans, and a start key
     * for ties.
     */
    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, limit);
    }

    /**
     * Any n is accepted, and 0 or less means no limit; Firebase throws IllegalArgumentException
     * for a limit that is not positive.
     */
    public Query limitToFirst(int n) {
        return new Query(db, path, orderBy, startAt, n);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Fires once now, then again after every change of the value at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener);
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    /** A copy of the value here, limited to the selected children in query order. */
    DataSnapshot snapshot() {
        Object value = FirebaseDatabase.copy(db.valueAt(path));
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if ((orderBy == null && limit == 0) || !(value instanceof Map)) {
            return new DataSnapshot(key, value, null);
        }
        final Map<String, Object> children = (Map<String, Object>) value;
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderBy != null) {
            // Stable sort: equal child values stay in key order.
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return compareValues(childValue(children.get(a)), childValue(children.get(b)));
                }
            });
            if (startAt != null) {
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    if (compareValues(childValue(children.get(it.next())), startAt) < 0) it.remove();
                }
            }
        }
        if (limit > 0 && keys.size() > limit) keys = new ArrayList<>(keys.subList(0, limit));
        TreeMap<String, Object> selected = FirebaseDatabase.newNode();
        for (String k : keys) selected.put(k, children.get(k));
        return new DataSnapshot(key, selected.isEmpty() ? null : selected, keys);
    }

    private Object childValue(Object node) {
        for (String k : orderBy) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(k);
        }
        return node;
    }

    /** Firebase's value order: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
