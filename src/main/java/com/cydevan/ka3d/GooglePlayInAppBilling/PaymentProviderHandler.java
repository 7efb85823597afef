package com.cydevan.ka3d.GooglePlayInAppBilling;

import android.util.Log;

import com.cydevan.ka3d.App;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bridges the native game to Google Play In-App Billing: it filters the requested product IDs and
 * reports billing support back through initFinished.
 */
public class PaymentProviderHandler {
	private static String[] sm_availableProductIds;
	private static String[] sm_reqProductIds;
	private static long sm_handle;

	// Map with Cydevan product IDs as keys and the corresponding Google Play In-App Billing product IDs as values
	static final HashMap<String,String> PRODUCT_IDS = new HashMap<String,String>();
	static {
		// The values must stay unique and in step with the *_ANDROID_MARKET_ID constants.
		// PaymentWrapper maps store IDs back to these keys by value.
		PRODUCT_IDS.put("com.clickgamer.angrybirds.mightyeagle2", "mighty_eagle");
		PRODUCT_IDS.put("com.cydevan.angrybirds.removeads", "ad_removal");
	}
	
	// Map of Cydevan product IDs and corresponding product names
	static final HashMap<String,String> PRODUCT_NAMES = new HashMap<String,String>();
	static {
		PRODUCT_NAMES.put("com.clickgamer.angrybirds.mightyeagle2", "Mighty Eagle");
		PRODUCT_NAMES.put("com.cydevan.angrybirds.removeads", "Remove Ads");
	}
	
	static final String AD_REMOVAL_ANDROID_MARKET_ID = "ad_removal";
	static final String AD_REMOVAL_CYDEVAN_ID = "com.cydevan.angrybirds.removeads";
	static final String AD_REMOVAL = "Remove Ads";
	
	static final String MIGHTY_EAGLE_ANDROID_MARKET_ID = "mighty_eagle";
	static final String MIGHTY_EAGLE_CYDEVAN_ID = "com.clickgamer.angrybirds.mightyeagle2";
	static final String MIGHTY_EAGLE = "Mighty Eagle";

	private static final int STATUS_OK = 0;
	private static final int STATUS_NO_NETWORK = 1;
	private static final int STATUS_NO_PROVIDER = 2;
	private static final int STATUS_NO_PRODUCT = 3;

	private static final boolean ENABLE_LOGGING = true;
	private static void log(String _message) {
		if (ENABLE_LOGGING) {
			Log.i("Google Play In-App Billing", _message);
		}
	}
	
	/**
	 * With null productIds nothing is scheduled, so initFinished is never called.
	 */
	public static void initPaymentProvider(long handle, String[] productIds, final App app) {
		log("initPaymentProvider: Google Play In-app Billing");

		sm_reqProductIds = productIds;
		sm_handle = handle;

		if (sm_reqProductIds != null) {
			for (int i = 0; i < sm_reqProductIds.length; i++) {
				log("initPaymentProvider: id: " + sm_reqProductIds[i]);
			}

			// PaymentWrapper is built on the UI thread because its Handler binds to the current
			// thread's Looper. The result is then passed to native code on the GL thread.
			app.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The constructor also stores the instance statically, and startPayment
					// depends on that.
					PaymentWrapper paymentWrapper = new PaymentWrapper(app);

					// Get the list of product IDs we know about
				    final String[] availableProducts = getAvailableProducts();
					
					// Check if billing is supported
					int result;
					if (paymentWrapper.isBillingSuported()) {
					    result = STATUS_OK;
					} else {
					    result = STATUS_NO_PROVIDER;
					}
					
					// Notify the game of the initialization result
					final int status = result;
					App.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// sm_handle is read when this runs, not when init was called. A second
							// init before then reports under the newer handle.
							PaymentProviderHandler.initFinished(sm_handle, availableProducts, status);
						}
					});
				}
			});
		}
	}

	/**
	 * Keeps the requested order, including duplicates. It returns null, not an empty array, when
	 * no requested ID is known.
	 */
	private static String[] getAvailableProducts() {
		ArrayList<String> availableProductIds = new ArrayList<String>();

		// Keep only the requested products that have a known store product ID
		if (sm_reqProductIds != null && sm_reqProductIds.length > 0) {
			for (int i = 0, e = sm_reqProductIds.length; i < e; i++) {
				if (PRODUCT_IDS.get(sm_reqProductIds[i]) != null) {
					availableProductIds.add(sm_reqProductIds[i]);
				} else {
					log("product id '" + sm_reqProductIds[i] + "' unknown");
				}
			}
		}

		// Return the known products, or null if there are none
		String[] result = null;
		if (availableProductIds.size() > 0) {
			result = new String[availableProductIds.size()];
			availableProductIds.toArray(result);
		}

		return result;
	}

	// This is called once initialization is done and result is known
	private static native void initFinished(long handle, String[] availableIapProducts, int result);
	
}
