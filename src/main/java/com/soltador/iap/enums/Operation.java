package com.soltador.iap.enums;

/** The store request an error belongs to. */
public enum Operation {
    GET_AVAILABLE_ITEM,
    PURCHASE,
    GET_PURCHASED_ITEM
}
