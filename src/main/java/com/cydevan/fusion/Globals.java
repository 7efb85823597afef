package com.cydevan.fusion;

import android.app.Activity;

import com.cydevan.ka3d.App;

/**
 * Process-wide access for the game's Java parts.
 */
public class Globals {
	public static Activity getActivity() {
		return App.getInstance();
	}
}
