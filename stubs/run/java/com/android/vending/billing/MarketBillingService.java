/*
 * Stand-in for the store's in-app billing service. The store is a host and is not rebuilt: this one
 * says billing is supported and sells nothing. A purchase of an item that it lists ends in
 * RESULT_USER_CANCELED, one of any other item in RESULT_ITEM_UNAVAILABLE.
 */
package com.android.vending.billing;

import android.os.Bundle;

import com.cydevan.ka3d.GooglePlayInAppBilling.Consts;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.PurchaseState;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts.ResponseCode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MarketBillingService extends IMarketBillingService.Stub {
	private final Set<String> mItems;

	public MarketBillingService(String... items) {
		mItems = new HashSet<String>(Arrays.asList(items));
	}

	/**
	 * Whether the user pays for what he asks to buy: never, in this stand-in.
	 */
	protected boolean userPays() {
		return false;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		ResponseCode code;
		if (Consts.METHOD_CHECK_BILLING_SUPPORTED.equals(method)) {
			code = ResponseCode.RESULT_OK;
		} else if (!Consts.METHOD_REQUEST_PURCHASE.equals(method)) {
			code = ResponseCode.RESULT_DEVELOPER_ERROR;
		} else if (!mItems.contains(request.getString(Consts.BILLING_REQUEST_ITEM_ID))) {
			code = ResponseCode.RESULT_ITEM_UNAVAILABLE;
		} else if (!userPays()) {
			code = ResponseCode.RESULT_USER_CANCELED;
		} else {
			code = ResponseCode.RESULT_OK;
			response.putInt(Consts.BILLING_RESPONSE_PURCHASE_STATE, PurchaseState.PURCHASED.ordinal());
			response.putLong(Consts.BILLING_RESPONSE_PURCHASE_TIME, System.currentTimeMillis());
		}
		response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
		return response;
	}
}
