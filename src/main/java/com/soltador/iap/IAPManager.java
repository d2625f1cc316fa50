package com.soltador.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.soltador.common.util.Logger;
import com.soltador.iap.enums.AppStoreMode;
import com.soltador.iap.enums.AppStoreType;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.PlayStore;
import com.soltador.iap.samsung.SamsungStore;
import com.soltador.iap.sku.IAPItem;

import java.util.ArrayList;

/**
 * The app's one entry to in-app purchases, shared by every screen. initStore opens the store of
 * the given type (Google Play or Samsung; this library has none for Amazon and BlackBerry, whose
 * requests end in onError); the other calls are answered through the listener given there.
 */
public class IAPManager {

    private static final String TAG = "IAPManager";
    private static IAPManager sInstance;

    private BaseAppStore mStore;
    private CommonIAPListener mListener;
    private Context mContext;
    private String mRequestedSKU;
    private String mGroupId;

    public static synchronized IAPManager getInstance() {
        if (sInstance == null) {
            sInstance = new IAPManager();
        }
        return sInstance;
    }

    /**
     * Opens the store, replacing the one opened before. The key is the app's licence key of the
     * Play store; the Play billing reached here hands over no signed data, so it is not used.
     */
    public void initStore(Activity activity, AppStoreType storeType, String base64Key,
                          AppStoreMode storeMode, CommonIAPListener listener) {
        if (mStore != null) {
            mStore.onDestroy();
        }
        mListener = listener;
        mContext = activity.getApplicationContext();
        switch (storeType) {
            case PLAY_STORE:
                mStore = new PlayStore(activity, listener);
                break;
            case SAMSUNG_STORE:
                mStore = new SamsungStore(activity, listener);
                break;
            default:
                mStore = null;
                Logger.print(TAG, "No store for " + storeType);
                return;
        }
        mStore.enableDebugMode(storeMode == AppStoreMode.TEST);
    }

    /** The store's test mode on or off. */
    public void setDebugMode(boolean isDebugMode) {
        if (mStore != null) {
            mStore.enableDebugMode(isDebugMode);
        }
    }

    /** Asks the store for its details (title, price...) of the items. */
    public void getAvailableItems(ArrayList<IAPItem> items) {
        if (mStore == null) {
            noStore(Operation.GET_AVAILABLE_ITEM);
            return;
        }
        ArrayList<String> skus = new ArrayList<>();
        ProductType type = null;
        for (IAPItem item : items) {
            skus.add(item.getSku());
            type = (type == null || type == item.getProductType()) ? item.getProductType() : ProductType.ALL;
        }
        mStore.getAvailableItems(skus, mGroupId, type == null ? ProductType.ALL : type);
    }

    public void purchase(IAPItem item, String groupId) {
        mRequestedSKU = item.getSku();
        mGroupId = groupId;
        if (mStore == null) {
            noStore(Operation.PURCHASE);
            return;
        }
        mStore.purchase(item.getProductType(), mContext.getPackageName(), "", groupId, item.getSku(),
                item.getProductType() == ProductType.SUBSCRIPTION);
    }

    /** The SKU of the last purchase started. */
    public String getRequestedSKU() {
        return mRequestedSKU;
    }

    public void getPurchasedItems() {
        if (mStore == null) {
            noStore(Operation.GET_PURCHASED_ITEM);
            return;
        }
        mStore.getPurchasedItems(mGroupId);
    }

    /** Hands an activity result to the store; true when it was the store's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mStore != null && mStore.onActivityResult(requestCode, resultCode, data);
    }

    /** The application context of the last initStore. */
    public Context getContext() {
        return mContext;
    }

    private void noStore(Operation operation) {
        if (mListener != null) {
            mListener.onError(operation, Response.FAILED, "No store");
        }
    }
}
