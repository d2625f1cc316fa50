/*
 * Stand-in for the class of the same name in the old MoPub SDK (used by the com.pririlix Opera
 * adapters). No registry serves that old SDK and the MoPub ad host cannot be had here, so this is
 * a plain stand-in written from those callers.
 */
package com.mopub.common;

/**
 * The answer to a DownloadTask request: its HTTP status code and its body.
 */
public class DownloadResponse {
    private final int statusCode;
    private final byte[] body;

    DownloadResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getByteArray() {
        return body;
    }
}
