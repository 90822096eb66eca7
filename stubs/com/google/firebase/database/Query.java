/*
 * Stand-in for the Firebase Realtime Database query (not served): ordering by a child, a string
 * range and a first/last limit over the children at one location of the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final Repo repo;
    final List<String> path;
    String orderBy;
    String start;
    String end;
    int first;
    int last;

    Query(Repo repo, List<String> path) {
        this.repo = repo;
        this.path = path;
    }

    private Query with(String orderBy, String start, String end, int first, int last) {
        Query q = new Query(repo, path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.first = first;
        q.last = last;
        return q;
    }

    public Query orderByChild(String child) {
        // A second orderBy call replaces the first here; Firebase throws when orderBy calls are
        // combined.
        return with(child, start, end, first, last);
    }

    public Query startAt(String value) {
        return with(orderBy, value, end, first, last);
    }

    public Query endAt(String value) {
        return with(orderBy, start, value, first, last);
    }

    public Query limitToFirst(int limit) {
        // Setting one limit clears the other here, whereas Firebase throws when a query already
        // has a limit.
        return with(orderBy, start, end, limit, 0);
    }

    public Query limitToLast(int limit) {
        return with(orderBy, start, end, 0, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.add(new Repo.Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.add(new Repo.Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.add(new Repo.Registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.remove(this, listener);
    }

    String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean isDefault() {
        return orderBy == null && start == null && end == null && first == 0 && last == 0;
    }

    boolean sameSpec(Query q) {
        return Objects.equals(orderBy, q.orderBy) && Objects.equals(start, q.start)
                && Objects.equals(end, q.end) && first == q.first && last == q.last;
    }

    /** The children this query shows, in its order: missing < false < true < numbers < strings < maps, ties by key. */
    Object evaluate(Object node) {
        if (isDefault()) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<?, ?>> children = new ArrayList<>(((Map<?, ?>) node).entrySet());
        Collections.sort(children, (a, b) -> {
            int c = compare(orderValue(a), orderValue(b));
            return c != 0 ? c : ((String) a.getKey()).compareTo((String) b.getKey());
        });
        List<Map.Entry<?, ?>> kept = new ArrayList<>();
        for (Map.Entry<?, ?> e : children) {
            if ((start == null || compare(orderValue(e), start) >= 0) && (end == null || compare(orderValue(e), end) <= 0)) {
                kept.add(e);
            }
        }
        if (first > 0 && kept.size() > first) {
            kept = kept.subList(0, first);
        }
        if (last > 0 && kept.size() > last) {
            kept = kept.subList(kept.size() - last, kept.size());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : kept) {
            out.put((String) e.getKey(), e.getValue());
        }
        return out;
    }

    private Object orderValue(Map.Entry<?, ?> child) {
        if (orderBy == null) {
            // Keys compare as plain strings here, so "10" sorts before "9", whereas Firebase puts
            // keys that parse as 32-bit integers first, in numeric order.
            return child.getKey();
        }
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || rank(a) < 3 || rank(a) == 5) {
            return c;
        }
        return a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : ((String) a).compareTo((String) b);
    }
}
