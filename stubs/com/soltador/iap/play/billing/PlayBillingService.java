/*
 * Stands in for the Google Play billing service: the device's Play Store app, which the app's
 * billing library (com.soltador.iap.play.util.IabHelper) asks whether billing works, what items
 * cost, what the account owns, and to buy an item. That service cannot be had here, so this
 * plain stand-in answers for an account that has paid for nothing:
 * - billing is supported;
 * - nothing is owned;
 * - a details query answers each requested SKU with its id and type only (no title, no price);
 * - every purchase ends as cancelled by the user.
 * OWNED is the only way to change that, and only tests fill it; nothing in the app sets it.
 */
package com.soltador.iap.play.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The billing service's answers as JSON strings, with the service's response codes.
 */
public final class PlayBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * The SKUs the account owns, each with its order id (e.g. "GPA.1234-5678-9012-34567").
     * Empty: the account has paid for nothing. Filled only by tests; clear it after use.
     */
    public static final Map<String, String> OWNED = new LinkedHashMap<>();

    private PlayBillingService() {
    }

    public static int isBillingSupported(String packageName, String itemType) {
        return RESULT_OK;
    }

    /** Details of each requested SKU: {"productId", "type"}; the stand-in knows no titles or prices. */
    public static List<String> getSkuDetails(String packageName, String itemType, List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            try {
                details.add(new JSONObject().put("productId", sku).put("type", itemType).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return details;
    }

    /**
     * Purchase data of every owned SKU, purchase state 0 (purchased). OWNED holds no item types,
     * so the same items are answered for in-app and subscription queries.
     */
    public static List<String> getPurchases(String packageName, String itemType) {
        List<String> purchases = new ArrayList<>();
        for (Map.Entry<String, String> owned : OWNED.entrySet()) {
            try {
                purchases.add(new JSONObject()
                        .put("orderId", owned.getValue())
                        .put("packageName", packageName)
                        .put("productId", owned.getKey())
                        .put("purchaseTime", 0L)
                        .put("purchaseState", 0)
                        .put("purchaseToken", "token-" + owned.getKey())
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return purchases;
    }

    /** RESULT_ITEM_ALREADY_OWNED for an owned SKU; else the user cancels: RESULT_USER_CANCELED. */
    public static int buy(String packageName, String sku, String itemType, String developerPayload) {
        return OWNED.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED;
    }
}
