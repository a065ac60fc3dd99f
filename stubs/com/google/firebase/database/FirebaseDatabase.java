// Stand-in for Firebase Realtime Database: an in-memory tree for this process. Not the real library.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One per process. A node is a String, Long, Boolean, Double, or a TreeMap of key to node; empty
 * maps are not kept. A path is keys joined by "/"; "" is the root.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root;
    private final List<String> listenerPaths = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private long lastPushId;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Stores value (already normalized; null removes) at path, then tells related listeners. */
    synchronized void write(String path, Object value) {
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        for (int i = 0; i < listeners.size(); i++) {
            String p = listenerPaths.get(i);
            if (p.equals(path) || p.isEmpty() || path.isEmpty()
                    || p.startsWith(path + "/") || path.startsWith(p + "/")) {
                post(p, listeners.get(i));
            }
        }
    }

    /** Posts a call with the current value; a lasting listener is also told of later writes. */
    synchronized void listen(String path, ValueEventListener listener, boolean lasting) {
        if (lasting) {
            listenerPaths.add(path);
            listeners.add(listener);
        }
        post(path, listener);
    }

    /** Forgets a lasting listener at path; calls already posted still run. */
    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && listenerPaths.get(i).equals(path)) {
                listeners.remove(i);
                listenerPaths.remove(i);
            }
        }
    }

    /** A key that sorts, as a string, after every key pushed before it. */
    synchronized String nextPushKey() {
        lastPushId = Math.max(System.currentTimeMillis(), lastPushId + 1);
        return String.format(Locale.ROOT, "-%015d", lastPushId);
    }

    /** Posts one call to listener with a copy of the value at path as it is when the call runs. */
    private void post(final String path, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DataSnapshot copy;
            synchronized (FirebaseDatabase.this) {
                DataSnapshot live = new DataSnapshot(null, root).child(path);
                copy = new DataSnapshot(live.getKey(), live.getValue()); // getValue() copies
            }
            listener.onDataChange(copy);
        });
    }

    /** Returns node with value set at keys[i..]; a map left empty is dropped (null). */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map;
        if (node instanceof Map) {
            map = (Map<String, Object>) node;
        } else if (value == null) {
            return node; // nothing stored there: nothing to remove
        } else {
            map = new TreeMap<>(); // a leaf in the way is replaced, as JSON would
        }
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }
}
