/*
 * Carries BaseAppStore's requests to Google Play billing through IabHelper and turns each
 * asynchronous answer into a CommonIAPListener callback. The constructor starts the helper's setup
 * at once and reports it by OnIabSetupFinished. Item lists, purchases and owned items each make
 * one helper call whose listener picks the Response. An item that is already owned needs a second
 * inventory query to find the owned purchase. The purchase flow's result comes back through
 * onActivityResult, and onDestroy disposes of the helper.
 */
package com.soltador.iap.play;

import android.app.Activity;
import android.content.Intent;

import com.soltador.iap.BaseAppStore;
import com.soltador.iap.CommonIAPListener;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.util.IabHelper;
import com.soltador.iap.play.util.IabResult;
import com.soltador.iap.play.util.Inventory;
import com.soltador.iap.play.util.Purchase;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;

import java.util.List;

/**
 * The Google Play store over IabHelper. Setup starts at once and is reported by
 * OnIabSetupFinished. A purchase of an item the account already owns is reported as
 * ALREADY_PURCHASED with the owned purchase; a purchase the user cancels by onPurchaseCanceled.
 */
public class PlayStore extends BaseAppStore {

    /**
     * The purchase flow's activity result returns under this code. The host activity must pass
     * that result on to onActivityResult for the purchase listener to run.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private final Activity mActivity;
    private final IabHelper mHelper;

    public PlayStore(Activity activity, CommonIAPListener listener) {
        mActivity = activity;
        setIAPListener(listener);
        mHelper = new IabHelper(activity);
        // The setup answer arrives later through OnIabSetupFinished, and the constructor returns
        // without waiting for it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mIAPListener != null) {
                    mIAPListener.OnIabSetupFinished(result);
                }
            }
        });
    }

    /** Subscriptions are asked for as subscriptions, other kinds as in-app items, ALL as both. */
    @Override
    public void getAvailableItems(final List<String> productIds, String groupId, ProductType productType) {
        // For example, SUBSCRIPTION gives no in-app list and the ids as subscriptions. CONSUMABLE
        // gives the ids as in-app items and no subscription list. ALL gives the same ids in both
        // lists.
        List<String> itemSkus = productType != ProductType.SUBSCRIPTION ? productIds : null;
        List<String> subsSkus = (productType == ProductType.SUBSCRIPTION || productType == ProductType.ALL) ? productIds : null;
        // With true, the query also fetches SKU details, which the loop below looks up for each
        // product id.
        mHelper.queryInventoryAsync(true, itemSkus, subsSkus, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (mIAPListener == null) {
                    return;
                }
                if (result.isFailure()) {
                    mIAPListener.onError(Operation.GET_AVAILABLE_ITEM, Response.FAILED, result.getMessage());
                    return;
                }
                Response response = Response.SUCCESSFUL;
                // For ids [a, b] where only a has details, the response becomes
                // SUCCESSFUL_WITH_UNAVAILABLE_SKUS. An empty id list leaves it SUCCESSFUL.
                for (String sku : productIds) {
                    if (inventory.getSkuDetails(sku) == null) {
                        response = Response.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
                    }
                }
                // The whole inventory goes to the listener, labelled with the store's name.
                mIAPListener.onIAPListPresent(response, new AvailableItem("Google Play", inventory));
            }
        });
    }

    @Override
    public void purchase(ProductType itemType, String appId, String developerPayload,
                         String itemGroupId, final String itemId, boolean isSubs) {
        // Kept in the inherited field because the purchase callback and reportAlreadyOwned report
        // this kind together with the result.
        this.productType = itemType;
        final String playItemType = isSubs ? IabHelper.ITEM_TYPE_SUBS : IabHelper.ITEM_TYPE_INAPP;
        mHelper.launchPurchaseFlow(mActivity, itemId, playItemType, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (mIAPListener == null) {
                            return;
                        }
                        switch (result.getResponse()) {
                            case IabHelper.BILLING_RESPONSE_RESULT_OK:
                                mIAPListener.onPurchaseSuccess(Response.SUCCESSFUL, productType,
                                        new PurchaseItem(purchase, result.getMessage()));
                                break;
                            case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                                mIAPListener.onPurchaseCanceled(result.getMessage());
                                break;
                            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                                // Not reported at once: the owned purchase is fetched first, so
                                // the listener gets it in the same form as a new purchase.
                                reportAlreadyOwned(itemId, result.getMessage());
                                break;
                            case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                                mIAPListener.onError(Operation.PURCHASE, Response.INVALID_SKU, result.getMessage());
                                break;
                            default:
                                mIAPListener.onError(Operation.PURCHASE, Response.FAILED, result.getMessage());
                                break;
                        }
                    }
                }, "");
    }

    /** Looks up the owned purchase so that the listener gets its order and state. */
    private void reportAlreadyOwned(final String sku, final String message) {
        // With false and no SKU lists, only the account's owned purchases are asked for.
        mHelper.queryInventoryAsync(false, null, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // When the inventory has no purchase for this SKU, the item is still reported as
                // ALREADY_PURCHASED, built from the SKU and the message alone.
                Purchase purchase = inventory.getPurchase(sku);
                mIAPListener.onPurchaseSuccess(Response.ALREADY_PURCHASED, productType,
                        purchase != null ? new PurchaseItem(purchase, message) : new PurchaseItem(sku, message));
            }
        });
    }

    @Override
    public void getPurchasedItems(String itemGroupId) {
        mHelper.queryInventoryAsync(false, null, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (mIAPListener == null) {
                    return;
                }
                if (result.isFailure()) {
                    mIAPListener.onError(Operation.GET_PURCHASED_ITEM, Response.FAILED, result.getMessage());
                } else {
                    // A query that succeeds always ends in SUCCESSFUL here, even when the account
                    // owns nothing.
                    mIAPListener.onPurchsedListPresent(Response.SUCCESSFUL, new PurchasedItem(inventory));
                }
            }
        });
    }

    @Override
    protected void enableDebugMode(boolean enable) {
        mHelper.enableDebugLogging(enable);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // True only when the helper takes the result as its own, and IAPManager.onActivityResult
        // hands that answer back to its caller.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs when IAPManager.initStore replaces this store. The helper is released after the
        // base class's cleanup.
        mHelper.dispose();
    }
}
