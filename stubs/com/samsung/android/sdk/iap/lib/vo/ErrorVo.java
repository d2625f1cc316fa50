/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.vo;

/**
 * The result code of a request (0 success, 1 cancelled by the user, negative errors) with its
 * message.
 */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;
    private final String extraString;

    public ErrorVo(int errorCode, String errorString, String extraString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.extraString = extraString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getExtraString() {
        return extraString;
    }
}
