/*
 * Stand-in for the ad SDK (an ad service is not rebuilt): what InstalledAppTracker answers.
 */
package com.rentavik.presence;

import java.util.HashMap;

public interface IInstalledAppListener {
	void downloadPackageNamesComplete(String organizationName, String[] packageNames, HashMap<String, AppInfo> installedApps, String pubTarget);
}
