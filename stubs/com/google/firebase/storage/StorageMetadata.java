/*
 * Stand-in for the Firebase Storage class of the same name: no registry serves the Firebase
 * client, so a local store replaces it (see FirebaseStorage).
 */
package com.google.firebase.storage;

/**
 * The content type given for an upload, and (after it) the reference of the stored object.
 */
public class StorageMetadata {
    final String contentType;
    private final StorageReference reference;

    StorageMetadata(String contentType, StorageReference reference) {
        this.contentType = contentType;
        this.reference = reference;
    }

    /** The stored object this metadata belongs to; null on metadata built for an upload. */
    public StorageReference getReference() {
        return reference;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, null);
        }
    }
}
