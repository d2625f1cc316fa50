/*
 * Stand-in for the Firebase Storage class of the same name: no registry serves the Firebase
 * client, so a local store replaces it (see FirebaseStorage).
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;

/**
 * Copies a stored object to a local file; fails when there is no such object.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        return new TaskSnapshot(reference.copyTo(destination), reference);
    }

    /** The state of a download: the bytes received and the object read. */
    public static class TaskSnapshot {
        private final long bytes;
        private final StorageReference storage;

        TaskSnapshot(long bytes, StorageReference storage) {
            this.bytes = bytes;
            this.storage = storage;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
