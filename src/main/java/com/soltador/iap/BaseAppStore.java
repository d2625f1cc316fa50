package com.soltador.iap;

import android.content.Intent;

import com.soltador.iap.enums.ProductType;

import java.util.List;

/**
 * One store's billing as IAPManager drives it. Results go to the listener as CommonIAPListener
 * callbacks.
 */
public abstract class BaseAppStore {

    protected CommonIAPListener mIAPListener;
    /** The kind of the item being bought. */
    protected ProductType productType;

    public void setIAPListener(CommonIAPListener listener) {
        mIAPListener = listener;
    }

    /** Asks for the store's details of the items; answered by onIAPListPresent or onError. */
    public abstract void getAvailableItems(List<String> productIds, String groupId, ProductType productType);

    /** Buys one item; answered by onPurchaseSuccess, onPurchaseCanceled or onError. */
    public abstract void purchase(ProductType itemType, String appId, String developerPayload,
                                  String itemGroupId, String itemId, boolean isSubs);

    /** Asks which items the user owns; answered by onPurchsedListPresent or onError. */
    public abstract void getPurchasedItems(String itemGroupId);

    /** Test mode of the store on or off. */
    protected abstract void enableDebugMode(boolean enable);

    /** Hands an activity result to the store; true when it was the store's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the store. */
    protected void onDestroy() {
    }
}
