/*
 * PaymentWrapper connects the game's native code to the store billing service. The constructor
 * stores the new wrapper in a static field, registers it for activity lifecycle events, binds a
 * BillingService to the app and registers a purchase observer. The static startPayment records the
 * caller's handle and product ID, then asks that stored instance to request the purchase. Observer
 * callbacks turn store responses into status codes and pass them to the native paymentFinished on
 * the GL thread. Pausing unregisters the observer, resuming registers it again, and destroying
 * unbinds the service.
 */
package com.cydevan.ka3d.GooglePlayInAppBilling;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cydevan.ka3d.App;
import com.cydevan.ka3d.IActivityListener;
import com.cydevan.ka3d.GooglePlayInAppBilling.BillingService.RequestPurchase;
import com.cydevan.ka3d.GooglePlayInAppBilling.BillingService.RestoreTransactions;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.PurchaseState;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.ResponseCode;

import java.util.Map;

public class PaymentWrapper implements IActivityListener {
	
	private static final boolean ENABLE_LOGGING	 = true;
	
	/**
	 * These numeric values are what the native paymentFinished receives as its status.
	 */
	private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = 1;
    private static final int STATUS_CANCELED = 2;
    private static final int STATUS_PENDING = 3;
    private static final int STATUS_REFUNDED = 4;
	
	private static PaymentWrapper mInstance = null;
	/**
	 * Set by startPayment and read by the observer callbacks, so only one purchase is tracked at a
	 * time; a second startPayment overwrites the first one's handle and ID.
	 */
	private static long sm_handle;
	private static String sm_productID;

	private GooglePlayInAppBillingPurchaseObserver mPurchaseObserver;
	private BillingService mBillingService;
	private Handler mHandler;
	
	private static void log(String _message) {
		if (ENABLE_LOGGING) {
			Log.i("GooglePlayInAppBillingPaymentWrapper", _message);
		}
	}

	/**
	 * Reverse lookup by linear scan of PRODUCT_IDS values, e.g. "ad_removal" gives
	 * "com.cydevan.angrybirds.removeads"; a null or unmatched ID gives null.
	 */
	private static String productIdForMarketId(String marketId) {
		if (marketId == null) {
			return null;
		}
		for (Map.Entry<String,String> entry : PaymentProviderHandler.PRODUCT_IDS.entrySet()) {
			if (marketId.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
	
	/**
	 * The real purchase observer, will react to changes in purchase state 
	 */
	private class GooglePlayInAppBillingPurchaseObserver extends PurchaseObserver {
		private final String TAG = "Purchase Observer";
		
		public GooglePlayInAppBillingPurchaseObserver(App _app, Handler _handler) {
			super(_app, _handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (ENABLE_LOGGING) {
				log("onBillingSupported: " + (supported ? "YES" : "NO"));
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			if (ENABLE_LOGGING) {
				log("onPurchaseStateChange");
			}
			
			// Store item IDs are mapped back to game product IDs; unknown items are logged and
			// never reach native code.
			String productID = productIdForMarketId(itemId);
			if (productID == null) {
				log("onPurchaseStateChange: unknown item id '" + itemId + "'");
				return;
			}
			
			// Only these three states produce a callback; any other state is ignored.
			if (purchaseState == PurchaseState.PURCHASED) {
				finishPayment(sm_handle, productID, 0, STATUS_SUCCESS);
			}
			
			if (purchaseState == PurchaseState.CANCELED) {
				finishPayment(sm_handle, productID, 0, STATUS_CANCELED);
			}
			
			if (purchaseState == PurchaseState.REFUNDED) {
				finishPayment(sm_handle, productID, 0, STATUS_REFUNDED);
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
			if (ENABLE_LOGGING) {
				log("onRequestPurchaseResponse");
			}
			
			Log.d(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
				// RESULT_OK only means the request reached the server, so it is reported as
				// pending; the final result comes later through onPurchaseStateChange. The product
				// ID comes from sm_productID, not from the request.
				finishPayment(sm_handle, sm_productID, 0, STATUS_PENDING);
			} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
				finishPayment(sm_handle, sm_productID, 0, STATUS_CANCELED);
			} else {
				Log.i(TAG, "purchase failed");
				finishPayment(sm_handle, sm_productID, 0, STATUS_FAILED);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
			if (ENABLE_LOGGING) {
				log("onRestoreTransactionsResponse");
			}
			
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}

	public static void startPayment(long handle, String productID, String message) {
		log("startPayment: productId: " + productID + ", desc: " + message);

		sm_handle = handle;
		sm_productID = productID;
		String marketID = PaymentProviderHandler.PRODUCT_IDS.get(productID);
		
		log("request purchase: productId: " + marketID);

		// Needs a wrapper built first and not yet destroyed, or this throws NullPointerException;
		// an unknown productID passes a null market ID.
		mInstance.mBillingService.requestPurchase(marketID, null);
	}

	public boolean isBillingSuported() {
		return mBillingService.checkBillingSupported();
	}

	// Call-back
	private void finishPayment(final long _handle, final String _productID, final long _orderID, final int _status) {
		// Posting to the GL thread makes the native callback run on the game's thread rather than
		// on the thread that delivered the billing response.
		App.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				paymentFinished(_handle, _productID, _orderID, _status);
			}
		}); 
	}
	private native void paymentFinished(long _handle, String _productID, long _orderID, int _status);
	// End of call-back

	public PaymentWrapper(App _app) {
		if (ENABLE_LOGGING) {
			log("Constructing GooglePlayInAppBilling.PaymentWrapper");
		}
		// The most recently built wrapper is the one startPayment uses.
		mInstance = this;
		_app.registerActivityListener(this);
		
		mBillingService = new BillingService();
		mBillingService.setContext(_app);
		
		mHandler = new Handler();
		mPurchaseObserver = new GooglePlayInAppBillingPurchaseObserver(_app, mHandler);
		ResponseHandler.register(mPurchaseObserver);
	}
	
	
	@Override
	public void onDestroy() {
		if (mBillingService != null) {
			mBillingService.unbind();
			// After this, isBillingSuported and startPayment throw because the service is gone.
			mBillingService = null;
		}
	}

	@Override
	public void onNewIntent(Intent _intent) {
		// Do nothing
	}

	@Override
	public void onPause() {
		if (mPurchaseObserver != null) {
			ResponseHandler.unregister(mPurchaseObserver);
		}
	}

	@Override
	public void onResume() {
		if (mPurchaseObserver != null) {
			ResponseHandler.register(mPurchaseObserver);
		}
	}
}
