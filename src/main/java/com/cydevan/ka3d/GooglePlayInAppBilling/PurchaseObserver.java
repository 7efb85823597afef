/*
 * Each post method wraps one abstract callback in a Runnable and posts it to the handler given at
 * construction. The store's answers arrive on whatever thread BillingService sends from, and the
 * subclass's callback then runs later on that handler's looper. Arguments are captured as finals,
 * because the callback runs after the post method has returned.
 */
package com.cydevan.ka3d.GooglePlayInAppBilling;

import android.app.Activity;
import android.os.Handler;

import com.cydevan.ka3d.GooglePlayInAppBilling.BillingService.RequestPurchase;
import com.cydevan.ka3d.GooglePlayInAppBilling.BillingService.RestoreTransactions;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.PurchaseState;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.ResponseCode;

/**
 * Receives the store's answers. ResponseHandler hands them on through the Handler, so the callbacks
 * run on the thread that built the observer.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	/**
	 * ResponseHandler posts this before the matching postPurchaseStateChange, and one handler runs
	 * its posts in order, so a request's response code always reaches the subclass before its
	 * purchase state.
	 */
	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
