package com.soltador.iap.play.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soltador.iap.play.billing.PlayBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the Google Play billing service for one app: setup, inventory queries (owned items
 * and, when asked, items' details) and purchases. The service answers at once; each answer is
 * handed to its listener on the main thread, unless the helper was disposed meanwhile.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    /** The service's data could not be read. */
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /** The purchase is null unless the result is a success. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final String mPackageName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mDisposed = false;

    public IabHelper(Context context) {
        mPackageName = context.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        int response = PlayBillingService.isBillingSupported(mPackageName, ITEM_TYPE_INAPP);
        final IabResult result = new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing not supported.");
        logDebug(result.toString());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Reads the owned items (in-app and subscriptions) and, with querySkuDetails, the details of
     * the given in-app and subscription SKUs (either list may be null).
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
        IabResult result;
        final Inventory inventory = new Inventory();
        try {
            for (String type : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                for (String json : PlayBillingService.getPurchases(mPackageName, type)) {
                    inventory.addPurchase(new Purchase(type, json));
                }
            }
            if (querySkuDetails) {
                addSkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
                addSkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
            }
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad response: " + e.getMessage());
        }
        logDebug(result.toString());
        final IabResult finalResult = result;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inventory);
            }
        });
    }

    private void addSkuDetails(Inventory inventory, String itemType, List<String> skus) throws JSONException {
        if (skus == null || skus.isEmpty()) {
            return;
        }
        for (String json : PlayBillingService.getSkuDetails(mPackageName, itemType, skus)) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
    }

    /**
     * Buys the SKU. The service's answer comes straight back (no purchase screen is started, so
     * requestCode is not used); on success the bought item is read from the account's purchases.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String developerPayload) {
        int response = PlayBillingService.buy(mPackageName, sku, itemType, developerPayload);
        Purchase purchase = null;
        String message;
        switch (response) {
            case BILLING_RESPONSE_RESULT_OK:
                message = "Success.";
                try {
                    for (String json : PlayBillingService.getPurchases(mPackageName, itemType)) {
                        Purchase owned = new Purchase(itemType, json);
                        if (owned.getSku().equals(sku)) {
                            purchase = owned;
                        }
                    }
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                    message = "Bad response: " + e.getMessage();
                }
                break;
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                message = "User canceled.";
                break;
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                message = "Item already owned.";
                break;
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                message = "Item unavailable.";
                break;
            default:
                message = "Purchase failed.";
                break;
        }
        final IabResult result = new IabResult(response, message);
        final Purchase finalPurchase = purchase;
        logDebug("Purchase of " + sku + ": " + result);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, finalPurchase);
            }
        });
    }

    /** No activity result is this helper's, as purchases start no screen. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Answers still on their way are dropped. */
    public void dispose() {
        mDisposed = true;
    }

    private void post(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    answer.run();
                }
            }
        });
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
