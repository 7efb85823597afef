/*
 * Stand-in for the ad SDK (an ad service is not rebuilt). The package names to look for come from
 * the ad server, and there is none here: the answer, on a thread of its own, has no package names,
 * no installed apps and an empty targeting string.
 */
package com.rentavik.presence;

import android.content.Context;

import java.util.HashMap;

public class InstalledAppTracker {
	public static void getPackageNamesAndCheckIstallAsync(Context context, final String organizationName, final IInstalledAppListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.downloadPackageNamesComplete(organizationName, new String[0], new HashMap<String, AppInfo>(), "");
			}
		}).start();
	}
}
