// Stand-in for Firebase Realtime Database: a path in the in-memory tree. Not the real library.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

/** A location in the tree. Writes apply at once; listener calls are posted, never made inline. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The reference at path below this one; path may hold several keys joined by '/'. */
    public DatabaseReference child(String path) {
        String full = (this.path + "/" + path).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new DatabaseReference(database, full);
    }

    /** A new child whose key sorts after every key pushed before it. Nothing is written yet. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** The last key of the path, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores a String, number, Boolean or Map of these; null or an empty map removes. */
    public Task<Void> setValue(Object value) {
        database.write(path, normalize(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Nothing to do: all data is local. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Calls listener with the current value, then after each write at, under or above. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    /** Stops the calls to a listener added here with addValueEventListener. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    /** Calls listener once with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    /** A copy of value made of String, Long, Boolean, Double and TreeMap only. */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    copy.put(String.valueOf(e.getKey()), v);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }
}
