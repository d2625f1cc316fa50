/*
 * Stand-in for Firebase Auth. Firebase Auth is a sign-in service that no registry serves and that
 * cannot be reached here, so this plain stand-in keeps the signed-in user in memory: there is no
 * user until signInAnonymously() is called, which makes a user with a generated uid and the
 * display name "Guest"; signOut() drops it. Auth state listeners are told on the main thread
 * right after they are added and on every sign-in and sign-out.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The sign-in state of the app (one per process).
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private volatile FirebaseUser currentUser;

    /** Told when the signed-in user changes, and once when added. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Signs in as a guest: a new user with a generated uid, or the user already signed in.
     */
    public Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), "Guest");
            notifyListeners();
        }
        final FirebaseUser user = currentUser;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        final List<AuthStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : copy) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
