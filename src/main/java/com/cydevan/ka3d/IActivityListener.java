package com.cydevan.ka3d;

import android.content.Intent;

/**
 * Receives App's lifecycle events once registered through App.registerActivityListener.
 */
public interface IActivityListener {
	void onResume();
	void onPause();
	void onNewIntent(Intent a_intent);
	void onDestroy();
}
