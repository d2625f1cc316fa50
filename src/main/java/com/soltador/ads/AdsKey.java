/*
 * Holds the ad network keys that a caller sets before AdManager.init. On the Amazon platform,
 * AdManager.init reads only the Amazon key from it to build that network.
 */
package com.soltador.ads;

/** The ad networks' keys other than AdMob's (MoPub for phones and tablets, Amazon). */
public class AdsKey {

    private String moPubMobileBannerKey;
    private String moPubMobileInterstitialKey;
    private String moPubTabletBannerKey;
    private String moPubTabletInterstitialKey;
    /**
     * Null until setAmazonAdKey runs. AdManager.init passes the value on as it stands, null
     * included.
     */
    private String amazonAdKey;

    public void setMoPubMobileBannerKey(String key) {
        moPubMobileBannerKey = key;
    }

    public void setMoPubMobileInterstitialKey(String key) {
        moPubMobileInterstitialKey = key;
    }

    public void setMoPubTabletBannerKey(String key) {
        moPubTabletBannerKey = key;
    }

    public void setMoPubTabletInterstitialKey(String key) {
        moPubTabletInterstitialKey = key;
    }

    public String getAmazonAdKey() {
        return amazonAdKey;
    }

    public void setAmazonAdKey(String key) {
        amazonAdKey = key;
    }
}
