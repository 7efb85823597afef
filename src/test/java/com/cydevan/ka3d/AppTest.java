/*
 * One test starts App and checks the instance, the root view and the game's thread, then registers
 * a listener and walks the activity through its lifecycle.
 */
package com.cydevan.ka3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.ViewGroup;

import libgame.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startShowsRootViewRunsGameThreadAndHandsOnLifecycle() throws InterruptedException {
		ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
		App app = controller.get();

		assertSame(app, App.getInstance());
		ViewGroup content = app.findViewById(android.R.id.content);
		assertSame(app.m_rootViewGroup, content.getChildAt(0));

		String[] gameThread = new String[1];
		Game.call(app, () -> gameThread[0] = Thread.currentThread().getName());
		// Game.call waits for the work to finish, so the name is already set when read, and it
		// must differ from the test thread's name.
		assertNotEquals(Thread.currentThread().getName(), gameThread[0]);

		List<String> events = new ArrayList<>();
		app.registerActivityListener(new IActivityListener() {
			@Override
			public void onResume() {
				events.add("resume");
			}

			@Override
			public void onPause() {
				events.add("pause");
			}

			@Override
			public void onNewIntent(Intent a_intent) {
				events.add("newIntent " + a_intent.getAction());
			}

			@Override
			public void onDestroy() {
				events.add("destroy");
			}
		});
		// The listener joins after setup, so it misses setup's resume and the list starts with
		// pause. Stop adds no event, because App forwards only resume, pause, new intent and
		// destroy.
		controller.pause().resume().newIntent(new Intent("next")).pause().stop().destroy();

		assertEquals(List.of("pause", "resume", "newIntent next", "pause", "destroy"), events);
	}
}
