/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.vo;

/**
 * A product the user owns.
 */
public class OwnedProductVo extends BaseVo {
    public OwnedProductVo(String jsonString) {
        super(jsonString);
    }
}
