package com.cydevan.ka3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RelativeLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher activity. It loads the game's native library, shows the root view that the game's
 * Java parts add their views to, runs the game's thread and hands lifecycle events on to the
 * registered listeners.
 */
public class App extends Activity {

	static {
		System.loadLibrary("game");
	}

	private static App sm_instance;

	public RelativeLayout m_rootViewGroup;

	// The game registers from its own thread while lifecycle events come on the UI thread.
	private final CopyOnWriteArrayList<IActivityListener> m_activityListeners = new CopyOnWriteArrayList<IActivityListener>();
	private HandlerThread m_glThread;
	private Handler m_glHandler;

	public static App getInstance() {
		return sm_instance;
	}

	@Override
	protected void onCreate(Bundle a_savedInstanceState) {
		super.onCreate(a_savedInstanceState);
		sm_instance = this;

		m_rootViewGroup = new RelativeLayout(this);
		setContentView(m_rootViewGroup);

		m_glThread = new HandlerThread("GLThread");
		m_glThread.start();
		m_glHandler = new Handler(m_glThread.getLooper());
	}

	public void registerActivityListener(IActivityListener a_listener) {
		m_activityListeners.add(a_listener);
	}

	/**
	 * Runs the work on the game's thread, where every call into native code belongs.
	 */
	public void runOnGLThread(Runnable a_runnable) {
		m_glHandler.post(a_runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityListener listener : m_activityListeners) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		for (IActivityListener listener : m_activityListeners) {
			listener.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent a_intent) {
		super.onNewIntent(a_intent);
		for (IActivityListener listener : m_activityListeners) {
			listener.onNewIntent(a_intent);
		}
	}

	@Override
	protected void onDestroy() {
		for (IActivityListener listener : m_activityListeners) {
			listener.onDestroy();
		}
		m_glThread.quitSafely();
		super.onDestroy();
	}
}
