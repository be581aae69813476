// Stand-in for the Firebase Realtime Database SDK: a query answered from the JSON file named by the
// system property "firebase.database" (default stubs/database.json), read anew for each query.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class Query {

    /** Firebase key order: 32-bit integer keys first, numerically, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?\\d{1,10}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n && Long.toString(n).equals(key) ? (int) n : null;
    }

    /** Firebase value order: null < false < true < numbers < strings < objects. */
    static int compareValues(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    final String path;
    private final String orderBy;
    private final Object start, end;

    Query(String path, String orderBy, Object start, Object end) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, start, end);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, value, end);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, start, value);
    }

    public Query endAt(double value) {
        return new Query(path, orderBy, start, value);
    }

    /** Listeners added and not removed since; only these get their answer. */
    private static final Set<ValueEventListener> listening = Collections.newSetFromMap(new WeakHashMap<>());

    /** Answers once, on the main thread, after this call returns, unless removed before that. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        listening.add(listener);
        try {
            DataSnapshot snapshot = snapshot();
            // Only one answer is ever posted, unlike Firebase, whose value listener stays attached
            // and is called again after each change. The data is read during this call, so a file
            // written later is not seen by it.
            main.post(() -> {
                if (listening.contains(listener)) listener.onDataChange(snapshot);
            });
        } catch (Exception e) {
            main.post(() -> {
                if (listening.contains(listener)) listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
            });
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() throws Exception {
        // Each query reads the whole file again, so a test can change the data between queries by
        // setting the property. A file that does not exist reads as no data rather than failing.
        File file = new File(System.getProperty("firebase.database", "stubs/database.json"));
        Object node = file.exists()
                ? toValue(new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue())
                : null;
        String key = null;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<String, Object>) node).get(segment) : null;
            key = segment;
        }
        if (orderBy != null && node instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
            children.removeIf(c -> start != null && compareValues(field(c), start) < 0
                    || end != null && compareValues(field(c), end) > 0);
            children.sort((a, b) -> compareValues(field(a), field(b))); // stable: ties stay in key order
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) result.put(child.getKey(), child.getValue());
            node = result.isEmpty() ? null : result;
        }
        return new DataSnapshot(key, node);
    }

    private Object field(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    /** JSON to Firebase values: Map (in key order), String, Long, Double, Boolean; null for null or {}. */
    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>(Query::compareKeys);
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String k = keys.next();
                Object v = toValue(((JSONObject) json).get(k));
                if (v != null) map.put(k, v);
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof Number) {
            double d = ((Number) json).doubleValue();
            return json instanceof Double && d != (long) d ? (Object) d : (Object) ((Number) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
