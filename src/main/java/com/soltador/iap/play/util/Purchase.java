/*
 * Builds an unchangeable record from one purchase's JSON and keeps the raw text beside the parsed
 * fields; the item type comes from the caller, because the JSON is never read for it.
 */
package com.soltador.iap.play.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item the Google Play account owns, read from the service's purchase data (JSON).
 * Purchase state 0 is purchased, 1 cancelled, 2 refunded.
 */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mOrderId;
    private final String mSku;
    private final int mPurchaseState;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed text throws JSONException here, and IabHelper reports that as
        // IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        // A missing key gives 0, which reads as purchased; the missing string keys here give empty
        // strings.
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
