/*
 * Every method holds the class lock, so a register or unregister cannot interleave with a forward.
 * A forward only posts to the observer's handler, so the callback itself runs later, possibly
 * after the observer has been unregistered.
 */
package com.cydevan.ka3d.GooglePlayInAppBilling;

import com.cydevan.ka3d.GooglePlayInAppBilling.BillingService.RequestPurchase;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.PurchaseState;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.ResponseCode;

/**
 * Hands BillingService's answers on to the registered observer. While none is registered, as when
 * the activity is paused, the answers are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * Only one observer is kept, and a second register replaces the first.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void purchaseResponse(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
		}
	}
}
