/* Stand-in for the Firebase Realtime Database DataSnapshot: an unchanging copy of a value, read
   back as Firebase gives it (whole numbers Long, others Double, objects Map, 0..n-1 keys List). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<String> order; // child order of a query result, else key order

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return toJava(value);
    }

    /**
     * Other types are only cast, so a plain class throws ClassCastException; Firebase would fill
     * its fields from the map.
     */
    public <T> T getValue(Class<T> type) {
        Object v = getValue();
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Double.class) return type.cast(n.doubleValue());
            if (type == Long.class) return type.cast(n.longValue());
            if (type == Integer.class) return type.cast(n.intValue());
        }
        return type.cast(v);
    }

    public DataSnapshot child(String path) {
        List<String> keys = FirebaseDatabase.split(path);
        Object node = value;
        for (String k : keys) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(k) : null;
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), node, null);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (String k : order != null ? order : map.keySet()) {
                out.add(new DataSnapshot(k, map.get(k), null));
            }
        }
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }

    private static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        boolean isList = true;
        int i = 0;
        // Only keys exactly 0..n-1 make a list; Firebase also gives a list, with nulls in the
        // gaps, when the largest index is below twice the child count.
        for (String k : map.keySet()) { // key order puts "0", "1", ... first
            if (!k.equals(String.valueOf(i++))) {
                isList = false;
                break;
            }
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(toJava(child));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }
}
