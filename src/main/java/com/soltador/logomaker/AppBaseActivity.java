/*
 * Base activity that every screen can extend to share the app's piracy check, in-app purchase
 * handling, ad display and a few UI helpers. On creation it checks the signing certificate and, if
 * the check fails, closes itself and opens PiracyActivity. setupIAP connects the store for the
 * current platform, and all store callbacks land in the inner IAPHandler. The handler restores
 * past purchases, sets the entitlement flags in AppConstants, saves them to preferences, and then
 * either hides ads or starts them. The flags isAdFree, isShapesUnlocked and isSubscribed are
 * static and shared with every screen. They decide whether initAds, showAd and showInterstitialAd
 * do anything and whether AppManager.availableIAPList is emptied.
 */
package com.soltador.logomaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;
import com.soltador.admediation.AdMobNativeBanner;
import com.soltador.ads.AdManager;
import com.soltador.ads.AdsKey;
import com.soltador.ads.admob.AdMobKey;
import com.soltador.common.Platform;
import com.soltador.common.ads.AdMob;
import com.soltador.common.util.Logger;
import com.soltador.common.util.SharedPreference;
import com.soltador.common.util.validator.PurchaseValidator;
import com.soltador.common.util.validator.PurchaseValidatorUtil;
import com.soltador.iap.CommonIAPListener;
import com.soltador.iap.IAPManager;
import com.soltador.iap.enums.AppStoreMode;
import com.soltador.iap.enums.AppStoreType;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.util.IabResult;
import com.soltador.iap.play.util.Inventory;
import com.soltador.iap.play.util.Purchase;
import com.soltador.iap.sku.IAPItem;
import com.soltador.iap.utils.IAPUtil;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;
import com.soltador.logomaker.dialogs.HalfPriceDialog;
import com.soltador.logomaker.dialogs.PiracyDialog;
import com.soltador.logomaker.util.FabricLog;
import com.soltador.logomaker.util.LogoUtils;
import com.soltador.promo.CrossPromotion;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Subclasses are expected to call setupIAP before any purchase call. Once the store is ready,
 * IAPHandler restores purchases on its own. getIAPList and doPurchase only send requests; their
 * results come back later through IAPHandler, which reaches the screen through IAPListener or
 * through an alert.
 */
public class AppBaseActivity extends AppCompatActivity {

    private String TAG = AppBaseActivity.class.getSimpleName();
    /**
     * Shared IAPManager instance that every activity gets from getInstance, so store state is not
     * per screen.
     */
    private IAPManager iapManager;
    /**
     * Item last passed to doPurchase; onItemPurchased reads its price and currency for cross
     * promotion, so it is null until a purchase starts in this activity.
     */
    private IAPItem iapItem;
    /**
     * Static, so the store's item list is fetched at most once per process. Later getIAPList calls
     * answer from AppManager.availableIAPList without a network request.
     */
    private static boolean isIAPListDownloaded;
    /**
     * Static guard set after the first full purchase restore. Later setup or user-data callbacks,
     * from any activity, then skip querying purchased items again.
     */
    private static boolean isRestored;
    /**
     * Screen callback told when the item list is ready or changes; it may stay null, in which case
     * the refresh is silent.
     */
    private IAPListener iapListener;

    public AppBaseActivity() {
        iapManager = IAPManager.getInstance();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The piracy check runs on every creation of every subclass, after the base creation so
        // the activity can host a dialog or start another activity.
        super.onCreate(savedInstanceState);
        PiracyChecker checker = new PiracyChecker(this)
                .display(Display.ACTIVITY)
                .callback(new PiracyCheckerCallback() {
                    @Override
                    public void allow() {
                        Log.d(TAG, "Valid App");
                    }

                    @Override
                    public void dontAllow(@NonNull PiracyCheckerError error, @Nullable PirateApp app) {
                        // The failing activity is finished before PiracyActivity starts, so the
                        // user cannot go back to it.
                        finish();
                        // Error enum names are split on underscores and the first letters joined.
                        // For example, a name like ABC_DEF_GHI becomes ADG. An empty segment from
                        // a double underscore makes charAt throw; the catch keeps the letters
                        // collected so far.
                        String[] errorNames = error.name().split("_");
                        // Abbreviate the error name to the first letter of each word
                        StringBuilder splits = new StringBuilder();
                        try {
                            for (String name : errorNames) {
                                splits.append(name.charAt(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String errorName = splits.toString();
                        Intent intent = new Intent(AppBaseActivity.this, PiracyActivity.class);
                        intent.putExtra("error_name", errorName);
                        // The full enum name is sent as well, so the piracy screen can show the
                        // short code and still log the exact error.
                        intent.putExtra("error_log_name", error.name());
                        startActivity(intent);
                    }
                });
        // Besides the checker's own settings, the only rule added here is that the app must be
        // signed with AppManager.SIGNING_CERTIFICATE.
        checker.enableSigningCertificate(AppManager.SIGNING_CERTIFICATE);
        checker.start();
    }

    /**
     * Logs a Base64 SHA digest of each signing signature of this package, one line per signature.
     * Nothing is returned or stored, and lookup or algorithm failures are only logged.
     */
    protected void getFacebookHash() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.print("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.print(e);
        } catch (NoSuchAlgorithmException e) {
            Logger.print(e);
        }
    }

    protected void setupIAP() {

        // Play Store is the default, so any platform not listed in the switch also uses the Play
        // Store type.
        AppStoreType storeType = AppStoreType.PLAY_STORE;
        switch (AppConstants.PLATFORM) {

            case AMAZON:
                storeType = AppStoreType.AMAZON_STORE;
                break;
            case SAMSUNG:
                storeType = AppStoreType.SAMSUNG_STORE;
                break;
            case GOOGLE_PLAY:
                storeType = AppStoreType.PLAY_STORE;
                break;
            case BLACKBERRY:
                storeType = AppStoreType.BLACKBERRY_STORE;
                break;
        }
        AppStoreMode storeMode = AppStoreMode.LIVE;
        // The store always starts in LIVE mode. A new IAPHandler is passed here, so all later
        // store callbacks for this activity go to that handler.
        iapManager.initStore(this, storeType, AppManager.BASE64_ENCODED_PUBLIC_KEY, storeMode,
                new AppBaseActivity.IAPHandler());

        iapManager.setDebugMode(false);
    }

    /**
     * Stores the listener before fetching, so the later onIAPListAvailable callback can reach it.
     * A second call replaces the earlier listener.
     */
    public void getIAPList(IAPListener iapListener) {

        this.iapListener = iapListener;
        getIAPList();
    }

    public void getIAPList() {

        try {
            // If the list was already fetched, the listener is notified right away, on the
            // caller's thread. Otherwise the result arrives later through
            // IAPHandler.onIAPListPresent.
            if (isIAPListDownloaded) {
                onIAPListAvailable();
            } else {
                iapManager.getAvailableItems(
                        AppConstants.getAllItems());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onIAPListAvailable() {

        if (iapListener != null) {
            iapListener.onIAPRefreshed();
        }
    }

    /**
     * The item is remembered before the purchase starts, because the success callback has no other
     * way to get back its price and currency.
     */
    public void doPurchase(IAPItem iapItem) {

        this.iapItem = iapItem;
        iapManager.purchase(iapItem, AppConstants.GROUP_ID);
    }

    /**
     * Runs on the UI thread, so store callbacks on background threads can call it. An empty or
     * null title leaves the dialog untitled. Failures are only logged, so a dialog shown while the
     * activity is closing does not crash.
     */
    void alert(final String message, final String title) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder bld = new AlertDialog.Builder(AppBaseActivity.this);
                        if (!TextUtils.isEmpty(title)) {
                            bld.setTitle(title);
                        }
                        bld.setMessage(message);
                        bld.setPositiveButton("OK", null);
                        bld.create().show();
                    } catch (Exception e) {
                        Logger.print(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the store manager first, so purchase flows that came back through this
        // activity reach the billing library. The same happens for unrelated request codes, such
        // as the settings screen opened from the snackbar.
        iapManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void initAds() {

        // No ads are set up for users with any paid entitlement. IAPHandler calls this only after
        // restoring purchases, so the flags are current by then.
        if (AppConstants.isAdFree || AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
            return;
        }

        AdsKey adsKey = new AdsKey();
        adsKey.setMoPubMobileBannerKey("YOUR_MOPUB_MOBILE_BANNER_KEY");
        adsKey.setMoPubMobileInterstitialKey("YOUR_MOPUB_MOBILE_INTERSTITIAL_KEY");
        adsKey.setMoPubTabletBannerKey("YOUR_MOPUB_TABLET_BANNER_KEY");
        adsKey.setMoPubTabletInterstitialKey("YOUR_MOPUB_TABLET_INTERSTITIAL_KEY");
        adsKey.setAmazonAdKey("YOUR_AMAZON_AD_KEY");

        AdMobKey adMobKey = new AdMobKey();
        adMobKey.setAdMobAppId("YOUR_ADMOB_APP_ID");
        adMobKey.setAdMobBannerKey("YOUR_ADMOB_BANNER_KEY");
        adMobKey.setAdMobInterstitialKey("YOUR_ADMOB_INTERSTITIAL_KEY");

        AdManager.init(this,
                AppConstants.getAdPlatform().getPlatform(),
                adsKey,
                adMobKey,
                false, null);

        // Interstitials are prefetched right away, so a later showInterstitialAd can show one as
        // soon as it is ready.
        AdManager.prefetchInterstitialAds(this);

        // On Google Play only, AdMob is also set up directly. The native banner is created only
        // for ad type 1, which matches showAd using the native banner for any type other than 0.
        if (AppConstants.PLATFORM == Platform.GOOGLE_PLAY) {
            AdMob.init(this, adMobKey);
            AdMob.loadInterstitialAd(this);
            if (AdManager.getAdType(this) == 1) {
                AdMobNativeBanner.init(this, 5);
            }
        }
    }

    protected void showAd() {

        try {
            // Entitlement is checked before initialisation, so a user who buys during the session
            // has the existing banner hidden, not just no new one loaded.
            if (AppConstants.isAdFree ||
                    AppConstants.isShapesUnlocked
                    || AppConstants.isSubscribed) {
                removeAdContainer();
                return;
            }
            if (!AdManager.isInitialized()) {
                return;
            }
            // Needs a view with id adContainer in the subclass layout. If it is missing, the ad
            // call gets null, and any exception is logged rather than thrown.
            ViewGroup bannerAdContainer = (ViewGroup) findViewById(R.id.adContainer);
            if (AdManager.getAdType(this) == 0) {
                AdManager.showBannerAd(this, bannerAdContainer);
            } else {
                AdMobNativeBanner.showNativeBanner(this, bannerAdContainer);
            }
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Hides the banner container if the layout has one and tears down the native banner. Every
     * exception is swallowed, so it can be called from purchase callbacks on screens without an ad
     * container.
     */
    protected void removeAdContainer() {

        try {
            ViewGroup bannerAdContainer = (ViewGroup) findViewById(R.id.adContainer);
            if (bannerAdContainer != null) {
                bannerAdContainer.setVisibility(View.GONE);
            }
            AdMobNativeBanner.onDestroy();
        } catch (Exception e) {
        }
    }

    protected void showInterstitialAd() {
        if (AppConstants.isAdFree || AppConstants.isShapesUnlocked
                || AppConstants.isSubscribed) {
            return;
        }
        if (!AdManager.isInitialized()) {
            return;
        }
        try {
            // Shows the interstitial only once the ad manager reports it ready; entitlement and
            // initialisation are checked first, so purchasers never reach this call.
            AdManager.showInterstitialAdOnReady(this);
        } catch (Exception e) {
            Logger.print(e);
        }
    }

    /**
     * Counts saves in preferences and returns true on every Nth save, where N is
     * FULL_SCREEN_AD_SHOW_COUNT_AFTER_SAVE. With N = 3 and a stored count of 0, the saves give 1
     * (false), 2 (false), then 3, which resets to 0 (true). The counter survives restarts because
     * it is stored before returning.
     */
    protected boolean checkAdShowAfterSave() {

        int adCount = SharedPreference.getInt(this, "ad_count_after_save", 0);
        adCount++;
        if (adCount >= AppConstants.FULL_SCREEN_AD_SHOW_COUNT_AFTER_SAVE) {
            adCount = 0;
        }
        SharedPreference.putInt(this, "ad_count_after_save", adCount);
        return adCount == 0;
    }

    /**
     * Fills in a fixed title, description and price for the unlock and subscription items, for use
     * when store data is not available. Items are matched with equals against the AppConstants
     * entries, and other items are left as they are.
     */
    protected ArrayList<IAPItem> getIapStaticList() {

        ArrayList<IAPItem> items = AppConstants.getAllItems();
        for (IAPItem item : items) {

            if (item.equals(AppConstants.IAP_UNLOCK_SHAPES) || item.equals(AppConstants.IAP_UNLOCK_SHAPES_3_49)) {
                item.title = getResources().getString(R.string.unlock_title);
                item.description = getResources().getString(R.string.unlock_description);
                item.price = "$6.99";
            } else if (item.equals(AppConstants.IAP_MONTHLY_SUBSCRIPTION) || item.equals(AppConstants.IAP_AMAZON_SUBSCRIPTION)) {
                item.title = getResources().getString(R.string.monthly_subscription_title);
                item.description = getResources().getString(R.string.monthly_subscription_description);
                item.price = "$0.99";
            } else if (item.equals(AppConstants.IAP_MONTHLY_SUBSCRIPTION_1_99)) {
                item.title = getResources().getString(R.string.monthly_subscription_title);
                item.description = getResources().getString(R.string.monthly_subscription_description);
                item.price = "$1.99";
            }
        }
        // The list returned comes from a second call to getAllItems. Whether it carries the values
        // set above depends on that call returning the same item objects.
        return AppConstants.getAllItems();
    }

    protected void enterFromBottomAnimation() {

        // Call right after startActivity or finish, so the new screen slides up from the bottom
        // while the old one stays still.
        overridePendingTransition(R.anim.activity_open_translate_from_bottom, R.anim.activity_no_animation);
    }

    protected void exitToBottomAnimation() {

        // The reverse of enterFromBottomAnimation, to be used when the screen closes; the outgoing
        // screen slides down.
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_translate_to_bottom);
    }

    /**
     * Receives every store callback for this activity. Setup or user data leads to a
     * purchased-items query, that answer sets the entitlements, and purchase results update the
     * flags, preferences, ads and the IAP list.
     */
    private class IAPHandler implements CommonIAPListener {

        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {

            // This user-data response is the trigger for restoring purchases; it is skipped once
            // another callback has already restored them.
            if (!isRestored) {
                iapManager.getPurchasedItems();
            }
        }

        @Override
        public void OnIabSetupFinished(IabResult iabResult) {

            // A failed setup does nothing here, so the entitlement flags keep their earlier values
            // and ads are not started by this path.
            if (iabResult.isSuccess()) {
                if (!isRestored) {
                    iapManager.getPurchasedItems();
                }
            }
        }

        @Override
        public void onIAPListPresent(Response response, AvailableItem items) {

            try {
                // Each store's answer is matched against the full item list. A platform not in
                // this switch, such as BLACKBERRY, leaves availableIAPList as it was.
                switch (AppConstants.PLATFORM) {
                    case AMAZON:
                        AppManager.availableIAPList = items.getAmazonItems(AppConstants.getAllItems(), true);
                        break;
                    case SAMSUNG:
                        AppManager.availableIAPList = items.getSamsungResponse(AppConstants.getAllItems(), true);
                        break;
                    case GOOGLE_PLAY:
                        AppManager.availableIAPList = items.getPlayStoreItems(AppConstants.getAllItems(), true);
                        // Strip line breaks from the store descriptions
                        try {
                            for (IAPItem iapItem : AppManager.availableIAPList) {
                                if (!TextUtils.isEmpty(iapItem.description))
                                    iapItem.description = iapItem.description.replaceAll("\n", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                try {
                    // Users who have unlocked shapes or subscribed are offered nothing, so the
                    // whole list is cleared rather than single items removed.
                    if (AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
                        AppManager.availableIAPList.removeAll(AppManager.availableIAPList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag is set before notifying, so a listener that calls getIAPList again is
                // answered from the cache instead of starting another fetch.
                isIAPListDownloaded = true;
                onIAPListAvailable();
            } catch (Exception e) {
                Logger.print(e);
            }
        }

        @Override
        public void onPurchaseSuccess(Response response, ProductType type, PurchaseItem purchase) {

            try {
                // For ALREADY_PURCHASED the SKU comes from the manager's record of the last
                // requested item, not from the purchase object, and the grant is silent. A failed
                // grant only shows the failure alert for a new SUCCESSFUL purchase.
                String sku = iapManager.getRequestedSKU();
                if (response == Response.SUCCESSFUL) {
                    if (!onItemPurchased(purchase.getPurchasedItemSKU(), purchase, false)) {
                        alert(getResources().getString(R.string.iap_failure_message), getResources().getString(R.string.iap_failure_title));
                    }
                } else {
                    if (response == Response.ALREADY_PURCHASED) {

                        if (onItemPurchased(sku, purchase, true)) {
                            Log.d(TAG, "already purchased");
                        }
                    }
                }
                // On Google Play the order ID is checked for every outcome here, with the UID
                // check turned on. The validator may then open the piracy dialog through its
                // listener.
                if (AppConstants.PLATFORM == Platform.GOOGLE_PLAY) {
                    checkValidOrderId(purchase.getGooglePlayResult().getOrderId(), true);
                }
            } catch (Exception e) {
                Logger.print(e);
            }
        }

        /**
         * Grants the entitlement for the SKU, saves it, hides ads and alerts a grant unless
         * silent. It returns true only when a branch set trackEvent, so an unknown SKU, or a
         * subscription that fails its check, returns false.
         */
        private boolean onItemPurchased(String sku, PurchaseItem purchase, boolean silence) {

            if (sku == null) {
                return false;
            }

            // All preference changes are collected on one editor and applied once, after the SKU
            // branches, so an unknown SKU writes nothing new.
            SharedPreferences.Editor prefEditor = SharedPreference.getSharedPref(getApplicationContext()).edit();
            String trackEvent = null;
            String msg = "";
            if (AppConstants.IAP_AD_FREE.equals(sku)) {
                AppConstants.isAdFree = true;
                prefEditor.putBoolean("ad-free", true);
                msg = getResources().getString(R.string.iap_success_message_adfree);
                removeAdContainer();
                LogoUtils.trackEvent("IAP/Ad-Free");
                trackEvent = "IAP/Ad-Free";
            } else if (AppConstants.IAP_UNLOCK_SHAPES.equals(sku) || AppConstants.IAP_UNLOCK_SHAPES_3_49.equals(sku)) {
                AppConstants.isShapesUnlocked = true;
                prefEditor.putBoolean("unlock-shapes", true);
                msg = getResources().getString(R.string.iap_success_message_shapes);
                removeAdContainer();
                LogoUtils.trackEvent("IAP/Unlock All");
                trackEvent = "IAP/Unlock All";
            } else if (AppConstants.IAP_MONTHLY_SUBSCRIPTION.equals(sku) ||
                    AppConstants.IAP_MONTHLY_SUBSCRIPTION_1_99.equals(sku) ||
                    AppConstants.IAP_AMAZON_SUBSCRIPTION.equals(sku)) {
                if (AppConstants.PLATFORM == Platform.GOOGLE_PLAY) {
                    Purchase googlePlayResult = purchase.getGooglePlayResult();
                    // A Google subscription counts only when the purchase state is 0 and the
                    // purchase's own SKU equals the one being granted.
                    if (googlePlayResult.getPurchaseState() == 0 && googlePlayResult.getSku().equals(sku)) {
                        AppConstants.isSubscribed = true;
                        msg = getResources().getString(R.string.iap_monthly_subscription_success);
                        prefEditor.putBoolean("monthly-subscription", true);
                        LogoUtils.trackEvent("IAP/Subscription");
                        removeAdContainer();
                        trackEvent = "IAP/Subscription";
                    }
                } else if (AppConstants.PLATFORM == Platform.AMAZON) {
                    Receipt receipt = purchase.getAmazonResult().getReceipt();
                    Date dateNow = new Date();
                    // Amazon subscriptions count when the purchase date is before now and the
                    // receipt is not canceled. The flag is assigned even when false, so it can
                    // also clear a subscription set earlier.
                    AppConstants.isSubscribed = receipt.getPurchaseDate().compareTo(dateNow) < 0 && !receipt.isCanceled();
                    if (AppConstants.isSubscribed) {
                        msg = getResources().getString(R.string.iap_monthly_subscription_success);
                        prefEditor.putBoolean("monthly-subscription", true);
                        LogoUtils.trackEvent("IAP/Subscription");
                        removeAdContainer();
                        trackEvent = "IAP/Subscription";
                    }
                }
            }
            prefEditor.apply();

            try {
                // The revenue event names the SKU just granted, and only a new purchase logs
                // one; a silent grant restores an earlier purchase.
                if (!silence && "IAP/Ad-Free".equals(trackEvent)) {
                    FabricLog.logFabricCustomEvent("Ad Free");
                    FabricLog.logFabricCustomEvent(1.39d, "USD", true, "Ad Free", "IAP", "Ad Free");
                } else if (!silence && "IAP/Unlock All".equals(trackEvent)) {
                    if (AppConstants.IAP_UNLOCK_SHAPES.equals(sku)) {
                        FabricLog.logFabricCustomEvent("Pro Pack");
                        FabricLog.logFabricCustomEvent(4.89d, "USD", true, "Pro Pack", "IAP", "Pro Pack");
                    } else {
                        FabricLog.logFabricCustomEvent("Pro Pack 3_49");
                        FabricLog.logFabricCustomEvent(2.44d, "USD", true, "Pro Pack 3_49", "IAP", "Pro Pack 3_49");
                    }
                } else if (!silence && "IAP/Subscription".equals(trackEvent)) {
                    FabricLog.logFabricCustomEvent("Monthly Subscription");
                    FabricLog.logFabricCustomEvent(0.99d, "USD", true, "Monthly Subscription", "IAP", "Monthly Subscription");
                }
            } catch (Exception ignored) {
            }
            try {
                // Uses the item saved by doPurchase. If no purchase was started in this activity,
                // iapItem is null, the call throws, and the outer catch skips the list clearing
                // below.
                CrossPromotion.updateIAP(AppBaseActivity.this, iapItem.getPrice(), iapItem.currencyCode);
                try {
                    if (AppConstants.isShapesUnlocked || AppConstants.isSubscribed) {
                        AppManager.availableIAPList.removeAll(AppManager.availableIAPList);
                        onIAPListAvailable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Logger.print(e);
            }
            // Silent grants, from ALREADY_PURCHASED, skip the alert but still update flags,
            // preferences and ads; a SKU that granted nothing leaves the alert to the caller.
            if (!silence && trackEvent != null) {
                alert(msg, getResources().getString(R.string.iap_success_title));
            }
            return trackEvent != null;
        }

        @Override
        public void onPurchsedListPresent(Response response, PurchasedItem purchasedItems) {

            try {
                Log.d(TAG, "Query inventory was successful.");

                SharedPreferences.Editor prefEditor = SharedPreference.getPrefEditor(getApplicationContext());
                AppConstants.isAdFree = false;
                AppConstants.isShapesUnlocked = false;
                AppConstants.isSubscribed = false;

                if (purchasedItems.hasPurchased(AppConstants.IAP_AD_FREE)) {
                    AppConstants.isAdFree = true;
                    try {
                        // The bought ad-free item is removed from the offer list. If the list was
                        // never downloaded, the exception is caught and restoring continues.
                        AppManager.availableIAPList.remove(AppConstants.IAP_AD_FREE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (purchasedItems.hasPurchased(AppConstants.IAP_UNLOCK_SHAPES) || purchasedItems.hasPurchased(AppConstants.IAP_UNLOCK_SHAPES_3_49)) {
                    AppConstants.isShapesUnlocked = true;
                }
                if (purchasedItems.hasPurchased(AppConstants.IAP_MONTHLY_SUBSCRIPTION) ||
                        purchasedItems.hasPurchased(AppConstants.IAP_MONTHLY_SUBSCRIPTION_1_99) ||
                        purchasedItems.hasPurchased(AppConstants.IAP_AMAZON_SUBSCRIPTION)) {
                    if (AppConstants.PLATFORM == Platform.GOOGLE_PLAY) {
                        // On Google Play, only the two Play subscription SKUs are looked up, the
                        // base one first. The second is checked only when the first gave no active
                        // subscription, and an active one needs purchase state 0.
                        Inventory inventory = purchasedItems.getGoogleItems();
                        if (inventory != null) {
                            Purchase purchase = inventory.getPurchase(AppConstants.IAP_MONTHLY_SUBSCRIPTION.getSku());
                            if (purchase != null) {
                                AppConstants.isSubscribed = purchase.getPurchaseState() == 0;
                            }
                            if (!AppConstants.isSubscribed) {
                                purchase = inventory.getPurchase(AppConstants.IAP_MONTHLY_SUBSCRIPTION_1_99.getSku());
                                if (purchase != null) {
                                    AppConstants.isSubscribed = purchase.getPurchaseState() == 0;
                                }
                            }
                        }
                    } else if (AppConstants.PLATFORM == Platform.AMAZON) {
                        // Each subscription receipt overwrites the flag until one makes it true;
                        // after that, later receipts are skipped. For example, with receipts that
                        // are canceled, active, then canceled, the flag goes false, then true, and
                        // stays true.
                        boolean checked = false;
                        for (Receipt receipt : purchasedItems.getAmazonItems().getReceipts()) {
                            if (receipt.getProductType() == com.amazon.device.iap.model.ProductType.SUBSCRIPTION) {
                                if (!checked || !AppConstants.isSubscribed) {
                                    Date dateNow = new Date();
                                    int i = receipt.getPurchaseDate().compareTo(dateNow);
                                    AppConstants.isSubscribed = i < 0 && !receipt.isCanceled();
                                    checked = true;
                                }
                            }
                        }
                    }
                }

                prefEditor.putBoolean("ad-free", AppConstants.isAdFree);
                prefEditor.putBoolean("unlock-shapes", AppConstants.isShapesUnlocked);
                prefEditor.putBoolean("monthly-subscription", AppConstants.isSubscribed);
                // commit writes synchronously, so the saved entitlements are on disk before the
                // UID-dependent validation and ad setup that follow.
                prefEditor.commit();
                IAPUtil.getPurchasedItemsAndSave(purchasedItems.getGoogleItems());
                // Set only after a successful pass; if anything above throws, the next setup or
                // user-data callback tries the restore again.
                isRestored = true;
                if (AppConstants.PLATFORM == Platform.GOOGLE_PLAY) {
                    Inventory inventory = purchasedItems.getGoogleItems();
                    // Only the shapes unlock order is validated after a restore, with the base SKU
                    // preferred. The UID check is off, unlike the check after a new purchase.
                    Purchase purchase = inventory.getPurchase(AppConstants.IAP_UNLOCK_SHAPES.getSku());
                    if (purchase != null) {
                        checkValidOrderId(purchase.getOrderId(), false);
                    } else {
                        purchase = inventory.getPurchase(AppConstants.IAP_UNLOCK_SHAPES_3_49.getSku());
                        if (purchase != null) {
                            checkValidOrderId(purchase.getOrderId(), false);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.print(e);
            }
            try {
                // Ads start only from this point, once entitlements are known. That keeps them
                // from loading briefly for a paying user.
                if (AppConstants.isSubscribed || AppConstants.isShapesUnlocked) {
                    removeAdContainer();
                    AppManager.availableIAPList.removeAll(AppManager.availableIAPList);
                } else {
                    initAds();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPurchaseCanceled(String sku) {

        }

        @Override
        public void onError(Operation operation, Response errorCode, String message) {

            try {
                switch (operation) {
                    case GET_AVAILABLE_ITEM: {
                        if (errorCode == Response.SUCCESSFUL_WITH_UNAVAILABLE_SKUS) {
                            Log.d(TAG, "Success with unaviable Sku");
                        } else {
                            Log.d(TAG, "failed");
                        }
                        break;
                    }
                    case PURCHASE: {
                        if (errorCode == Response.INVALID_SKU)
                        {
                            Log.d(TAG, "invalid sku");
                            if (AppConstants.PLATFORM != Platform.AMAZON) {
                                alert("Invalid Item", "Error!");
                            }
                        } else {
                            Log.d(TAG, "failed");
                            if (AppConstants.PLATFORM != Platform.AMAZON) {

                                alert(
                                        getResources().getString(R.string.iap_failure_message),
                                        getResources().getString(R.string.iap_failure_title)
                                );
                                if (message != null) {
                                    LogoUtils.trackEvent("IAP/Failed/" + message);
                                } else {
                                    LogoUtils.trackEvent("IAP/Failed/");
                                }
                            }
                        }
                        break;
                    }
                    case GET_PURCHASED_ITEM: {
                        Log.d(TAG, "failed ");
                        if (AppConstants.PLATFORM != Platform.AMAZON) {
                            alert(getResources().getString(R.string.iap_restore_failure_message), getResources().getString(R.string.iap_restore_failure_title));
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.print(e);
            }
        }
    }

    /**
     * Registers a listener on the shared validator and then checks the order ID. If the validator
     * reports a custom event, it is logged and the piracy alert is shown with UID assignment
     * allowed. Validator log messages are passed to printText.
     */
    private void checkValidOrderId(final String orderId, boolean checkUid) {

        try {
            PurchaseValidatorUtil purchaseValidatorUtil = PurchaseValidatorUtil.getInstance(getApplicationContext());
            purchaseValidatorUtil.setPurchaseValidatorListener(new PurchaseValidatorUtil.PurchaseValidatorListener() {

                @Override
                public void onGetUidResponse() {

                }

                @Override
                public void logCustomEvent(String customEventName) {
                    FabricLog.logFabricCustomEvent(customEventName);
                    showPiratedAlert(true);
                }

                @Override
                public void print(String message) {
                    printText(message);
                }
            });
            purchaseValidatorUtil.isValidOrderId(orderId, checkUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no UID exists yet and assignUid is true, it asks the validator for one and returns. When
     * the UID arrives, it runs again with assignUid false, so it asks at most once and always
     * reaches the dialog.
     */
    protected void showPiratedAlert(boolean assignUid) {

        String uid = "";
        String errorCode = "";
        try {
            errorCode = PurchaseValidatorUtil.getInstance(this).getErrorCode();
            uid = PurchaseValidatorUtil.getInstance(this).getUuid();
            if (TextUtils.isEmpty(uid) && assignUid) {
                final PurchaseValidatorUtil purchaseValidatorUtil = PurchaseValidatorUtil.getInstance(this);
                purchaseValidatorUtil.setPurchaseValidatorListener(new PurchaseValidatorUtil.PurchaseValidatorListener() {

                    @Override
                    public void onGetUidResponse() {

                        showPiratedAlert(false);
                    }

                    @Override
                    public void logCustomEvent(String customEventName) {

                    }

                    @Override
                    public void print(String message) {
                    }
                });
                purchaseValidatorUtil.assignUid();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The validator's error code goes into the title, and the message repeats the platform
        // name around the title.
        String title = getString(R.string.pirated_title, errorCode);
        title = "" + title;
        String message = getString(R.string.pirated_description_1) +
                "\n\n" + getString(R.string.pirated_description_2, AppConstants.PLATFORM.getPlatform(), title, AppConstants.PLATFORM.getPlatform());
        FabricLog.logFabricCustomEvent(PurchaseValidator.PIRACY_DIALOG.name());
        try {
            final String fUid = uid;
            final String fTitle = title;
            final String fMessage = message;
            // The dialog is posted to the current thread's looper with a one-second delay and
            // cannot be dismissed by the user. A new Handler needs the calling thread to have a
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PiracyDialog piracyDialog = new PiracyDialog();
                    piracyDialog.setTitle(fTitle);
                    piracyDialog.setUid(getString(R.string.pirated_your_id, fUid));
                    piracyDialog.setMessage(fMessage);
                    piracyDialog.setCancelable(false);
                    piracyDialog.show(getSupportFragmentManager(), "PiracyDialog");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the half-price dialog only on Google Play, only to users without the shapes unlock,
     * and only when HalfPriceDialog.isShowDialog agrees. It uses the platform fragment manager,
     * not the support one.
     */
    private void showHalfPriceDialog() {

        if (AppConstants.PLATFORM == Platform.GOOGLE_PLAY) {
            if (!AppConstants.isShapesUnlocked) {
                if (HalfPriceDialog.isShowDialog(this)) {
                    HalfPriceDialog halfPriceDialog = new HalfPriceDialog();
                    halfPriceDialog.show(getFragmentManager(), "HalfPriceDialog");
                }
            }
        }
    }

    /**
     * Shows a long snackbar with a settings action that opens this app's details screen. The
     * result returns with requestCode to onActivityResult, so subclasses can check the permission
     * again there.
     */
    protected void showSnackBarPermissionMessage(int messageId, final int requestCode) {

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                getString(messageId),
                Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snack_bar_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open the app settings so the required permission can be granted
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:com.soltador.LogoMaker");
                        intent.setData(uri);
                        startActivityForResult(intent, requestCode);
                    }
                });
        // Lets long permission messages wrap over several lines instead of being cut to one.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setSingleLine(false);
        snackbar.show();
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void trackEvent(String trackEvent) {

    }

    /**
     * Empty hook that receives the purchase validator's log messages from checkValidOrderId;
     * subclasses can override it to show them.
     */
    public void printText(String message) {
    }

    /**
     * Callback told when AppManager.availableIAPList has been downloaded or emptied after a
     * purchase or restore.
     */
    public interface IAPListener {
        void onIAPRefreshed();
    }
}
