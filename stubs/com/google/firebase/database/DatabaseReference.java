/*
 * Stand-in for the Firebase Realtime Database class of the same name: the Firebase client is not
 * served by any registry here, so this local store replaces it (see FirebaseDatabase).
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One path of the local store. Writes go to the store file at once; listeners and tasks are
 * told on the main thread.
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    /** Told when a write or removal has ended; the error is null on success. */
    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), null, false, null, 0);
    }

    /** The reference to a path below this one ("a/b" and "/a/b/" alike). */
    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(LocalStore.segments(pathString));
        return new DatabaseReference(child);
    }

    /**
     * A child with a new unique key; keys made later sort after earlier ones. Nothing is written.
     */
    public DatabaseReference push() {
        List<String> child = new ArrayList<>(path);
        child.add(nextPushKey());
        return new DatabaseReference(child);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        DatabaseError error = write(value);
        if (error == null) {
            source.setResult(null);
        } else {
            source.setException(new IOException(error.getMessage()));
        }
        return source.getTask();
    }

    public void setValue(Object value, CompletionListener listener) {
        complete(write(value), listener);
    }

    public void removeValue(CompletionListener listener) {
        complete(write(null), listener);
    }

    private DatabaseError write(Object value) {
        try {
            LocalStore.write(path, value);
            return null;
        } catch (IOException | RuntimeException e) {
            return new DatabaseError(e);
        }
    }

    private void complete(final DatabaseError error, final CompletionListener listener) {
        if (listener == null) {
            return;
        }
        LocalStore.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(error, DatabaseReference.this);
            }
        });
    }

    /** 8 characters of the time in milliseconds, then 12 random ones counted up within a ms. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i--] = 0;
            }
            if (i >= 0) {
                lastPushRandom[i]++;
            }
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) {
                lastPushRandom[i] = RANDOM.nextInt(64);
            }
            lastPushTime = now;
        }
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < lastPushRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    @Override
    public String toString() {
        return "/" + android.text.TextUtils.join("/", path);
    }
}
