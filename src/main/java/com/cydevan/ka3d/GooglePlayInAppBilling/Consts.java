package com.cydevan.ka3d.GooglePlayInAppBilling;

/**
 * The store's billing protocol: the service's intent, the request and response keys, and the codes
 * that the store sends as ints.
 */
public class Consts {
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";

	public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";

	/**
	 * The store's answer to a request, sent as its ordinal.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Returns null for a code that the store does not define.
		 */
		public static ResponseCode valueOf(int a_code) {
			ResponseCode[] values = values();
			return a_code >= 0 && a_code < values.length ? values[a_code] : null;
		}
	}

	/**
	 * The state of a purchased item, sent as its ordinal.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * Returns null for a state that the store does not define.
		 */
		public static PurchaseState valueOf(int a_state) {
			PurchaseState[] values = values();
			return a_state >= 0 && a_state < values.length ? values[a_state] : null;
		}
	}
}
