/* Stand-in for the Firebase Realtime Database client: one in-memory JSON-like tree per database
   URL (by host), seeded at first use from firebase/<host>.json on the class path when that file
   exists. Every listener call is posted to the main looper. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private static long lastPushMillis;
    private static int pushCounter;

    /** Firebase's key order: keys that are 32-bit integers first, numerically, then the rest. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    // Inner nodes are TreeMaps in KEY_ORDER; leaves are String, Boolean, Long or Double.
    private final TreeMap<String, Object> root = newNode();
    private final List<Query> listenerQueries = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance(String url) {
        String host = URI.create(url).getHost();
        FirebaseDatabase db = INSTANCES.get(host);
        if (db == null) {
            db = new FirebaseDatabase();
            db.seed("firebase/" + host + ".json");
            INSTANCES.put(host, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private void seed(String resource) {
        InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) return;
        JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        Object value = normalise(fromJson(json));
        if (value instanceof Map) root.putAll((Map<String, Object>) value);
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(fromJson(item));
            return list;
        }
        if (e.isJsonNull()) return null;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsDouble();
        return e.getAsString();
    }

    /** Converts a value given to setValue into the stored form; null means "no value". */
    static Object normalise(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            // Whole numbers come back as Long, as Firebase gives them.
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        TreeMap<String, Object> node = newNode();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = normalise(e.getValue());
                // Any key is stored as given; Firebase rejects keys containing ., #, $, [, ] or /
                // with a DatabaseException.
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalise(list.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
        } else {
            // Only strings, booleans, numbers, maps and lists are stored; Firebase would also
            // write a plain object through its getters and public fields.
            throw new IllegalArgumentException("Unsupported value type: " + v.getClass().getName());
        }
        return node.isEmpty() ? null : node;
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = newNode();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Time-ordered unique key: "-", the time in base 36, then a counter. */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushMillis);
        lastPushMillis = now;
        pushCounter = (pushCounter + 1) % (36 * 36 * 36 * 36);
        return "-" + pad(Long.toString(now, 36), 9) + pad(Integer.toString(pushCounter, 36), 4);
    }

    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) sb.append('0');
        return sb.append(s).toString();
    }

    Object valueAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Stores an already normalised value (null removes) and tells the listeners whose value changed. */
    void write(List<String> path, Object value) {
        if (value == null && valueAt(path) == null) return;
        List<Object> before = new ArrayList<>();
        for (Query q : listenerQueries) before.add(copy(valueAt(q.path)));

        if (path.isEmpty()) {
            root.clear();
            // A leaf value written at the root empties it here; Firebase would store that leaf as
            // the root value.
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else {
            put(root, path, 0, value);
        }

        for (int i = 0; i < listenerQueries.size(); i++) {
            if (!Objects.equals(before.get(i), valueAt(listenerQueries.get(i).path))) {
                final ValueEventListener listener = listeners.get(i);
                final DataSnapshot snapshot = listenerQueries.get(i).snapshot();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataChange(snapshot);
                    }
                });
            }
        }
    }

    private static void put(TreeMap<String, Object> node, List<String> path, int i, Object value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value == null) node.remove(key);
            else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        TreeMap<String, Object> map = child instanceof TreeMap ? (TreeMap<String, Object>) child : newNode();
        put(map, path, i + 1, value);
        // Firebase keeps no empty nodes.
        if (map.isEmpty()) node.remove(key);
        else node.put(key, map);
    }

    /**
     * Listeners stay for the life of the database, as Firebase's removeEventListener has no
     * counterpart here.
     */
    void addListener(Query query, ValueEventListener listener) {
        listenerQueries.add(query);
        listeners.add(listener);
    }
}
