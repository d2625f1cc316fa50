package com.soltador.iap.enums;

/** The store whose billing IAPManager talks to. */
public enum AppStoreType {
    PLAY_STORE,
    AMAZON_STORE,
    SAMSUNG_STORE,
    BLACKBERRY_STORE
}
