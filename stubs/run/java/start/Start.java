/*
 * Stand-in for Android's start of the program: Robolectric, as the host, launches App the way
 * Android would, with the store's billing service (stubs/run) bound for the store's intent and the
 * game's native library replaced by the shadows in libgame. It prints what App shows.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.MarketBillingService;
import com.cydevan.ka3d.App;
import com.cydevan.ka3d.GooglePlayInAppBilling.Consts;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Binds the store's billing service for the store's intent: the host's part. */
	public static void bindStore(MarketBillingService store) {
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), store);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws InterruptedException {
			bindStore(new MarketBillingService("mighty_eagle", "ad_removal"));
			App app = Robolectric.buildActivity(App.class).setup().get();
			System.out.println("App shows:");
			print(app.getWindow().getDecorView(), "  ");

			final CountDownLatch ran = new CountDownLatch(1);
			app.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("the game's thread runs: " + Thread.currentThread().getName());
					ran.countDown();
				}
			});
			ran.await();
		}

		private static void print(View view, String indent) {
			String root = view == App.getInstance().m_rootViewGroup ? "  <- App's root view" : "";
			System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight() + root);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
