package com.soltador.iap.utils;

import android.text.TextUtils;

import com.soltador.common.util.SharedPreference;
import com.soltador.iap.IAPManager;
import com.soltador.iap.play.util.Inventory;
import com.soltador.iap.play.util.Purchase;

import java.util.ArrayList;

/** Helpers over the stores' answers. */
public class IAPUtil {

    /**
     * The SKUs owned in the Google Play inventory, also saved comma-separated in the app's
     * preferences under SharedPreference.IAP_SKU. A null inventory (another store) gives an empty
     * list and saves nothing.
     */
    public static ArrayList<String> getPurchasedItemsAndSave(Inventory inventory) {
        ArrayList<String> skus = new ArrayList<>();
        if (inventory == null) {
            return skus;
        }
        for (Purchase purchase : inventory.getAllPurchases()) {
            skus.add(purchase.getSku());
        }
        SharedPreference.putString(IAPManager.getInstance().getContext(), SharedPreference.IAP_SKU,
                TextUtils.join(",", skus));
        return skus;
    }
}
