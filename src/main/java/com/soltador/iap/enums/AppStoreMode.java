package com.soltador.iap.enums;

/** LIVE: real purchases; TEST: the store's test mode. */
public enum AppStoreMode {
    LIVE,
    TEST
}
