package com.soltador.iap.play.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What one query of the Google Play billing returned: items' details and owned items, by SKU. */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** The owned item of the SKU, or null. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(mSkuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
