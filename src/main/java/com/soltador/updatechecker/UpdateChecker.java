package com.soltador.updatechecker;

/**
 * The store update check. ASyncCheck reads the app's store page and reports what it found
 * through {@link ASyncCheckResult}.
 */
public class UpdateChecker {

    /** The outcomes of one check; exactly one is called. */
    public interface ASyncCheckResult {
        /** The store lists this version name. */
        void versionDownloadableFound(String version);

        void networkError();

        /** The store lists no single version (it varies with the device). */
        void multipleApksPublished();

        void appUnpublished();

        /** The store page did not have the expected form. */
        void storeError();
    }
}
