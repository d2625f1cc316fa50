/*
 * Stand-in for the Firebase Storage class of the same name: no registry serves the Firebase
 * client, so a local store replaces it (see FirebaseStorage for where the objects are kept).
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One object path in the local storage folder.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference to a path below this one; empty and extra slashes do not count. */
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                child.append(child.length() > 0 ? "/" : "").append(part);
            }
        }
        return new StorageReference(child.toString());
    }

    /** Stores the content at the Uri as this object. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this, uri, metadata);
        task.start();
        return task;
    }

    /** Copies this object into the given file. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask(this, destinationFile);
        task.start();
        return task;
    }

    /** A file: Uri of the stored object, or a failed task when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException(
                    "Object does not exist at location: " + this));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    File file() {
        File root = new File(ActivityThread.currentApplication().getFilesDir(), "firebase/storage");
        return path.isEmpty() ? root : new File(root, path);
    }

    long store(InputStream in) throws IOException {
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return copy(in, out);
        }
    }

    long copyTo(File destination) throws IOException {
        File file = file();
        if (!file.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + this);
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(destination)) {
            return copy(in, out);
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
