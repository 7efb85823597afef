/*
 * Stand-in for the game's native library (a host, not rebuilt): ExpandableAdWrapper's native
 * methods.
 */
package libgame;

import com.cydevan.angrybirds.ExpandableAdWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback below only records its name and handle through NativeCalls; no native game code
 * runs.
 */
@Implements(ExpandableAdWrapper.class)
public class ShadowExpandableAdWrapper {
	@Implementation
	protected void onExpandableAdWasHidden(long a_handle) {
		NativeCalls.record("onExpandableAdWasHidden", a_handle);
	}

	@Implementation
	protected void onExpandableAdWillExpand(long a_handle) {
		NativeCalls.record("onExpandableAdWillExpand", a_handle);
	}

	@Implementation
	protected void onExpandableAdReady(long a_handle) {
		NativeCalls.record("onExpandableAdReady", a_handle);
	}

	@Implementation
	protected void onExpandableAdRequestFailed(long a_handle) {
		NativeCalls.record("onExpandableAdRequestFailed", a_handle);
	}
}
