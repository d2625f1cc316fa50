/*
 * Holds AdMob's app id and its banner and full-screen ad unit ids. On Google Play, AdManager.init
 * hands it to the AdMob network.
 */
package com.soltador.ads.admob;

/** AdMob's app id and ad unit ids. */
public class AdMobKey {

    /**
     * Each field stays null until its setter runs, and each getter returns it as stored.
     */
    private String adMobAppId;
    private String adMobBannerKey;
    private String adMobInterstitialKey;

    public String getAdMobAppId() {
        return adMobAppId;
    }

    public void setAdMobAppId(String adMobAppId) {
        this.adMobAppId = adMobAppId;
    }

    public String getAdMobBannerKey() {
        return adMobBannerKey;
    }

    public void setAdMobBannerKey(String adMobBannerKey) {
        this.adMobBannerKey = adMobBannerKey;
    }

    public String getAdMobInterstitialKey() {
        return adMobInterstitialKey;
    }

    public void setAdMobInterstitialKey(String adMobInterstitialKey) {
        this.adMobInterstitialKey = adMobInterstitialKey;
    }
}
