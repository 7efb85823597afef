/*
 * Stand-in for the game's native library (a host, not rebuilt): NookIntentListener's native method.
 */
package libgame;

import com.cydevan.angrybirds.NookIntentListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(NookIntentListener.class)
public class ShadowNookIntentListener extends ShadowBroadcastReceiver {
	@Implementation
	protected void notifyApp(long a_handle, boolean a_insideStore) {
		NativeCalls.record("notifyApp", a_handle, a_insideStore);
	}
}
