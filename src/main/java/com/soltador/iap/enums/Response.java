package com.soltador.iap.enums;

/** How a store request ended. */
public enum Response {
    SUCCESSFUL,
    ALREADY_PURCHASED,
    /** The request went through but the store does not know some of the items asked for. */
    SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
    INVALID_SKU,
    NULL_OR_EMPTY_INPUT,
    FAILED
}
