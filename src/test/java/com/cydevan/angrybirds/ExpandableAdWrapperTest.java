/*
 * Drives ExpandableAdWrapper the way the game does, through Game.call on the game's thread. It
 * checks what reaches the game through NativeCalls and what the ad view does in App's root view.
 * Each step is followed by Game.settle, because work handed between the UI thread and the game's
 * thread only runs when each of them is allowed to run.
 */
package com.cydevan.angrybirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.RelativeLayout;

import com.cydevan.ka3d.App;

import libgame.Game;
import libgame.NativeCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandableAdWrapperTest {
	private App app;
	private ExpandableAdWrapper wrapper;

	@Before
	public void start() throws InterruptedException {
		app = Robolectric.buildActivity(App.class).setup().get();
		// The id 5 given here is the one every expected game call carries. Calls made while
		// building the wrapper are cleared, so each test sees only its own.
		Game.call(app, () -> wrapper = new ExpandableAdWrapper(app, false, 5));
		NativeCalls.clear();
	}

	private View shownAd() {
		// Child 0 is the ad only while the ad is the root's only view.
		return app.m_rootViewGroup.getChildAt(0);
	}

	@Test
	public void requestShowExpandAndHide() throws InterruptedException {
		Game.call(app, wrapper::requestAd);
		Game.settle(app);
		assertEquals(List.of("onExpandableAdReady[5]"), Game.received());

		Game.call(app, wrapper::showAd);
		Game.settle(app);
		View ad = shownAd();
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);

		// The first click flips the view's expanded flag to true and reports an expand. The second
		// click flips it back and reports a hide, after which the view must be out of the layout.
		ad.performClick();
		Game.settle(app);
		assertEquals(List.of("onExpandableAdWillExpand[5]"), Game.received());

		ad.performClick();
		Game.settle(app);
		assertNull(ad.getParent());
		assertEquals(List.of("onExpandableAdWasHidden[5]"), Game.received());
	}

	@Test
	public void failedAndThrottledRequestsFail() throws InterruptedException {
		// These listener calls come straight from the test's thread, not through Game.call. Both
		// are expected to end as a request failure for id 5.
		wrapper.failedToDisplayAds();
		wrapper.requestThrottled(30);
		Game.settle(app);

		assertEquals(List.of("onExpandableAdRequestFailed[5]", "onExpandableAdRequestFailed[5]"), Game.received());
	}

	@Test
	public void afterDestroyRequestBuildsANewView() throws InterruptedException {
		Game.call(app, wrapper::requestAd);
		Game.call(app, wrapper::showAd);
		Game.settle(app);
		View first = shownAd();

		Game.call(app, wrapper::destroy);
		Game.call(app, wrapper::requestAd);
		Game.call(app, wrapper::showAd);
		Game.settle(app);

		assertNull(first.getParent());
		// After destroy and a new request, the shown view must be a new object and the old one
		// detached, so destroy must not leave the old view in place for reuse.
		assertNotSame(first, app.m_rootViewGroup.getChildAt(app.m_rootViewGroup.getChildCount() - 1));
	}
}
