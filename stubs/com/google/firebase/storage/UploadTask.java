/*
 * Stand-in for the Firebase Storage class of the same name: no registry serves the Firebase
 * client, so a local store replaces it (see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the content at a Uri (file: or content:) into the storage folder.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Uri uri;
    private final StorageMetadata metadata;

    UploadTask(StorageReference reference, Uri uri, StorageMetadata metadata) {
        this.reference = reference;
        this.uri = uri;
        this.metadata = metadata;
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        long bytes;
        try {
            bytes = reference.store(in);
        } finally {
            in.close();
        }
        String contentType = metadata != null ? metadata.contentType : null;
        return new TaskSnapshot(bytes, new StorageMetadata(contentType, reference));
    }

    /** The state of an upload: the bytes sent and the stored object's metadata. */
    public static class TaskSnapshot {
        private final long bytes;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytes, StorageMetadata metadata) {
            this.bytes = bytes;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
