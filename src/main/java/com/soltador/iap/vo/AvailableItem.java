package com.soltador.iap.vo;

import android.text.TextUtils;

import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.soltador.common.util.Logger;
import com.soltador.iap.play.util.Inventory;
import com.soltador.iap.play.util.SkuDetails;
import com.soltador.iap.sku.IAPItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items a store sells, as it answered a details request. The get...Items methods match the
 * app's items against them: a known item gets the store's title, description, price and
 * currency (where the store gave one) written into it; with onlyAvailable the items the store
 * does not know are left out.
 */
public class AvailableItem {

    private final String store;
    /** SKU to {title, description, price, currency}. */
    private final Map<String, String[]> details = new LinkedHashMap<>();

    /** Samsung's products. */
    public AvailableItem(String store, ArrayList<ProductVo> products) {
        this.store = store;
        if (products != null) {
            for (ProductVo product : products) {
                details.put(product.getItemId(), new String[]{product.getItemName(), product.getItemDesc(),
                        product.getItemPriceString(), product.getCurrencyCode()});
            }
        }
    }

    /** Google Play's items' details. */
    public AvailableItem(String store, Inventory inventory) {
        this.store = store;
        for (SkuDetails sku : inventory.getAllSkuDetails()) {
            details.put(sku.getSku(), new String[]{sku.getTitle(), sku.getDescription(), sku.getPrice(),
                    sku.getPriceCurrencyCode()});
        }
    }

    public ArrayList<IAPItem> getPlayStoreItems(ArrayList<IAPItem> items, boolean onlyAvailable) {
        return match(items, onlyAvailable);
    }

    public ArrayList<IAPItem> getSamsungResponse(ArrayList<IAPItem> items, boolean onlyAvailable) {
        return match(items, onlyAvailable);
    }

    public ArrayList<IAPItem> getAmazonItems(ArrayList<IAPItem> items, boolean onlyAvailable) {
        return match(items, onlyAvailable);
    }

    private ArrayList<IAPItem> match(ArrayList<IAPItem> items, boolean onlyAvailable) {
        ArrayList<IAPItem> result = new ArrayList<>();
        for (IAPItem item : items) {
            String[] d = details.get(item.getSku());
            if (d == null) {
                if (!onlyAvailable) {
                    result.add(item);
                }
                continue;
            }
            if (!TextUtils.isEmpty(d[0])) {
                item.title = d[0];
            }
            if (!TextUtils.isEmpty(d[1])) {
                item.description = d[1];
            }
            if (!TextUtils.isEmpty(d[2])) {
                item.price = d[2];
            }
            if (!TextUtils.isEmpty(d[3])) {
                item.currencyCode = d[3];
            }
            result.add(item);
        }
        Logger.print("AvailableItem", store + ": " + result.size() + " of " + items.size() + " items");
        return result;
    }
}
