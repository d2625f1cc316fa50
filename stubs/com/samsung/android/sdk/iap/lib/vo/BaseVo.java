/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields every item record has, read from its JSON text (keys itemId, itemName, itemDesc,
 * itemPrice, itemPriceString, currencyCode).
 */
public class BaseVo {
    private final String jsonString;
    private final JSONObject json;

    public BaseVo(String jsonString) {
        this.jsonString = jsonString;
        JSONObject parsed = new JSONObject();
        try {
            if (jsonString != null) {
                parsed = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            // not JSON: every field reads as empty
        }
        json = parsed;
    }

    public String getItemId() {
        return json.optString("itemId");
    }

    public String getItemName() {
        return json.optString("itemName");
    }

    public Double getItemPrice() {
        return json.optDouble("itemPrice", 0);
    }

    public String getItemPriceString() {
        return json.optString("itemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("currencyCode");
    }

    public String getItemDesc() {
        return json.optString("itemDesc");
    }

    public String getJsonString() {
        return jsonString;
    }
}
