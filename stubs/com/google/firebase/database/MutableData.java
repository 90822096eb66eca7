/*
 * Stand-in for the Firebase Realtime Database transaction data (not served): a private copy of a
 * location that a Transaction.Handler reads and changes before it is written back.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutableData {
    private final Object[] holder;
    private final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<>());
    }

    private MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    public MutableData child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Arrays.asList(childPath.split("/")));
        p.removeAll(Arrays.asList(""));
        return new MutableData(holder, p);
    }

    public Object getValue() {
        return Repo.export(Repo.valueAt(holder[0], path, 0));
    }

    public void setValue(Object value) {
        holder[0] = Repo.setAt(holder[0], path, 0, Repo.normalize(value));
    }

    Object rootValue() {
        return holder[0];
    }

    @Override
    public String toString() {
        return "MutableData { path = /" + String.join("/", path) + ", value = " + getValue() + " }";
    }
}
