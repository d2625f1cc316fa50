package com.soltador.iap.enums;

/**
 * The kind of an item, with the store's code for it. ALL stands for a request about items of
 * several kinds.
 */
public enum ProductType {
    CONSUMABLE("item"),
    NON_CONSUMABLE("item"),
    SUBSCRIPTION("subscription"),
    ALL("all");

    public final String code;

    ProductType(String code) {
        this.code = code;
    }
}
