/*
 * Stand-in for the Firebase Realtime Database (not served): the in-memory JSON tree behind
 * FirebaseDatabase, with the listeners registered on it. Values are kept as Firebase gives them
 * (TreeMap, String, Long, Double, Boolean); every callback runs on the main looper, after the
 * write, in order.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {
    static final Gson GSON = new Gson();

    /** One listener on one query; last holds what it was last told. */
    static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;
        boolean active = true;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final char[] lastRandom = new char[12];
    private long lastPushTime = -1;

    synchronized Object read(List<String> path) {
        return copy(valueAt(root, path, 0));
    }

    /** Writes each path of the map (null deletes) and then tells every listener what changed. */
    synchronized void write(Map<List<String>, Object> updates) {
        for (Map.Entry<List<String>, Object> e : updates.entrySet()) {
            root = setAt(root, e.getKey(), 0, normalize(e.getValue()));
        }
        for (Registration r : new ArrayList<>(registrations)) {
            deliver(r, false);
        }
    }

    synchronized void add(Registration r) {
        registrations.add(r);
        deliver(r, true);
    }

    /** A plain reference removes the listener from every query at its location. */
    synchronized void remove(Query query, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(query.path)
                    && (query.isDefault() || r.query.sameSpec(query))) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    /** A transaction sees the current value and writes its result at once; onComplete follows on the main looper. */
    synchronized void transact(DatabaseReference ref, Transaction.Handler handler) {
        // The handler runs once, on the caller's thread, with the value actually stored; Firebase
        // may run it several times, first with a cached or null value, and reruns it when the
        // server value differs.
        MutableData data = new MutableData(copy(valueAt(root, ref.path, 0)));
        Transaction.Result result = handler.doTransaction(data);
        boolean committed = result != null && result.isSuccess();
        if (committed) {
            Map<List<String>, Object> update = new LinkedHashMap<>();
            update.put(ref.path, data.rootValue());
            write(update);
        }
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), read(ref.path));
        post(() -> handler.onComplete(null, committed, snapshot));
    }

    synchronized String pushKey() {
        final String chars = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = 11;
            while (i >= 0 && lastRandom[i] == 'z') {
                lastRandom[i--] = '-';
            }
            if (i >= 0) {
                lastRandom[i] = chars.charAt(chars.indexOf(lastRandom[i]) + 1);
            } else {
                now++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = chars.charAt((int) (Math.random() * 64));
            }
        }
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--, now /= 64) {
            time[i] = chars.charAt((int) (now % 64));
        }
        return new String(time) + new String(lastRandom);
    }

    private void deliver(Registration r, boolean initial) {
        if (!r.active) {
            return;
        }
        Object now = copy(r.query.evaluate(valueAt(root, r.query.path, 0)));
        Object before = r.last;
        if (!initial && Objects.equals(before, now)) {
            return;
        }
        r.last = now;
        String key = r.query.getKey();
        if (r.listener instanceof ValueEventListener) {
            ValueEventListener l = (ValueEventListener) r.listener;
            DataSnapshot snapshot = new DataSnapshot(key, now);
            if (r.once) {
                r.active = false;
                registrations.remove(r);
            }
            post(() -> l.onDataChange(snapshot), r, r.once);
            return;
        }
        // onChildMoved is never raised here, though Firebase raises it when a child's place in the
        // query order changes.
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
        Map<?, ?> cur = now instanceof Map ? (Map<?, ?>) now : new TreeMap<>();
        for (Map.Entry<?, ?> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
                post(() -> l.onChildRemoved(s), r, false);
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> e : cur.entrySet()) {
            DataSnapshot s = new DataSnapshot((String) e.getKey(), e.getValue());
            String prev = previous;
            if (!old.containsKey(e.getKey())) {
                post(() -> l.onChildAdded(s, prev), r, false);
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                post(() -> l.onChildChanged(s, prev), r, false);
            }
            previous = (String) e.getKey();
        }
    }

    private static void post(Runnable event, Registration r, boolean once) {
        post(() -> {
            if (r.active || once) {
                event.run();
            }
        });
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    static Object valueAt(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    /** Returns the new node; empty maps are pruned, as Firebase keeps no empty node. */
    @SuppressWarnings("unchecked")
    static Object setAt(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = setAt(map.get(path.get(from)), path, from + 1, value);
        if (child == null) {
            map.remove(path.get(from));
        } else {
            map.put(path.get(from), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Deep copy of a stored value, keeping the order of the maps it copies. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> out = value instanceof TreeMap ? new TreeMap<>() : new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** What the app gets back: maps keyed 0..n-1 come back as lists, as Firebase gives arrays. */
    static Object export(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        boolean list = true;
        // Only keys exactly 0 to n-1 become a list here; Firebase also gives a list, with nulls in
        // the gaps, when all keys are integers and more than half the slots up to the largest are
        // filled.
        for (int i = 0; i < map.size() && list; i++) {
            list = map.containsKey(String.valueOf(i));
        }
        if (list) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                out.add(export(map.get(String.valueOf(i))));
            }
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), export(e.getValue()));
        }
        return out;
    }

    /** Turns what the app writes into stored values: models by their fields, whole numbers as Long. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection) {
            Map<String, Object> out = new LinkedHashMap<>();
            int i = 0;
            for (Object o : (Collection<?>) value) {
                out.put(String.valueOf(i++), o);
            }
            return normalize(out);
        }
        // Other objects are read by Gson from their fields here, whereas Firebase reads public
        // fields and getters.
        return normalize(fromJson(GSON.toJsonTree(value)));
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> out = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                out.put(e.getKey(), fromJson(e.getValue()));
            }
            return out;
        }
        if (json.isJsonArray()) {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                out.add(fromJson(e));
            }
            return out;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
        }
        return null;
    }
}
