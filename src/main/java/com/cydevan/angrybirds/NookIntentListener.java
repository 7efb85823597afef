/*
 * Listens for the in-store session broadcast and forwards each change to native code as inside or
 * outside the store, on the GL thread. createNookListener builds the instance kept in
 * sm_listenerInstance and registers it with the application for that action. onReceive decodes the
 * state, and dispatchEvent posts the native call, which is skipped if no instance is stored.
 */
package com.cydevan.angrybirds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydevan.ka3d.App;

public class NookIntentListener extends BroadcastReceiver {

	private static final boolean ENABLE_LOGGING = false;
	private static final String ACTION_BN_INSTORE_SESSION_STATE_CHANGE = "com.nook.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
	private static final String EXTRA_BN_READINSTORE_SESSION_STATE = "EXTRA_BN_INSTORE_SESSION_STATE";
	private static final int SESSION_START = 1;
	private static final int SESSION_STOP = 0;
	public static NookIntentListener sm_listenerInstance = null;
	private long m_handle = 0;

	public NookIntentListener(long a_handle) {
		m_handle = a_handle;
	}
	
	public static void createNookListener(long a_handle) {
		
		log("Creating the Nook Intent Listener.");

		// Create the listener and start listening.
		sm_listenerInstance = new NookIntentListener(a_handle);
		IntentFilter iF = new IntentFilter(ACTION_BN_INSTORE_SESSION_STATE_CHANGE);
		App.getInstance().registerReceiver(sm_listenerInstance, iF);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals(ACTION_BN_INSTORE_SESSION_STATE_CHANGE)) {
			log("Got NookIntent action: " + action);
			// A missing extra defaults to SESSION_STOP, and any value other than SESSION_START,
			// such as 2, also counts as outside the store.
			int in_nook_library = intent.getIntExtra(EXTRA_BN_READINSTORE_SESSION_STATE, SESSION_STOP);

			if (in_nook_library == SESSION_START) {
				log("Status changed to inside store.");
			} else {
				log("Status changed to outside store.");
			}

			dispatchEvent(in_nook_library == SESSION_START);
		}
	}
	
	private void dispatchEvent(final boolean a_insideStore) {
		App.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
		    	// The native method is called through the stored instance but with this receiver's
		    	// own handle.
		    	if (sm_listenerInstance != null) {
		    		sm_listenerInstance.notifyApp(m_handle, a_insideStore);
		    	}
			}
		});
	}
	
	private static void log(String a_msg) {
	}

	private native void notifyApp(long a_handle, boolean a_insideStore);
}
