package com.soltador.iap.vo;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.soltador.iap.play.util.Inventory;
import com.soltador.iap.sku.IAPItem;

import java.util.ArrayList;

/** The items the user owns, as Samsung's list or Google Play's inventory. */
public class PurchasedItem {

    private ArrayList<OwnedProductVo> samsungItems;
    private Inventory googleItems;

    public PurchasedItem(ArrayList<OwnedProductVo> ownedProducts) {
        this.samsungItems = ownedProducts;
    }

    public PurchasedItem(Inventory inventory) {
        this.googleItems = inventory;
    }

    public boolean hasPurchased(IAPItem item) {
        if (googleItems != null) {
            return googleItems.hasPurchase(item.getSku());
        }
        if (samsungItems != null) {
            for (OwnedProductVo owned : samsungItems) {
                if (item.equals(owned.getItemId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Google Play's inventory, or null. */
    public Inventory getGoogleItems() {
        return googleItems;
    }

    /** Amazon's answer: this library has no Amazon store, so there is none (null). */
    public PurchaseUpdatesResponse getAmazonItems() {
        return null;
    }
}
