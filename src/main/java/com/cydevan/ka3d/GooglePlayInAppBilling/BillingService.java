/*
 * Each public request is wrapped in a BillingRequest subclass and handed to runOrQueue, which
 * either sends it at once or starts binding and queues it until onServiceConnected sends the queue
 * in order. Every request calls sendBillingRequest synchronously and passes the store's answer
 * straight to ResponseHandler's static methods. setContext must be called before any request,
 * since binding and every request bundle use the context. The instance lock guards mService,
 * mBound and the queue, and it is held while a request is sent.
 */
package com.cydevan.ka3d.GooglePlayInAppBilling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.PurchaseState;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.ResponseCode;

import java.util.LinkedList;

/**
 * Talks to the store's billing service. Requests made before the service is bound wait until it
 * is, and the store's answers go to ResponseHandler.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind. It can stay true while mService is null,
	 * between binding and connection or after a disconnect, and in that state requests are queued
	 * rather than bound again.
	 */
	private boolean mBound;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	abstract class BillingRequest {
		abstract void run(IMarketBillingService service) throws RemoteException;

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		void run(IMarketBillingService service) throws RemoteException {
			// Only RESULT_OK reports support. A missing code counts as RESULT_ERROR, and an
			// out-of-range one becomes null, so both report false.
			Bundle response = service.sendBillingRequest(makeRequestBundle(Consts.METHOD_CHECK_BILLING_SUPPORTED));
			ResponseHandler.checkBillingSupportedResponse(responseCode(response) == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String itemId, String developerPayload) {
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void run(IMarketBillingService service) throws RemoteException {
			Bundle request = makeRequestBundle(Consts.METHOD_REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			Bundle response = service.sendBillingRequest(request);
			ResponseHandler.responseCodeReceived(this, responseCode(response));
			// The purchase state is reported only when the store put one in the response, and
			// always after the response code; the quantity passed on is fixed at 1.
			if (response.containsKey(Consts.BILLING_RESPONSE_PURCHASE_STATE)) {
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(response.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE)),
						mProductId, 1, response.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME), mDeveloperPayload);
			}
		}
	}

	public class RestoreTransactions {
	}

	private static ResponseCode responseCode(Bundle response) {
		// The RESULT_ERROR ordinal is the default when the key is missing, and
		// ResponseCode.valueOf turns any code outside the enum's range into null.
		return ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Returns false where no store's billing service can be bound; the store's answer reaches
	 * onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		return runOrQueue(new CheckBillingSupported());
	}

	public boolean requestPurchase(String itemId, String developerPayload) {
		return runOrQueue(new RequestPurchase(itemId, developerPayload));
	}

	public synchronized void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
			mService = null;
		}
	}

	/**
	 * With no service and nothing bound, a first request starts binding, is queued and returns
	 * true. If bindService returns false, the request is dropped and false is returned, and the
	 * next request tries to bind again.
	 */
	private synchronized boolean runOrQueue(BillingRequest request) {
		if (mService != null) {
			send(request);
			return true;
		}
		if (!mBound) {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		if (mBound) {
			mPendingRequests.add(request);
		}
		return mBound;
	}

	private void send(BillingRequest request) {
		try {
			request.run(mService);
		} catch (RemoteException e) {
			Log.w(TAG, "billing request failed", e);
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// The queue is drained first in, first out under the lock. A request that arrives
		// meanwhile waits for the lock, then finds mService set and goes out after the queued
		// ones.
		while (!mPendingRequests.isEmpty()) {
			send(mPendingRequests.removeFirst());
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so later requests queue until the service connects again.
		mService = null;
	}
}
