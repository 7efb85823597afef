/*
 * Runs the payment path from the game's side. Init and purchase go in through Game.call, a
 * MarketBillingService passed to Start.bindStore answers as the store, and the assertions read the
 * calls the game receives. Game.settle lets the bind, the store's answer and the post back to the
 * game's thread all complete.
 */
package com.cydevan.ka3d.GooglePlayInAppBilling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.MarketBillingService;
import com.cydevan.ka3d.App;

import libgame.Game;
import libgame.NativeCalls;
import start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String EAGLE = "com.clickgamer.angrybirds.mightyeagle2";
	private static final String REMOVE_ADS = "com.cydevan.angrybirds.removeads";

	private ActivityController<App> controller;
	private App app;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(App.class).setup();
		app = controller.get();
		NativeCalls.clear();
	}

	private void init(String... productIds) throws InterruptedException {
		// The ids 7 here and 8 in purchase come back as the first argument of the game's calls.
		Game.call(app, () -> PaymentProviderHandler.initPaymentProvider(7, productIds, app));
		Game.settle(app);
	}

	private List<String> purchase(String productId) throws InterruptedException {
		NativeCalls.clear();
		Game.call(app, () -> PaymentWrapper.startPayment(8, productId, "buy"));
		Game.settle(app);
		return Game.received();
	}

	@Test
	public void initReportsTheKnownProductsInOrderAndWhetherTheStoreBinds() throws InterruptedException {
		Start.bindStore(new MarketBillingService("mighty_eagle", "ad_removal"));
		init(REMOVE_ADS, "unknown", EAGLE);
		init("unknown");
		// Robolectric's declareActionUnbindable makes bindService fail for the billing action, so
		// checkBillingSupported returns false. The game is expected to receive 2 for that init
		// instead of 0.
		shadowOf(app.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		init(EAGLE);

		List<NativeCalls.Call> calls = NativeCalls.calls();
		assertEquals(3, calls.size());
		assertEquals(List.of(7L), calls.get(0).args.subList(0, 1));
		// Only ids the store lists are reported, in the order given. With none known, the array is
		// null.
		assertArrayEquals(new String[] {REMOVE_ADS, EAGLE}, (String[]) calls.get(0).args.get(1));
		assertEquals(0, calls.get(0).args.get(2));
		assertNull(calls.get(1).args.get(1));
		assertEquals(0, calls.get(1).args.get(2));
		assertEquals(2, calls.get(2).args.get(2));
	}

	@Test
	public void unpaidStoreCancelsAndAnUnknownProductFails() throws InterruptedException {
		Start.bindStore(new MarketBillingService("mighty_eagle", "ad_removal"));
		init(EAGLE);

		// The store lists both items but never pays, so EAGLE takes the user-cancel branch and
		// "unknown" takes the item-unavailable branch. The game is expected to see these as 2 and
		// 1.
		assertEquals(List.of("paymentFinished[8, " + EAGLE + ", 0, 2]"), purchase(EAGLE));
		assertEquals(List.of("paymentFinished[8, unknown, 0, 1]"), purchase("unknown"));
	}

	@Test
	public void paidStoreGivesPendingThenSuccess() throws InterruptedException {
		Start.bindStore(new MarketBillingService("mighty_eagle", "ad_removal") {
			@Override
			protected boolean userPays() {
				return true;
			}
		});
		init(REMOVE_ADS);

		// A paying store answers RESULT_OK with a PURCHASED state, so RequestPurchase passes on
		// the code and then the state. The game is expected to get two calls, 3 then 0, in that
		// order.
		assertEquals(List.of("paymentFinished[8, " + REMOVE_ADS + ", 0, 3]", "paymentFinished[8, " + REMOVE_ADS + ", 0, 0]"),
				purchase(REMOVE_ADS));
	}

	@Test
	public void pausedWrapperHearsNothing() throws InterruptedException {
		Start.bindStore(new MarketBillingService("mighty_eagle", "ad_removal"));
		init(EAGLE);
		// After pause, nothing is expected to reach the game, which matches ResponseHandler
		// dropping answers while no observer is registered.
		controller.pause();

		assertEquals(List.of(), purchase(EAGLE));
	}
}
