/*
 * Stand-in for the game's native library (a host, not rebuilt): PaymentProviderHandler's native
 * method.
 */
package libgame;

import com.cydevan.ka3d.GooglePlayInAppBilling.PaymentProviderHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PaymentProviderHandler.class)
public class ShadowPaymentProviderHandler {
	@Implementation
	protected static void initFinished(long handle, String[] availableIapProducts, int result) {
		NativeCalls.record("initFinished", handle, availableIapProducts, result);
	}
}
