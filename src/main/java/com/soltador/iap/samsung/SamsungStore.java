/*
 * Adapts the Samsung in-app purchase helper to the common BaseAppStore interface. Each request
 * (product details, payment, owned list) reapplies the operation mode, then starts an SDK call
 * with this object as the callback. The matching on* method maps the ErrorVo code and payload to
 * calls on mIAPListener. The item id and product type are kept in fields between purchase and
 * onPayment, because the callback reports them back.
 */
package com.soltador.iap.samsung;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.soltador.iap.BaseAppStore;
import com.soltador.iap.CommonIAPListener;
import com.soltador.iap.R;
import com.soltador.iap.enums.Operation;
import com.soltador.iap.enums.ProductType;
import com.soltador.iap.enums.Response;
import com.soltador.iap.vo.AvailableItem;
import com.soltador.iap.vo.PurchaseItem;
import com.soltador.iap.vo.PurchasedItem;

import java.util.ArrayList;
import java.util.List;

public class SamsungStore extends BaseAppStore implements OnGetOwnedListListener,
		OnGetProductsDetailsListener, OnPaymentListener {
	private static final String TAG = "SamsungStore";
	private Context mContext;
	/**
	 * Stays production unless enableDebugMode(true) changes it; initAppstore reads it at the start
	 * of each request.
	 */
	private HelperDefine.OperationMode mIapMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
	private IapHelper mIapHelper = null;

	private String mItemGroupId = null;
	/**
	 * Set by purchase and read by onPayment for the already-purchased reply, so it holds the id
	 * from the latest purchase call.
	 */
	private String mItemId = null;

	public SamsungStore(Context context, CommonIAPListener listener) {
		super();
		this.mContext = context;
		setIAPListener(listener);
		initAppstore();
	}

	/**
	 * Fetches the helper for the context and reapplies mIapMode, so a mode chosen after
	 * construction takes effect on the next request.
	 */
	private void initAppstore() {
		mIapHelper = IapHelper.getInstance(mContext);
		mIapHelper.setOperationMode(mIapMode);
	}

	@Override
	public void getAvailableItems(List<String> productIds, String groupId,
			ProductType productType) {
		 
		// Builds a comma-separated id string: ["a","b"] gives "a,b," and cutting the last comma
		// leaves "a,b". An empty list leaves "", because substring(0, -1) throws after the
		// assignment. A null list throws before it and leaves null. Both cases then fail the
		// emptiness check below.
		String productIdsStr = null;
		try{
			StringBuilder sBuilder=new StringBuilder();
			for (String productId : productIds) {
				sBuilder.append(productId).append(",");
			}
			
			productIdsStr = sBuilder.toString();
			productIdsStr = productIdsStr.substring(0, productIdsStr.length()
					- ",".length());
			 
			Log.d(TAG, productIdsStr);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (TextUtils.isEmpty(productIdsStr)
				|| productType.code == null) {
			if (null != mIAPListener) {
				mIAPListener
						.onError(
								Operation.GET_AVAILABLE_ITEM,
								Response.NULL_OR_EMPTY_INPUT,
								mContext.getString(R.string.INVALID_ACTIVITY_PARAMS));
			}
			return;
		}
		initAppstore();
		mIapHelper.getProductsDetails(productIdsStr, this);
	}

	@Override
	public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
		// Products are passed on only when the ErrorVo code is 0. A non-zero code forwards the SDK
		// error string, and a null ErrorVo gives a generic failure.
		if (null != errorVo) {
			if (errorVo.getErrorCode() != 0) {
				mIAPListener.onError(Operation.GET_AVAILABLE_ITEM,
						Response.FAILED, errorVo.getErrorString());
			} else {
				if (null != mIAPListener) {
					mIAPListener.onIAPListPresent(Response.SUCCESSFUL,
							new AvailableItem("Samsumg", productList));
				}
			}
		} else {
			mIAPListener.onError(Operation.GET_AVAILABLE_ITEM,
					Response.FAILED, "Error");
		}
	}

	@Override
	public void purchase(ProductType itemType, String appId,
			String developerPayload, String itemGroupId,
			String itemId, boolean isSubs) {
		this.productType = itemType;
		this.mItemGroupId = itemGroupId;
		this.mItemId = itemId;

		Log.d(TAG, "Item Id: " + mItemId);
		if (TextUtils.isEmpty(mItemId)) {
			if (null != mIAPListener) {
				mIAPListener
						.onError(
								Operation.PURCHASE,
								Response.NULL_OR_EMPTY_INPUT,
								mContext.getString(R.string.INVALID_ACTIVITY_PARAMS));
			}
			return;
		}
		initAppstore();
		// The developer payload and false are passed straight to the SDK, and the result arrives
		// in onPayment.
		mIapHelper.startPayment(mItemId, developerPayload, false, this);
	}

	@Override
	public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
		// A missing ErrorVo is reported as a payment error, not as success.
		if (null == errorVo) {
			if (mIAPListener != null) {
				mIAPListener.onError(
						Operation.PURCHASE,
						Response.FAILED,
						mContext.getString(R.string.DLG_TITLE_PAYMENT_ERROR));
			}
			return;
		}
		switch (errorVo.getErrorCode()) {
		case 0:

			// A new PurchaseVo is built from the returned JSON and passed on with the ErrorVo
			// extra string.
			PurchaseVo purchase = new PurchaseVo(purchaseVo.getJsonString());

			if (mIAPListener != null) {
				mIAPListener.onPurchaseSuccess(Response.SUCCESSFUL,
						productType, new PurchaseItem(purchase, errorVo
								.getExtraString()));
			}
			break;
		// product does not exist in the store
		case -1005:
			if (mIAPListener != null) {
				mIAPListener.onError(Operation.PURCHASE, Response.INVALID_SKU,
						mContext.getString(R.string.IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE));
			}
			break;
		// item already purchased
		case -1003:
			if (mIAPListener != null) {
				// Reported as a success with ALREADY_PURCHASED and typed non-consumable. It is
				// built from the stored mItemId because no purchase data is read here.
				mIAPListener.onPurchaseSuccess(Response.ALREADY_PURCHASED,
						ProductType.NON_CONSUMABLE, new PurchaseItem(mItemId, mContext
								.getString(R.string.IDS_SAPPS_POP_ALREADY_PURCHASED)));
			}
			break;
		// payment canceled by the user
		case 1:
			if (mIAPListener != null) {
				mIAPListener.onPurchaseCanceled(mContext.getString(R.string.PAYMENT_CANCELED));
			}
			break;
		// Any other code forwards the SDK's own error string as a plain failure.
		default:
			if (mIAPListener != null) {
				mIAPListener.onError(Operation.PURCHASE,
						Response.FAILED, errorVo.getErrorString());
			}
			break;
		}
	}

	@Override
	public void getPurchasedItems(String itemGroupId) {
		this.mItemGroupId = itemGroupId;
		initAppstore();
		// The group id is only stored, and the owned list comes back in onGetOwnedProducts.
		mIapHelper.getOwnedList("all", this);
	}

	@Override
	public void onGetOwnedProducts(ErrorVo errorVo,
			ArrayList<OwnedProductVo> productList) {
		// Uses the same code rules as onGetProducts: 0 wraps the list in a PurchasedItem.
		if (null != errorVo) {
			if (errorVo.getErrorCode() != 0) {
				mIAPListener.onError(
						Operation.GET_PURCHASED_ITEM,
						Response.FAILED, errorVo.getErrorString());
			} else {
				if (null != mIAPListener) {
					mIAPListener.onPurchsedListPresent(
							Response.SUCCESSFUL,
							new PurchasedItem(productList));
				}
			}
		} else {
			mIAPListener.onError(Operation.GET_PURCHASED_ITEM,
					Response.FAILED, "Error");
		}
	}

	@Override
	protected void enableDebugMode(boolean enable) {
		if (enable) {
			mIapMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;
		} else {
			mIapMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
		}
		// Applies the new mode to the helper right away.
		initAppstore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIapHelper.dispose();
	}

}
