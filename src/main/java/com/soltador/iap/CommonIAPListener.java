package com.soltador.iap;

import com.amazon.device.iap.model.UserDataResponse;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.play.util.IabResult;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;

/** Everything a store reports back, for every kind of store. */
public interface CommonIAPListener {

    /** Amazon: the user's account is known. */
    void onUserDataResponse(UserDataResponse userDataResponse);

    /** Google Play: billing is ready (or not, see the result). */
    void OnIabSetupFinished(IabResult result);

    /** The items the store sells, asked for with IAPManager.getAvailableItems. */
    void onIAPListPresent(Response response, AvailableItem availableItem);

    /** A purchase went through, or the item was owned already (ALREADY_PURCHASED). */
    void onPurchaseSuccess(Response response, ProductType productType, PurchaseItem purchaseItem);

    /** The items the user owns, asked for with IAPManager.getPurchasedItems. */
    void onPurchsedListPresent(Response response, PurchasedItem purchasedItem);

    /** The user cancelled a purchase; the store's message. */
    void onPurchaseCanceled(String message);

    void onError(Operation operation, Response response, String message);
}
