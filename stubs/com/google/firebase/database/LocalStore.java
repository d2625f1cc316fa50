/*
 * Part of the stand-in for the Firebase Realtime Database (no registry serves the Firebase
 * client, and its server cannot be had here). The whole database is one JSON tree in the file
 * <app files dir>/firebase/database.json; writing that file before the app reads is how a test or
 * a run fills the store.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON tree file and the operations on it. Nodes are LinkedHashMap (objects), Long (whole
 * numbers), Double, Boolean or String; lists are kept as objects keyed "0", "1", ...; empty
 * objects are never kept. The file is read again for every operation, so a file written by a
 * test is seen at once.
 */
final class LocalStore {
    private static final Object LOCK = new Object();

    private LocalStore() {
    }

    /** The store file of the running application (its files dir is read on each call). */
    static File file() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("No application: the local database needs the app context");
        }
        return new File(app.getFilesDir(), "firebase/database.json");
    }

    /** Runs the runnable on the main thread, after the current work there. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Splits a path into its segments, dropping empty ones, so "/logos/" is ["logos"]. */
    static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result;
    }

    /** The node at the path (a copy), or null. */
    static Object read(List<String> path) throws IOException {
        synchronized (LOCK) {
            Object node = load();
            for (String segment : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(segment);
            }
            return node;
        }
    }

    /** Puts the value (any Java value, converted to a node) at the path; null removes it. */
    @SuppressWarnings("unchecked")
    static void write(List<String> path, Object value) throws IOException {
        synchronized (LOCK) {
            Object node = toNode(value);
            Object root = load();
            if (path.isEmpty()) {
                root = node;
            } else {
                if (!(root instanceof Map)) {
                    root = new LinkedHashMap<String, Object>();
                }
                Map<String, Object> parent = (Map<String, Object>) root;
                List<Map<String, Object>> parents = new ArrayList<>();
                for (int i = 0; i < path.size() - 1; i++) {
                    parents.add(parent);
                    Object child = parent.get(path.get(i));
                    if (!(child instanceof Map)) {
                        child = new LinkedHashMap<String, Object>();
                        parent.put(path.get(i), child);
                    }
                    parent = (Map<String, Object>) child;
                }
                parents.add(parent);
                String last = path.get(path.size() - 1);
                if (node == null) {
                    parent.remove(last);
                } else {
                    parent.put(last, node);
                }
                // Objects left empty are dropped, up to the root.
                for (int i = parents.size() - 1; i > 0; i--) {
                    if (parents.get(i).isEmpty()) {
                        parents.get(i - 1).remove(path.get(i - 1));
                    }
                }
            }
            save(root);
        }
    }

    /**
     * The children of the node at the path in query order: sorted by the given child's value (or
     * by key when orderBy is null), kept when that value equals equalTo (if set), then the last
     * limit of them (if limit > 0). Null when nothing is left.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> query(List<String> path, final String orderBy, boolean filter,
            Object equalTo, int limit) throws IOException {
        Object node = read(path);
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> entries =
                new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (orderBy != null) {
                    int c = compareValues(childOf(a.getValue(), orderBy), childOf(b.getValue(), orderBy));
                    if (c != 0) {
                        return c;
                    }
                }
                return compareKeys(a.getKey(), b.getKey());
            }
        });
        if (filter) {
            Iterator<Map.Entry<String, Object>> it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Object value = orderBy != null ? childOf(entry.getValue(), orderBy) : entry.getKey();
                if (value == null || compareValues(value, equalTo) != 0) {
                    it.remove();
                }
            }
        }
        if (limit > 0 && entries.size() > limit) {
            entries = entries.subList(entries.size() - limit, entries.size());
        }
        if (entries.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** The map's entries sorted by key (keys that are whole numbers first, by value). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> sortedByKey(Map<String, Object> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareKeys(a, b);
            }
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : keys) {
            result.put(key, map.get(key));
        }
        return result;
    }

    private static Object childOf(Object node, String child) {
        Object value = node;
        for (String segment : segments(child)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return value;
    }

    private static int compareKeys(String a, String b) {
        Long na = asIndex(a);
        Long nb = asIndex(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (na != null) {
            return -1;
        }
        if (nb != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Long asIndex(String key) {
        try {
            long n = Long.parseLong(key);
            return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Order of values: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    /** Turns any value the app writes into a node, or null for nothing. */
    static Object toNode(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putNode(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putNode(map, String.valueOf(i++), item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                putNode(map, String.valueOf(i), java.lang.reflect.Array.get(value, i));
            }
        } else {
            for (Map.Entry<String, Object> entry : PojoMapper.properties(value).entrySet()) {
                putNode(map, entry.getKey(), entry.getValue());
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNode(Map<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) {
            map.put(key, node);
        }
    }

    /** Whole numbers are kept as Long, others as Double. */
    private static Object number(Number n) {
        double d = n.doubleValue();
        if (n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal) {
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        return n.longValue();
    }

    private static Object load() throws IOException {
        File file = file();
        if (!file.exists()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || text.equals("null")) {
            return null;
        }
        try {
            return fromJson(new JSONObject(text));
        } catch (org.json.JSONException e) {
            throw new IOException("Bad store file " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object node = fromJson(object.get(key));
                if (node != null) {
                    map.put(key, node);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                Object node = fromJson(array.get(i));
                if (node != null) {
                    map.put(String.valueOf(i), node);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return toNode(json);
    }

    private static void save(Object root) throws IOException {
        File file = file();
        file.getParentFile().mkdirs();
        String text;
        try {
            text = root == null ? "{}" : ((JSONObject) toJson(root)).toString(2);
        } catch (org.json.JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    private static Object toJson(Object node) throws org.json.JSONException {
        if (node instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                object.put((String) entry.getKey(), toJson(entry.getValue()));
            }
            return object;
        }
        return node;
    }
}
