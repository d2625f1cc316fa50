package com.soltador.iap.sku;

import com.soltador.iap.enums.ProductType;

/**
 * An item the app sells. The SKU and kind are fixed; title, description, price (as the store
 * shows it, e.g. "$0.99") and currency are the app's own until the store's details fill them.
 * Two items are equal when their SKUs are, and an item also equals its SKU as a String.
 */
public class IAPItem {

    private final String sku;
    private final ProductType productType;
    public String title;
    public String description;
    public String price;
    public String currencyCode;
    /** Drawable shown beside the item. */
    public int resId;

    public IAPItem(String sku, ProductType productType, String title, String description, int resId) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.resId = resId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IAPItem) {
            return sku.equals(((IAPItem) o).sku);
        }
        if (o instanceof String) {
            return sku.equals(o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return sku.hashCode();
    }

    @Override
    public String toString() {
        return sku;
    }
}
