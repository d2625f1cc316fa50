/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.helper;

/**
 * Settings of the IAP helper.
 */
public class HelperDefine {
    private HelperDefine() {
    }

    /** Whether requests go to the live store or to its test mode. */
    public enum OperationMode {
        OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST
    }
}
