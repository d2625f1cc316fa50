/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.vo;

/**
 * A finished purchase, read from the JSON text the store gives.
 */
public class PurchaseVo extends BaseVo {
    public PurchaseVo(String jsonString) {
        super(jsonString);
    }
}
