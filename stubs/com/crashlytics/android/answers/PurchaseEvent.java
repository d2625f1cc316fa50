/*
 * Stand-in for the Crashlytics Answers class of the same name: an analytics service that no
 * registry serves; this plain stand-in records what it is given (see Answers).
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * A purchase: price, currency, whether it succeeded and what was bought.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent() {
        super("purchase", null);
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }
}
