/*
 * Stand-in for the Firebase Realtime Database reference (not served): a location in the
 * in-memory tree of FirebaseDatabase, with its writes.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path);
    }

    /** Accepts "a/b/c" paths. */
    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        // Segments are not checked here; Firebase throws on keys containing '.', '#', '$', '[' or
        // ']'.
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                p.add(segment);
            }
        }
        return new DatabaseReference(repo, Collections.unmodifiableList(p));
    }

    /** A child with a new key; keys sort by the time they were made. */
    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    public Task<Void> setValue(Object value) {
        write(value);
        // The write is applied before this returns and the task is already complete, whereas
        // Firebase completes it only when the server confirms the write.
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(value);
        complete(listener);
    }

    /** Priorities are not kept. */
    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            updates.put(child(e.getKey()).path, e.getValue());
        }
        repo.write(updates);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update);
        complete(listener);
    }

    public void runTransaction(Transaction.Handler handler) {
        repo.transact(this, handler);
    }

    private void write(Object value) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        updates.put(path, value);
        repo.write(updates);
    }

    private void complete(CompletionListener listener) {
        if (listener != null) {
            Repo.post(() -> listener.onComplete(null, this));
        }
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    static DatabaseReference root(Repo repo) {
        return new DatabaseReference(repo, Arrays.<String>asList());
    }
}
