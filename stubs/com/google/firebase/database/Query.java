/*
 * Stand-in for the Firebase Realtime Database class of the same name: the Firebase client is not
 * served by any registry here, so this local store replaces it (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A read of the children at one path of the local store: ordered by a child's value (or by key),
 * optionally kept only where that value equals one given, optionally only the last N. Each
 * method returns a new query.
 */
public class Query {
    final List<String> path;
    private final String orderBy;
    private final boolean filter;
    private final Object equalTo;
    private final int limit;

    Query(List<String> path, String orderBy, boolean filter, Object equalTo, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.filter = filter;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, filter, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value, limit);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderBy, true, value, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(path, orderBy, filter, equalTo, limit);
    }

    /** Reads once now; the listener is called on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final String key = path.isEmpty() ? null : path.get(path.size() - 1);
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        try {
            if (orderBy == null && !filter && limit <= 0) {
                Object node = LocalStore.read(path);
                if (node instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) node;
                    node = LocalStore.sortedByKey(map);
                }
                snapshot = new DataSnapshot(key, node);
            } else {
                snapshot = new DataSnapshot(key, LocalStore.query(path, orderBy, filter, equalTo, limit));
            }
        } catch (IOException | RuntimeException e) {
            error = new DatabaseError(e);
        }
        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        LocalStore.post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onDataChange(result);
                } else {
                    listener.onCancelled(failure);
                }
            }
        });
    }
}
