package com.soltador.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.soltador.common.util.Logger;
import com.soltador.crosspromo.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Promotes the maker's other apps. {@link #init} runs at the app's start and tells whether this
 * is the first launch since install and whether the device is a phone. {@link #showPromotionApp}
 * reads the promotion feed (XMLParser, cached), picks one of its launch apps and shows it in a
 * dialog with its image and a button to its store page. The caller decides when (MainActivity:
 * every 11th launch); users who bought something are not shown promotions.
 */
public class CrossPromotion {

    private static final String TAG = "CrossPromo";
    private static final String PREFS_NAME = "CrossPromotion";
    private static final String KEY_LAUNCHED = "launched";

    /** True during the first run after install (set by init). */
    public static boolean IS_FIRST_LAUNCH = false;
    /** True on phones, false on tablets; selects the feed's "small" or "large" props. */
    public static boolean IS_SMART_PHONE = false;

    static Context sContext;

    /** Call once at the app's start, before IS_FIRST_LAUNCH is read. */
    public static void init(Context context) {
        setDevice(context);
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        IS_FIRST_LAUNCH = !prefs.getBoolean(KEY_LAUNCHED, false);
        if (IS_FIRST_LAUNCH) {
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
    }

    private static void setDevice(Context context) {
        sContext = context.getApplicationContext();
        IS_SMART_PHONE = sContext.getResources().getBoolean(R.bool.is_mobile_device);
    }

    /**
     * Fetches the feed and shows one launch app. Nothing is shown to a user who holds a purchase,
     * when the feed cannot be had, or when it has no launch app (other than this one) for this
     * device size.
     */
    public static void showPromotionApp(final Activity activity, boolean hasPurchase) {
        if (hasPurchase) {
            Logger.print(TAG, "User has a purchase: no promotion");
            return;
        }
        setDevice(activity);
        new XMLParser(activity).getData(new XMLParser.OnComplete() {
            @Override
            public void onSuccess(CrossPromoVO crossPromoVO) {
                PromoUtils.baseUrl = crossPromoVO.baseURL;
                final AppsVO app = pickLaunchApp(crossPromoVO, activity.getPackageName());
                if (app == null) {
                    Logger.print(TAG, "No app to promote");
                    return;
                }
                int position = app.imageMaxRange > 0 ? new Random().nextInt(app.imageMaxRange) : 0;
                new LoadNetworkImage(new LoadNetworkImage.OnComplete() {
                    @Override
                    public void onFinished(Bitmap bitmap, String message) {
                        showDialog(activity, app, bitmap);
                    }
                }).load(app, position);
            }

            @Override
            public void onFailed(String errorMessage) {
                Logger.print(TAG, "Promotion feed not available: " + errorMessage);
            }
        });
    }

    /**
     * Records a purchase the user made (the price as the store shows it and its currency). It is
     * only logged: the promotion keeps no purchase data of its own.
     */
    public static void updateIAP(Context context, String price, String currency) {
        Logger.print(TAG, "IAP: " + price + " " + currency);
    }

    /**
     * The launch apps that have a promotion for this device size and are not this app; a random
     * one when the feed says so, else the one of lowest order.
     */
    private static AppsVO pickLaunchApp(CrossPromoVO crossPromoVO, String ownPackage) {
        ArrayList<AppsVO> apps = new ArrayList<>();
        for (AppsVO app : crossPromoVO.launchAppList) {
            if (!ownPackage.equals(app.packageName) && app.imgPattern != null && app.marketUrl != null) {
                apps.add(app);
            }
        }
        if (apps.isEmpty()) {
            return null;
        }
        if (crossPromoVO.isLaunchAppRandomized) {
            return apps.get(new Random().nextInt(apps.size()));
        }
        AppsVO first = apps.get(0);
        for (AppsVO app : apps) {
            if (app.priority < first.priority) {
                first = app;
            }
        }
        return first;
    }

    /**
     * The app's name as title, its image (when it could be loaded) and a button to its store; not
     * shown once the screen is destroyed (it has no window then).
     */
    private static void showDialog(final Activity activity, final AppsVO app, Bitmap image) {
        if (activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(app.appName)
                .setPositiveButton(R.string.promo_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.marketUrl)));
                        } catch (Exception e) {
                            Logger.print(e);
                        }
                    }
                })
                .setNegativeButton(R.string.promo_close, null);
        if (image != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(image);
            builder.setView(imageView);
        }
        builder.show();
    }
}
