package com.soltador.iap.vo;

import com.amazon.device.iap.model.PurchaseResponse;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.soltador.iap.play.util.Purchase;

/**
 * One purchase as a store reported it: Samsung's or Google Play's purchase, or only the SKU (an
 * item owned already), with the store's message.
 */
public class PurchaseItem {

    private PurchaseVo samsungResult;
    private Purchase googlePlayResult;
    private String sku;
    private final String message;

    public PurchaseItem(PurchaseVo purchaseVo, String message) {
        this.samsungResult = purchaseVo;
        this.message = message;
    }

    public PurchaseItem(Purchase purchase, String message) {
        this.googlePlayResult = purchase;
        this.message = message;
    }

    public PurchaseItem(String sku, String message) {
        this.sku = sku;
        this.message = message;
    }

    public String getPurchasedItemSKU() {
        if (googlePlayResult != null) {
            return googlePlayResult.getSku();
        }
        if (samsungResult != null) {
            return samsungResult.getItemId();
        }
        return sku;
    }

    /** Google Play's purchase, or null. */
    public Purchase getGooglePlayResult() {
        return googlePlayResult;
    }

    /** Amazon's answer: this library has no Amazon store, so there is none (null). */
    public PurchaseResponse getAmazonResult() {
        return null;
    }

    public String getMessage() {
        return message;
    }
}
