/*
 * Parses one item's store details from JSON once, at construction, into unchangeable strings; the
 * caller passes in the item type, and AvailableItem copies the non-empty values into the app's
 * IAPItem.
 */
package com.soltador.iap.play.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play store's details of one item, read from the service's JSON. Details the store
 * does not give are empty strings.
 */
public class SkuDetails {

    private final String mItemType;
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final String mPriceCurrencyCode;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        // Invalid JSON throws JSONException before any field is read, so IabHelper's inventory
        // query ends with IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // The price stays the store's display text, such as "$0.99", not a number.
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
