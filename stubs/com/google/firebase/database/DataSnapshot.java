/*
 * Stand-in for the Firebase Realtime Database class of the same name: the Firebase client is not
 * served by any registry here, so this local store replaces it (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The data read at one place of the local store. Children come in query order (for a query),
 * otherwise in key order.
 */
public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** The key of the place read; null at the root. */
    public String getKey() {
        return key;
    }

    /**
     * The data as plain Java values: a HashMap for an object, Long for a whole number, Double,
     * Boolean or String; null when nothing is there.
     */
    public Object getValue() {
        return PojoMapper.copy(node);
    }

    /** The data as the given class (a record class is filled through its public members). */
    public <T> T getValue(Class<T> valueType) {
        return PojoMapper.convert(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Map) {
                    value = LocalStore.sortedByKey((Map<String, Object>) value);
                }
                children.add(new DataSnapshot(entry.getKey(), value));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + node + " }";
    }
}
