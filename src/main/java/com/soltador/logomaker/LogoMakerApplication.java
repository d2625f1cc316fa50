package com.soltador.logomaker;

import android.app.Application;

import com.soltador.analytics.GATracker;
import com.soltador.common.util.CommonUtil;
import com.soltador.promo.CrossPromotion;

/**
 * The app's Application: before any screen starts it sets up analytics (which decides whether
 * the device is a phone or a tablet and starts the Logger), hands CommonUtil the context that
 * the shared fonts are loaded with, and lets the cross promotion tell a first launch (read by the
 * splash and main screens).
 */
public class LogoMakerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.init(this);
        CrossPromotion.init(this);
        GATracker.init(this, getString(R.string.app_name), "v2.5.11", AppConstants.PLATFORM,
                false, false, false);
    }
}
