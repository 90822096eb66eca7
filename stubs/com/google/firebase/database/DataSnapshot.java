/*
 * Stand-in for the Firebase Realtime Database snapshot (not served): an immutable copy of the
 * data at one location, read back as Firebase gives it or mapped onto a class by its fields.
 */
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Repo.export(value);
    }

    public <T> T getValue(Class<T> type) {
        return convert(type);
    }

    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return convert(((ParameterizedType) indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(Type type) {
        Object plain = getValue();
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        if (plain == null || (raw instanceof Class && ((Class<?>) raw).isInstance(plain))) {
            return (T) plain;
        }
        // Classes are filled by Gson from their fields here, unlike Firebase, which maps public
        // fields and getters and needs a no-argument constructor.
        return Repo.GSON.fromJson(Repo.GSON.toJsonTree(plain), type);
    }

    public DataSnapshot child(String path) {
        List<String> p = new ArrayList<>(Arrays.asList(path.split("/")));
        p.removeAll(Arrays.asList(""));
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), Repo.valueAt(value, p, 0));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
