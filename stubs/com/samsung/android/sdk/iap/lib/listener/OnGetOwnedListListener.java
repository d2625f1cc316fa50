/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

/**
 * Told the products the user owns, on the main thread.
 */
public interface OnGetOwnedListListener {
    void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> productList);
}
