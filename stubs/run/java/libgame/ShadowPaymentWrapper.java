/*
 * Stand-in for the game's native library (a host, not rebuilt): PaymentWrapper's native method.
 */
package libgame;

import com.cydevan.ka3d.GooglePlayInAppBilling.PaymentWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PaymentWrapper.class)
public class ShadowPaymentWrapper {
	@Implementation
	protected void paymentFinished(long _handle, String _productID, long _orderID, int _status) {
		NativeCalls.record("paymentFinished", _handle, _productID, _orderID, _status);
	}
}
