/*
 * Stand-in for the Samsung In-App Purchase library class of the same name. Samsung IAP is a
 * billing service that no registry serves and that cannot be reached here, so this plain
 * stand-in answers unpaid: no products, nothing owned, and every payment cancelled.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

/**
 * The store's requests. Answers (on the main thread): product details succeed with an empty
 * list, the owned list succeeds empty, and a payment ends with code 1 (cancelled by the user).
 */
public class IapHelper {
    /** The result code of a payment the user cancelled. */
    private static final int PAYMENT_CANCELED = 1;
    private static IapHelper instance;

    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode operationMode) {
        mode = operationMode;
    }

    public void getProductsDetails(String productIds, final OnGetProductsDetailsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetProducts(new ErrorVo(0, "", ""), new ArrayList<ProductVo>());
            }
        });
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(new ErrorVo(0, "", ""), new ArrayList<OwnedProductVo>());
            }
        });
    }

    public void startPayment(String itemId, String passThroughParam, boolean showSuccessDialog,
            final OnPaymentListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(new ErrorVo(PAYMENT_CANCELED, "Payment canceled", ""), null);
            }
        });
    }

    /** Drops the helper; the next getInstance makes a new one. */
    public void dispose() {
        synchronized (IapHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
