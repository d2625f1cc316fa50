package com.soltador.logomaker;

import com.soltador.common.Platform;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.sku.IAPItem;

import java.util.ArrayList;

/**
 * App-wide constants and the shared purchase flags: the store this build targets, the in-app
 * items it sells, the ad counters, and whether the bundled shapes have been repainted.
 */
public class AppConstants {

    /** The store this build is made for. */
    public static final Platform PLATFORM = Platform.GOOGLE_PLAY;

    /** Entitlements, loaded from preferences and updated by the store callbacks. */
    public static boolean isAdFree = false;
    public static boolean isShapesUnlocked = false;
    public static boolean isSubscribed = false;

    /** True once the bundled shapes live in "images" instead of "images_temp". */
    public static boolean repainted = false;

    /** Editor screen changes between two interstitials. */
    public static final int FULL_SCREEN_AD_SHOW_COUNT = 5;
    /** Saves between two interstitials on the main screen. */
    public static final int FULL_SCREEN_AD_SHOW_COUNT_AFTER_SAVE = 3;

    /** Item group of the Samsung store (placeholder like the other store keys). */
    public static final String GROUP_ID = "YOUR_SAMSUNG_ITEM_GROUP_ID";

    public static final IAPItem IAP_AD_FREE = new IAPItem("ad_free",
            ProductType.NON_CONSUMABLE, "Ad Free", "Removes all ads.", R.drawable.iap_ad_free);
    public static final IAPItem IAP_UNLOCK_SHAPES = new IAPItem("unlock_shapes",
            ProductType.NON_CONSUMABLE, "Unlock All", "Unlocks every premium shape.", R.drawable.iap_unlock_shapes);
    public static final IAPItem IAP_UNLOCK_SHAPES_3_49 = new IAPItem("unlock_shapes_3_49",
            ProductType.NON_CONSUMABLE, "Unlock All", "Unlocks every premium shape.", R.drawable.iap_unlock_shapes);
    public static final IAPItem IAP_MONTHLY_SUBSCRIPTION = new IAPItem("monthly_subscription",
            ProductType.SUBSCRIPTION, "Monthly Subscription", "Every premium shape while subscribed.", R.drawable.iap_subscription);
    public static final IAPItem IAP_MONTHLY_SUBSCRIPTION_1_99 = new IAPItem("monthly_subscription_1_99",
            ProductType.SUBSCRIPTION, "Monthly Subscription", "Every premium shape while subscribed.", R.drawable.iap_subscription);
    public static final IAPItem IAP_AMAZON_SUBSCRIPTION = new IAPItem("amazon_monthly_subscription",
            ProductType.SUBSCRIPTION, "Monthly Subscription", "Every premium shape while subscribed.", R.drawable.iap_subscription);

    /**
     * The items this build offers, in a new list each call (the items themselves are the shared
     * constants above): Amazon sells its own subscription, the other stores the Play ones.
     */
    public static ArrayList<IAPItem> getAllItems() {
        ArrayList<IAPItem> items = new ArrayList<>();
        items.add(IAP_AD_FREE);
        items.add(IAP_UNLOCK_SHAPES);
        items.add(IAP_UNLOCK_SHAPES_3_49);
        if (PLATFORM == Platform.AMAZON) {
            items.add(IAP_AMAZON_SUBSCRIPTION);
        } else {
            items.add(IAP_MONTHLY_SUBSCRIPTION);
            items.add(IAP_MONTHLY_SUBSCRIPTION_1_99);
        }
        return items;
    }

    /** The platform the ad manager serves ads for: the store this build is made for. */
    public static Platform getAdPlatform() {
        return PLATFORM;
    }
}
