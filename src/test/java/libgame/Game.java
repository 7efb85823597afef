package libgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydevan.ka3d.App;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tests do in the game's place: call in on the game's thread and wait for the answers.
 */
public class Game {

	/** Runs the work on the game's thread, as the game calls in, and waits until it is done. */
	public static void call(App app, Runnable work) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		app.runOnGLThread(() -> {
			work.run();
			done.countDown();
		});
		if (!done.await(5, TimeUnit.SECONDS)) {
			throw new AssertionError("the game's thread did not run the work");
		}
	}

	/** Lets the UI thread and the game's thread run, in turn, what they were handed. */
	public static void settle(App app) throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			call(app, () -> {});
		}
	}

	/** What the game received since the last look, each call as its name and arguments. */
	public static List<String> received() {
		List<String> received = new ArrayList<>();
		for (NativeCalls.Call call : NativeCalls.calls()) {
			received.add(call.name + call.args);
		}
		NativeCalls.clear();
		return received;
	}
}
