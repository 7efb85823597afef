/*
 * Checks that the in-store session broadcast reaches the game as notifyApp, with the id given at
 * creation and a flag, and that those calls run off the UI thread.
 */
package com.cydevan.angrybirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Looper;

import com.cydevan.ka3d.App;

import libgame.Game;
import libgame.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NookIntentListenerTest {
	private static final String ACTION = "com.nook.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
	private static final String EXTRA = "EXTRA_BN_INSTORE_SESSION_STATE";

	@Test
	public void sessionStateReachesTheGameOnItsThread() throws InterruptedException {
		App app = Robolectric.buildActivity(App.class).setup().get();
		NativeCalls.clear();
		Game.call(app, () -> NookIntentListener.createNookListener(42));

		// Expected trace: extra 1 gives true, extra 0 gives false, a missing extra gives false,
		// and a different action gives nothing, so three calls arrive in broadcast order.
		app.sendBroadcast(new Intent(ACTION).putExtra(EXTRA, 1));
		app.sendBroadcast(new Intent(ACTION).putExtra(EXTRA, 0));
		app.sendBroadcast(new Intent(ACTION));
		app.sendBroadcast(new Intent("com.nook.intent.action.OTHER").putExtra(EXTRA, 1));
		Game.settle(app);

		for (NativeCalls.Call call : NativeCalls.calls()) {
			// Broadcasts are delivered on the main looper, yet every recorded game call must come
			// from another thread.
			assertNotEquals(Looper.getMainLooper().getThread().getName(), call.thread);
		}
		assertEquals(List.of("notifyApp[42, true]", "notifyApp[42, false]", "notifyApp[42, false]"), Game.received());
	}
}
