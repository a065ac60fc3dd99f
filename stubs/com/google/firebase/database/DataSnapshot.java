// Stand-in for Firebase Realtime Database: a copied node, for this project. Not the real library.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The value at a path when the snapshot was taken: a deep copy, untouched by later writes. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The last key of this snapshot's path, or null for the root. */
    public String getKey() {
        return key;
    }

    /** The snapshot at path below this one; its value is null if nothing is stored there. */
    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String k : path.split("/")) {
            if (!k.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
                last = k;
            }
        }
        return new DataSnapshot(last, node);
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /** String, Long, Boolean, Double or Map (a fresh copy); null where nothing is stored. */
    public Object getValue() {
        return deepCopy(value);
    }

    /** The value as a type; a map becomes a bean, its fields set by name (unknown keys skipped). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    /** The children in key order; none if this is not a map. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    static Object deepCopy(Object node) {
        if (!(node instanceof Map)) {
            return node; // String, Long, Boolean, Double are immutable
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), deepCopy(e.getValue()));
        }
        return copy;
    }

    /** A leaf as it is; a map as a copy for Object or Map, else as a bean of type. */
    private static Object convert(Object node, Class<?> type) {
        if (!(node instanceof Map)) {
            return node;
        }
        if (type.isAssignableFrom(TreeMap.class)) {
            return deepCopy(node);
        }
        return toBean((Map<?, ?>) node, type);
    }

    /** A new type made with its no-argument constructor, its fields set by key; others skipped. */
    private static Object toBean(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                try {
                    Field field = type.getDeclaredField((String) e.getKey());
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getType()));
                } catch (NoSuchFieldException unknownKey) {
                    // skipped
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " from " + map, e);
        }
    }
}
